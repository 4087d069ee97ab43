package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.element.Park;
import com.dalravia.slk.SmartPark.element.ParkInfo;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

/**
 * 附近：地图上标出每个停车场，以设备位置为中心；可搜索停车场或打开列表
 */
public class NearActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		initControls();
		locate();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		etSearch = (EditText) findViewById(R.id.edit_search);

		ImageButton btn_search = (ImageButton) findViewById(R.id.ib_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strName = etSearch.getText().toString().trim();
				if (strName.isEmpty()) {
					Toast.makeText(NearActivity.this, "请输入停车场名称或地址", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(NearActivity.this, ListActivity.class);
				intent.putExtra("parkname", strName);
				startActivity(intent);
			}
		});

		ImageButton btn_list = (ImageButton) findViewById(R.id.btn_list);
		btn_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NearActivity.this, ListActivity.class);
				startActivity(intent);
			}
		});
	}

	/** 取设备最后已知的位置，作为地图中心和计算距离的起点 */
	private void locate() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location location = null;
		try {
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			Toast.makeText(this, "无法获取当前位置", Toast.LENGTH_SHORT).show();
		}
		if (location != null) {
			T.m_ptCurr = new LatLng(location.getLatitude(), location.getLongitude());
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(T.m_ptCurr));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 停车场数据在后台加载，每次回到地图时重新标注
		mBaiduMap.clear();
		for (Park park : ParkInfo.getInstance().m_mapPark.values()) {
			mBaiduMap.addOverlay(new MarkerOptions().position(park.ptLocation).title(park.strName));
		}
		// 从列表点了导航：以目标停车场为中心
		if (T.m_isAutoNavi == 1) {
			T.m_isAutoNavi = 0;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(T.m_ptGoto));
		}
	}
}
