/*
 * Shows one image from the "url" intent extra, fetched through the shared Volley ImageLoader, over
 * transparent backgrounds; any touch closes the screen.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.dalravia.image.RequestManager;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;

public class ShowImageActivity extends Activity
{
    protected String TAG = "FindNaviActivity";
    ImageLoader mImageLoader;
    String m_strUrl = "";



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        mImageLoader = RequestManager.getImageLoader();
        m_strUrl = getIntent().getStringExtra("url");
        initControls();
        ExitManager.getInstance().addActivity(this);
    }
    private void initControls()
    {
        ImageView myView = (ImageView)findViewById(R.id.image);
        // The same default park icon is used both while loading and when loading fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(myView, R.drawable.icon_park_default, R.drawable.icon_park_default);
        mImageLoader.get(m_strUrl, listener);
        RelativeLayout rlMain = (RelativeLayout)findViewById(R.id.ShowImageView);
        rlMain.setBackgroundColor(Color.TRANSPARENT);
        myView.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Every touch event, including the first down event, finishes the activity; returning true
     * consumes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        event.getActionMasked();
        finish();
        return true;
    }

}
