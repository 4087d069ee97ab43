/*
 * Shows the car park map from an asset image in a zoomable view and draws the route between two
 * nodes over it. The start and end node ids arrive as intent extras. initData copies the asset
 * database through DBCopyManager, asks NaviAlgo for the line between the nodes, and turns each
 * route node's "x,y" position into a Point for the view. A Timer redraws the view every 100 ms so
 * the dashed route animates, and onDestroy cancels it.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garvono.model.Line;
import com.garvono.service.DBCopyManager;
import com.garvono.service.NaviAlgo;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FindNaviActivity extends Activity {

	protected String TAG = "FindNaviActivity";

	protected FindNaviView myView = null;

	/**
	 * Node ids parsed from the "startNode" and "endNode" extras. They stay 0 when an extra is
	 * absent or empty, and Integer.valueOf throws on non-numeric text.
	 */
	private int m_nStartNode;
	private int m_nEndNode;

	Timer timer = new Timer();

	/**
	 * Runs on the Timer's own thread, so it calls postInvalidate rather than invalidate; while the
	 * view is hidden it skips the redraw.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			if (myView != null && myView.isShown()) {
				myView.postInvalidate();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_navi);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// 获取传递过来的参数
		if (bundle != null) {
			String startNode = bundle.getString("startNode");
			if (startNode != null && !startNode.isEmpty()) {
				m_nStartNode = Integer.valueOf(startNode);
			}
			String endNode = bundle.getString("endNode");
			if (endNode != null && !endNode.isEmpty()) {
				m_nEndNode = Integer.valueOf(endNode);
			}
		}

		// initControls must run first because initData passes the route to myView, which
		// initControls looks up.
		initControls();
		initData();

		// The first run is immediate, then one every 100 ms. Each redraw moves the dash phase in
		// FindNaviView by one, so the dashes appear to crawl along the route.
		timer.schedule(task, 0, 100);

		ExitManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without cancel, the timer thread would keep posting redraws after the activity is gone.
		timer.cancel();
	}

	private void initControls() {
		// <!-- 返回键 -->
		ImageView btn_back = (ImageView) findViewById(R.id.iv_navi_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		myView = (FindNaviView) findViewById(R.id.image);

		String name = "park_image_001.png";
	
		InputStream is = null;

		try {
			is = this.getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bmp = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// The bitmap's pixel size lets the view scale route coordinates, given in bitmap pixels,
		// to the displayed image.
		myView.setBmpSize(bmpWidth, bmpHeight);

		myView.setImageBitmap(bmp);
	}

	private void initData() {
		String dbFileName = "inpos.db";
		InputStream is = null;

		try {
			is = this.getAssets().open(dbFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The stream is closed only after getDatabase returns. The null check is there because
		// open may have failed.
		DBCopyManager.getDatabase(this, dbFileName, is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String parkCode = "0001";
		NaviAlgo navialgo = NaviAlgo.getDBService(this, parkCode);

		// 路径施行
		Line line = navialgo.getLine(m_nEndNode, m_nStartNode);
		if (line != null) {
			Line info = navialgo.getLineInfo(line);

			ArrayList<Point> arrayPoints = new ArrayList<Point>();
			for (int i = 0; i < info.route.size(); i++) {
				Log.i("TAG", ":" + info.route.get(i).NodeID);
				Log.i("TAG", ":" + info.route.get(i).Pos);
				// Pos holds "x,y" in bitmap pixels; for example "120,340" becomes Point(120,340).
				// A value without a comma throws when temp[1] is read.
				String[] temp = info.route.get(i).Pos.split(",");

				int x = Integer.valueOf(temp[0]);
				int y = Integer.valueOf(temp[1]);
				arrayPoints.add(new Point(x, y));
			}
			myView.setPathPoints(arrayPoints);

			Log.i("TAG",
					"=========================================================================");
			// 角度显示
			for (int i = 0; i < info.degrees.length; i++) {
				Log.i("TAG", "info.degrees:" + info.degrees[i]);
			}

			Log.i("TAG",
					"=========================================================================");
		}

	}
}
