/*
 * Hosts the app's three main screens as tabs, each tab running its own activity, and lets custom
 * radio buttons in the main layout switch between them by tab tag. The activity registers itself
 * with ExitManager on creation. Back presses are intercepted so that a second press within two
 * seconds calls ExitManager's exit instead of just leaving this screen.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.ExitManager;

public class MainActivity extends TabActivity {
	private RadioButton main_tab_near = null;
	private RadioButton main_tab_park = null;
	private RadioButton main_tab_person = null;
	TabHost tabHost;
	protected String TAG = "MainActivity";
	/**
	 * Time of the back press that last showed the toast; starting at 0 means the first press
	 * always shows the toast rather than exiting.
	 */
	long exitTime = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initTab();
		ExitManager.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	public void initTab() {
		@SuppressWarnings("deprecation")
		View nearTabView = getLayoutInflater()
				.inflate(R.layout.main_tab_bt1, null);

		tabHost = getTabHost();

		// The tags "near", "park" and "person" given here must match the strings the radio button
		// listeners below pass to setCurrentTabByTag.
		tabHost.addTab(tabHost.newTabSpec("near").setIndicator(nearTabView)
				.setContent(new Intent(MainActivity.this, NearActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("park").setIndicator("park")
				.setContent(new Intent(MainActivity.this, CenterActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("person").setIndicator("person")
				.setContent(new Intent(MainActivity.this, PersonActivity.class)));
		main_tab_near = (RadioButton) findViewById(R.id.main_tab_near);
		main_tab_park = (RadioButton) findViewById(R.id.main_tab_park);
		main_tab_person = (RadioButton) findViewById(R.id.main_tab_person);
		main_tab_near.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("near");
			}
		});
		main_tab_park.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("park");
			}
		});
		main_tab_person.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag("person");
			}
		});

		// Index 1 is the second tab added, "park", so CenterActivity is the screen shown first.
		tabHost.setCurrentTab(1);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms
			// gives 1500, which is not over 2000, so the app exits; a press at 12500 ms would show
			// the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				ExitManager.getInstance().exit();
			}
			// Only the key-down of back is consumed here; every other key event goes to the
			// default dispatch.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
