/*
 * Serves as the account menu page: it shows either a logged-in or a logged-out panel and routes
 * taps to the other account screens. Each menu row checks T.currPerson.nLoginStatus at tap time;
 * value 1 opens the target page, and otherwise a toast asks the user to log in and LoginActivity
 * opens instead, while settings opens without a check. onResume re-reads the login state each time
 * the page comes to the front, so logging in or out on another page shows here. MobclickAgent page
 * and session calls are paired in onResume and onPause.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;
import com.umeng.analytics.MobclickAgent;

/**
 * OnScrollListener is implemented with empty callbacks and is not registered on any view in this
 * class.
 */
public class PersonActivity extends Activity implements  OnScrollListener {

	LinearLayout lyLogined, lyNoneLogin;	//已登录查看个人信息、未登录先登录
	TextView etUserID;
	/**
	 * 加载动画
	 */
	LoadingDialog dlg_wait;

	
	private Context mContext;
	/**
	 * The same page name goes to both onPageStart and onPageEnd so that the two calls match.
	 */
	private final String mPageName = "PersonActivity";		//使用友盟需要该参数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		mContext = this;
		MobclickAgent.updateOnlineConfig(this);		//使用友盟需要该函数
		initControls();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		lyLogined = (LinearLayout) findViewById(R.id.ly_person_logined);	//已登录时显示
		lyNoneLogin = (LinearLayout) findViewById(R.id.ly_person_nonelogin);	//首先选择登录
		etUserID = (TextView) findViewById(R.id.tv_person_user_id);
		dlg_wait = new LoadingDialog(PersonActivity.this);
		dlg_wait.setCanceledOnTouchOutside(false);

		// Despite its logout id, this button only opens LoginActivity.
		Button btn_login = (Button) findViewById(R.id.btn_person_logout);
		//点击跳转到登录
		btn_login.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						Intent intent = new Intent();
						intent.setClass(PersonActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				});
		//点击跳转到个人信息
		LinearLayout btn_person_info = (LinearLayout) findViewById(R.id.ly_person_info);
		btn_person_info.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Login status is read when the row is tapped, not cached, so it follows
						// changes made on other pages; the fill, payment record, parking record
						// and car binding rows repeat the same check.
						if (T.currPerson.nLoginStatus == 1) {
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, PersonDetailActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(PersonActivity.this, "请先登录，再查询", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
		//点击跳转到充值
		LinearLayout btn_person_fill = (LinearLayout) findViewById(R.id.ly_person_fill);
		btn_person_fill.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (T.currPerson.nLoginStatus == 1) {
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, FillMoneyActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(PersonActivity.this, "请先登录，再充值", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
		//点击跳转到缴费记录
		LinearLayout btn_person_record = (LinearLayout) findViewById(R.id.ly_person_record);
		btn_person_record.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (T.currPerson.nLoginStatus == 1) {
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, RecordListActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(PersonActivity.this, "请先登录，再查询", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
		//点击跳转到停车记录
		LinearLayout btn_person_record_park = (LinearLayout) findViewById(R.id.ly_person_parkrecord);
		btn_person_record_park.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (T.currPerson.nLoginStatus == 1) {
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, RecordParkListActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(PersonActivity.this, "请先登录，再查询", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
		//点击跳转到车辆绑定
		LinearLayout btn_person_bind_car = (LinearLayout) findViewById(R.id.ly_person_bindcar);
		btn_person_bind_car.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (T.currPerson.nLoginStatus == 1) {
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, CarListActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(PersonActivity.this, "请先登录，再查询", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(PersonActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				});
		//点击跳转到设置
		LinearLayout btn_person_setting = (LinearLayout) findViewById(R.id.ly_person_setting);
		// Settings is the one row that opens without logging in.
		btn_person_setting.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						Intent intent = new Intent();
						intent.setClass(PersonActivity.this, SettingActivity.class);
						startActivity(intent);
					}
				});
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	protected void onResume() {
		super.onResume();
		//根据是否登录显示不同界面
		MobclickAgent.onPageStart(mPageName);	//使用友盟
		MobclickAgent.onResume(mContext);		//使用友盟
		// Only status 1 counts as logged in; any other value shows the login prompt panel.
		if (T.currPerson.nLoginStatus == 1) {
			lyLogined.setVisibility(View.VISIBLE);
			lyNoneLogin.setVisibility(View.GONE);
			// Guards against both a missing phone number and the four-letter string "null";
			// otherwise the view keeps its earlier text.
			if(T.currPerson.strTel!=null && !T.currPerson.strTel.equals("null")){
				etUserID.setText(T.currPerson.strTel);
			}
		} else {
			lyLogined.setVisibility(View.GONE);
			lyNoneLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {		//使用友盟
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

}
