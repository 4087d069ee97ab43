package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;

/**
 * 设置：更换手机号
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		LinearLayout ly_changetel = (LinearLayout) findViewById(R.id.ly_changetel);
		ly_changetel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, ChangeTelActivity.class);
				startActivity(intent);
			}
		});

		ExitManager.getInstance().addActivity(this);
	}
}
