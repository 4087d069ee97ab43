/*
 * Shows a read-only page of one parking lot's details by filling five text views from the
 * launching Intent's extras "name", "addr", "type", "feeday" and "feenight"; the back image only
 * closes the page.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;

/**停车场详情界面
 *
 */
public class ParkDetailActivity extends Activity {
	private TextView et_title, et_addr, et_type, et_fee_day, et_fee_night;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_detail);
		initControls();
		// initData must run after initControls because it writes into the views found there.
		initData();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		et_title = (TextView) findViewById(R.id.tv_park_detail_titlename);
		et_addr = (TextView) findViewById(R.id.tv_park_detail_addr);
		et_type = (TextView) findViewById(R.id.tv_park_detail_type);
		et_fee_day = (TextView) findViewById(R.id.tv_park_detail_fee_day);
		et_fee_night = (TextView) findViewById(R.id.tv_park_detail_fee_night);
		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * When the Intent has no extras, every view keeps its layout text; a single missing key passes
	 * null to setText.
	 */
	void initData() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			et_title.setText(bundle.getString("name"));
			et_addr.setText(bundle.getString("addr"));
			et_type.setText(bundle.getString("type"));
			et_fee_day.setText(bundle.getString("feeday"));
			et_fee_night.setText(bundle.getString("feenight"));
		}
	}
}
