/*
 * Shows the logged-in user's phone, first bound plate and balance, refreshes them from the server,
 * and handles logout. onResume starts two background requests when logged in and fills the views
 * from cached T.currPerson fields; the replies arrive later on the main thread through handler1
 * and handler2 and overwrite those views. handler2 stores a new balance in
 * T.currPerson.strBalance, and handler1's parse rebuilds T.currPerson.Cars and m_carsList from the
 * vehicle list and shows the first plate. T.currPerson is saved through SaveAndReadObj on logout
 * and in onDestroy.
 */
package com.dalravia.slk.SmartPark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.slk.SmartPark.element.Car;
import com.dalravia.util.ExitManager;
import com.dalravia.util.SaveAndReadObj;
import com.dalravia.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both handlers are anonymous inner classes holding this activity, and the lint warning about that
 * pattern is suppressed.
 */
@SuppressLint("HandlerLeak")
public class PersonDetailActivity extends Activity {

	TextView tv_Tel = null;
	TextView tv_CarNo = null;
	TextView tv_Balance = null;
	LoadingDialog dlg_wait;
	/**
	 * Filled by getJSON from the "vehInfo" array of the user info reply, and stays null until such
	 * a reply parses.
	 */
	List<Map<String, String>> m_carsList = null;

	@Override
	protected void onDestroy() {
		// Writes the profile out when the page is destroyed, including any balance or car list
		// changed by the replies.
		if(T.currPerson!=null){	//保存实体
			SaveAndReadObj obj = new SaveAndReadObj(PersonDetailActivity.this);
			obj.saveObj(T.currPerson);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Requests run only for status 1, but the cached values below are shown for any status;
		// they appear at once and are replaced when the replies are handled.
		if (T.currPerson.nLoginStatus == 1) {
			getBalance();
			getUserInfo();
		}
		if (T.currPerson.strTel != null && !T.currPerson.strTel.equals("null")) {
			tv_Tel.setText(T.currPerson.strTel);
		}
		// The first car in the cached list is the plate shown; an empty list leaves the layout
		// text.
		if(T.currPerson.Cars.size()>0){
			tv_CarNo.setText(T.currPerson.Cars.get(0).strCarNum);
		}
		if (T.currPerson.strBalance != null) {
			tv_Balance.setText(T.currPerson.strBalance);
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		initControls();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		tv_Tel = (TextView) findViewById(R.id.tv_tel);
		tv_CarNo = (TextView) findViewById(R.id.tv_carno);
		tv_Balance = (TextView) findViewById(R.id.tv_balance);
		dlg_wait = new LoadingDialog(PersonDetailActivity.this);
		dlg_wait.setCanceledOnTouchOutside(false);
		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		Button btn_logout = (Button) findViewById(R.id.btn_person_logout);
		btn_logout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish() only schedules the close, so the statements after it still run
						// in this click, and the profile saved is the one after clearAll.
						finish();
						T.currPerson.nLoginStatus = 0;
						T.currPerson.clearAll();		//删除实体
						if(T.currPerson!=null){	//保存实体
							SaveAndReadObj obj = new SaveAndReadObj(PersonDetailActivity.this);
							obj.saveObj(T.currPerson);
						}
					}
				});
		
		LinearLayout btn_fillMoney = (LinearLayout) findViewById(R.id.ly_fillMoney);
		btn_fillMoney.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PersonDetailActivity.this, FillMoneyActivity.class);
						startActivity(intent);
					}
				});
		
		LinearLayout btn_changePassword = (LinearLayout) findViewById(R.id.ly_changePassword);
		btn_changePassword.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PersonDetailActivity.this, ChangePasswordActivity.class);
						startActivity(intent);
					}
				});
		
		LinearLayout btn_bindCar = (LinearLayout) findViewById(R.id.ly_changeCarNo);
		btn_bindCar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PersonDetailActivity.this, CarListActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * 获取用户信息,操作成功则返回
	 */
	void getUserInfo() {
		// 判断网络状态
		 if (!Operation.checkNetWorkStatus(this)) {
			 Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();
		 } else {
			// 防止重复提交
			 if (!dlg_wait.isShowing()) {
				 dlg_wait.show();
			 }
			 // The request runs off the UI thread, and its reply is posted to handler1 so the
			 // views change on the main thread. A failed request posts an empty reply, which does
			 // not parse.
			 new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = Operation.requestByHttpGetUserInfo(T.currPerson.strUserID);
						Message msg = new Message();
						msg.arg1 = 1;	//getUserInfo
						msg.obj = result;
						handler1.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// handler1 reads only obj, so the what and arg1 values of this message do
						// not change how it is handled.
						handler1.sendMessage(handler1.obtainMessage(0, ""));
					}
				}
			}).start();
		}
	}
	//处理用户信息结果
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try {
				mapResult = getJSON(strTmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The server's errorMsg is shown for any reply that parsed; only errorCode "1" updates
			// the plate view.
			if (mapResult != null) {
				Toast.makeText(PersonDetailActivity.this, mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				if (mapResult.get("errorCode").equals("1")) {
					if (m_carsList.size() > 0) {
						String strCarno = m_carsList.get(0).get("iclicense");
						tv_CarNo.setText(strCarno);
					} else {
						tv_CarNo.setText("未绑定");
					}
				} 
			} 
			super.handleMessage(msg);
		};
	};

	/**
	 * Parses a reply whose "body" value is read with getString and parsed again as its own object;
	 * getString returns a nested object as its JSON text, so body can be either an object or a
	 * quoted string. Every listed key is required, so a reply missing, for example, "email" yields
	 * no map at all. As a side effect it replaces m_carsList and rewrites T.currPerson.Cars before
	 * returning.
	 */
	public Map<String, String> getJSON(String json) throws Exception {
		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		String body = item.getString("body");
		Map<String, String> map = new HashMap<>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);
		JSONObject subitem = new JSONObject(body);
		String eMail = subitem.getString("email");
		String createTime = subitem.getString("createTime");
		String tel = subitem.getString("phone");
		String userID = subitem.getString("userId");
		String vehInfo = subitem.getString("vehInfo");
		map.put("email", eMail);
		map.put("createTime", createTime);
		map.put("tel", tel);
		map.put("userId", userID);
		if (vehInfo != null) {
			m_carsList = getJSONArray(vehInfo);
		}
		return map;
	}

	/**
	 * Clears T.currPerson.Cars before the loop, so the cached list ends up holding the array's
	 * plates in order, and an empty array empties it. For [{"iclicense":"A1"},{"iclicense":"B2"}],
	 * it returns two maps and adds two Car objects, and A1 is the plate shown. If one element
	 * lacks "iclicense", the exception leaves Cars holding only the cars added before it.
	 */
	public static List<Map<String, String>> getJSONArray(String json)
			throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		JSONArray jsonArray = new JSONArray(json);
		T.currPerson.Cars.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			String iclicense = jsonArray.getJSONObject(i).getString("iclicense");
			Map<String, String> map = new HashMap<>();
			map.put("iclicense", iclicense);
			list.add(map);
			
			Car car = new Car();
			car.strCarNum = iclicense;
			T.currPerson.Cars.add(car);
		}
		
		return list;
	}

	/**
	 * 获取账户余额
	 */
	private void getBalance() {
		// 判断网络状态
		if (!Operation.checkNetWorkStatus(this)) {
			Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();
		} else {
			// 防止重复提交
			if (!dlg_wait.isShowing()) {
				dlg_wait.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = Operation.requestByHttpGetBalance(T.currPerson.strUserID);
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = result;
						handler2.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler2.sendMessage(handler2.obtainMessage(0, ""));
					}
				}
			}).start();
		}
	}
	
	//处理账户余额结果
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();
			Map<String, String> mapResult = null;
			try {
				mapResult = getJSONBalance(strTmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The shared loading dialog is dismissed here when the balance reply arrives, whether
			// or not that reply parsed.
			if (dlg_wait.isShowing()) {
				dlg_wait.dismiss();
			}
			if (mapResult != null) {
				Toast.makeText(PersonDetailActivity.this, mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				// On errorCode "1", the balance is also cached in T.currPerson, so onResume and
				// the saved profile show it next time.
				if (mapResult.get("errorCode").equals("1")) {
					T.currPerson.strBalance = mapResult.get("balance");
					tv_Balance.setText(mapResult.get("balance"));
				}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Uses the same envelope as getJSON, but the body holds only "account", which is returned
	 * under the key "balance"; no other state is touched.
	 */
	public Map<String, String> getJSONBalance(String json) throws Exception {
		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		String body = item.getString("body");
		Map<String, String> map = new HashMap<>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);
		JSONObject subitem = new JSONObject(body);
		String balance = subitem.getString("account");
		map.put("balance", balance);
		return map;
	}
	

}
