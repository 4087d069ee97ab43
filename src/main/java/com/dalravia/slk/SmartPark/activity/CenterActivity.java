/*
 * Main screen with an auto-playing image banner and buttons that open the app's feature screens.
 * The query and fee buttons open their screens only when T.currPerson.nLoginStatus is 1; otherwise
 * they show a toast and open LoginActivity. The park, find and order buttons open their screens
 * without a login check. The scan area picks ParkActivity or FindActivity from T.currMode.
 * onResume and onPause report page start/end and resume/pause to MobclickAgent.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allthelucky.common.view.AutoPlayManager;
import com.allthelucky.common.view.ImageIndicatorView;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;
import com.umeng.analytics.MobclickAgent;

//主界面
public class CenterActivity extends Activity implements AbsListView.OnScrollListener{
	
	/**
	 * Passed to both onPageStart and onPageEnd so the two analytics calls name the same page.
	 */
	private final String mPageName = "CenterActivity";

	/**
	 * Set in onCreate, which runs before onResume and onPause pass it to MobclickAgent.
	 */
	private Context mContext;
	private ImageIndicatorView autoImageIndicatorView;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center);
		

		mContext = this;
		MobclickAgent.updateOnlineConfig(this); // 获取线上的参数设置

		initIndicatorView();
		initControls();
		ExitManager.getInstance().addActivity(this);
	}

	private void initIndicatorView() {
		autoImageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);// 图片指示器控制组件

		// Three banner images, shown in this order.
		Integer[] resArray = new Integer[] { R.drawable.image_switcher_01,
				R.drawable.image_switcher_02, R.drawable.image_switcher_03 };
		autoImageIndicatorView.setupLayoutByDrawable(resArray);
		autoImageIndicatorView.setIndicateStyle(0);
		autoImageIndicatorView.show();

		// Index 1 is the second of the three images.
		autoImageIndicatorView.getViewPager().setCurrentItem(1); // 设置开始位置

		// The manager drives the indicator view in a loop with the repeat count and interval
		// settings below.
		AutoPlayManager autoBrocastManager = new AutoPlayManager(autoImageIndicatorView);
		autoBrocastManager.setBroadcastEnable(true);
		autoBrocastManager.setBroadCastTimes(5);// 循环次数
		autoBrocastManager.setBroadcastTimeIntevel(3 * 1000, 5 * 1000);// 设置间隔时间
		autoBrocastManager.loop();
	}

	private void initControls() {

		ImageButton btn_cxt = (ImageButton) findViewById(R.id.btn_cxt);
		btn_cxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only status 1 opens the query screen; any other value sends the user to log in
				// first.
				if (T.currPerson.nLoginStatus == 1) {
					Intent intent = new Intent();
					intent.setClass(CenterActivity.this, CXTActivity.class);
					startActivity(intent);

				} else {
					Toast.makeText(CenterActivity.this, "请先登录，再查询", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setClass(CenterActivity.this, LoginActivity.class);
					startActivity(intent);

				}
			}
		});
		
		// Park, find and order screens open with no login check.
		ImageButton btn_park = (ImageButton) findViewById(R.id.btn_park);
		btn_park.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(CenterActivity.this, ParkActivity.class);
				startActivity(intent);				
			}
		});
		
		ImageButton btn_find = (ImageButton) findViewById(R.id.btn_find);
        btn_find.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CenterActivity.this, FindActivity.class);
				startActivity(intent);				
			}
			
		});
        
		ImageButton btn_fee = (ImageButton) findViewById(R.id.btn_fee);
        btn_fee.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				// Same login gate as the query button, here for the fee screen.
				if(T.currPerson.nLoginStatus == 1){
					Intent intent = new Intent();
					intent.setClass(CenterActivity.this, FeeActivity.class);
					startActivity(intent);		
				}else{
					Toast.makeText(CenterActivity.this, "请先登录，再查询", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(CenterActivity.this, LoginActivity.class);
					startActivity(intent);
				}		
			}
		});
		
        ImageButton btn_order = (ImageButton) findViewById(R.id.btn_order);
        btn_order.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
        	public void onClick(View v){
        		Intent intent = new Intent();
				intent.setClass(CenterActivity.this, OrderListActivity.class);
				startActivity(intent);
        	}        	
        });
        
        LinearLayout btn_scan = (LinearLayout)findViewById(R.id.ly_center_scan);
        btn_scan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Mode 0 opens the park screen; any other mode opens the find screen.
				if(T.currMode == 0){
					Intent intent = new Intent();
					intent.setClass(CenterActivity.this, ParkActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(CenterActivity.this, FindActivity.class);
					startActivity(intent);					
				}
				
			}
        	
        });
	
	}

	/**
	 * Both scroll callbacks are empty, so scroll events change nothing on this screen.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		

	}

}
