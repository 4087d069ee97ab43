/*
 * Signs a user in through three chained server requests: login, then user info, then balance. Each
 * request runs on a background thread and its reply is handled on a Handler. A step starts only
 * after the previous reply carried errorCode "1". The results build up in T.currPerson (user id,
 * phone, cars, balance) until the last step sets nLoginStatus to 1 and closes the screen. One
 * loading dialog stays up across the chain, and entered user names are kept as a comma-joined
 * string in SharedPreferences to feed the autocomplete field.
 */
package com.dalravia.slk.SmartPark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
	LoadingDialog dlg_wait;
	EditText etPassword;
	private AutoCompleteTextView etUser;
	private ArrayAdapter<String> adapter_history;
	/**
	 * Filled from the vehInfo array during the user-info step.
	 */
	List<Map<String, String>> m_carsList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initControls();

		initHistory();

		ExitManager.getInstance().addActivity(this);
	}

	void initHistory() {
		// Suggestions appear after one typed character.
		etUser.setThreshold(1);

		SharedPreferences sp = getSharedPreferences("history_login_user",
				MODE_PRIVATE);

		String save_Str = sp.getString("history", "");
		// An empty store splits into one empty entry. A store of "a,b," splits into "a" and "b",
		// because String.split drops trailing empty strings.
		final String[] hisArrays = save_Str.split(",");

		adapter_history = new ArrayAdapter<String>(this,
				R.layout.dropdown_list_item, hisArrays);

		// 设置适配器(此时才真正的显示智能提示)
		etUser.setAdapter(adapter_history);

	}

	/**
	 * Appends the typed name plus a comma unless it already matches a stored entry. For example,
	 * "138,139," with "150" becomes "138,139,150,". It runs right after Login() returns, so the
	 * name is kept whatever the network check or the later reply turns out to be.
	 */
	private void Save() {

		String text = etUser.getText().toString();

		SharedPreferences sp = getSharedPreferences("history_login_user",
				MODE_PRIVATE);

		String save_Str = sp.getString("history", "");

		final String[] hisArrays = save_Str.split(",");
		for(int i=0; i<hisArrays.length; i++)
		{
			if(hisArrays[i].equals(text))
			{
				return;
			}
		}

		StringBuilder sb = new StringBuilder(save_Str);
		sb.append(text + ",");

		// commit writes synchronously on the calling thread.
		sp.edit().putString("history", sb.toString()).commit();

	}

	private void initControls() {
		etUser = (AutoCompleteTextView) findViewById(R.id.tv_login_telnum);

		etPassword = (EditText) findViewById(R.id.tv_login_password);

		dlg_wait = new LoadingDialog(this);

		// The wait dialog stays up through the whole request chain; touching outside does not
		// close it.
		dlg_wait.setCanceledOnTouchOutside(false);

		// 登录
		Button btn_login = (Button) findViewById(R.id.btn_person_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UserName、PW不能为空
				if (!etUser.getText().toString().isEmpty()
						&& !etPassword.getText().toString().isEmpty()) {
					Login();
					Save();
				} else {
					Toast.makeText(LoginActivity.this, "用户名和密码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 注册
		TextView btn_register = (TextView) findViewById(R.id.tv_login_register);
		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		// 忘记密码
		TextView btn_findpass = (TextView) findViewById(R.id.tv_login_findpassword);
		btn_findpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						FindPasswordActivity.class);
				startActivity(intent);
			}
		});

		// 返回
		ImageView btn_back = (ImageView) findViewById(R.id.iv_login_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
	}

	// 发送登录请求
	private void Login() {
		// With no network, nothing is sent and the dialog is not shown.
		if (!Operation.checkNetWorkStatus(this)) {
			Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();
		} else {
			if (!dlg_wait.isShowing())
				dlg_wait.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the request throws, an empty reply is posted to handler1, which shows
					// no response.
					try {
						String result = Operation.requestByHttpGetLogin(
								etUser.getText().toString(), etPassword
										.getText().toString());

						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = result;
						handler1.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler1.sendMessage(handler1.obtainMessage(0, ""));
					}
				}
			}).start();
		}
	}

	/**
	 * The handler is created on the main thread while the activity is constructed, so replies run
	 * there, where the dialog and toasts can be touched. A parse failure leaves mapResult null,
	 * which gives the generic no-response toast.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Map<String, String> mapResult = null;
			String strTmp = msg.obj.toString();

			try {
				mapResult = getJSON(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mapResult != null) {
				// Only "1" counts as success. The returned user id and the typed phone number are
				// stored before the next request, which sends that id.
				if (mapResult.get("errorCode").equals("1")) {
					T.currPerson.strUserID = mapResult.get("userId");
					T.currPerson.strTel = etUser.getText().toString();

					getUserInfo();
				} else {
					if (dlg_wait.isShowing())
						dlg_wait.dismiss();
					Toast.makeText(LoginActivity.this,
							mapResult.get("errorMsg").toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (dlg_wait.isShowing())
					dlg_wait.dismiss();
				Toast.makeText(LoginActivity.this, "服务器暂时无响应，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * body arrives as text. org.json turns a JSON null into the string "null", and then no userId
	 * is added. A missing errorCode, errorMsg or body key throws, which the handler treats as no
	 * reply.
	 */
	public Map<String, String> getJSON(String json) throws Exception {
		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		String body = item.getString("body");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		if (!"null".equals(body)) {
			JSONObject subitem = new JSONObject(body);
			String strUserID = subitem.getString("userId");
			map.put("userId", strUserID);
		}

		return map;
	}

	void getUserInfo() {
		// The dialog is normally still up from Login. It is shown again only if it was closed and
		// the activity is not finishing.
		if (!dlg_wait.isShowing() && !isFinishing())
			dlg_wait.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = Operation.requestByHttpGetUserInfo(
							T.currPerson.strUserID);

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

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Map<String, String> mapResult = null;
			String strTmp = msg.obj.toString();

			try {
				mapResult = getJSONInfo(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mapResult != null) {
				if (mapResult.get("errorCode").equals("1")) {
					getBalance();
				} else {
					if (dlg_wait.isShowing())
						dlg_wait.dismiss();
					Toast.makeText(LoginActivity.this,
							mapResult.get("errorMsg").toString(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (dlg_wait.isShowing())
					dlg_wait.dismiss();
				Toast.makeText(LoginActivity.this, "服务器暂时无响应，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * body must parse as an object even when errorCode is not "1". Otherwise the whole call
	 * throws, and the handler shows the generic message instead of the server's errorMsg.
	 */
	public Map<String, String> getJSONInfo(String json) throws Exception {
		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		String body = item.getString("body");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		JSONObject subitem = new JSONObject(body);
		// email and createTime are read only so that a reply lacking either key throws. Their
		// values are discarded.
		subitem.getString("email");
		subitem.getString("createTime");

		String vehInfo = subitem.getString("vehInfo");
		if (vehInfo != null) {
			m_carsList = LoginActivity.getJSONArray(vehInfo);
		}
		return map;
	}

	/**
	 * Cars is emptied first. Input shorter than 5 characters, such as "[]", then returns null.
	 * Otherwise Cars is refilled with one Car per "iclicense" entry. The add step assumes Cars is
	 * non-null.
	 */
	public static List<Map<String, String>> getJSONArray(String json)
			throws Exception {
		if (T.currPerson.Cars != null && T.currPerson.Cars.size() > 0)
			T.currPerson.Cars.clear();

		if (json.length() < 5)
			return null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray jsonArray = new JSONArray(json);

		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element must be an object with an "iclicense" key. Otherwise the exception
			// reaches handler2, the chain stops, and the cars added before the failing element
			// remain in Cars.
			String iclicense = jsonArray.getJSONObject(i).getString("iclicense");

			Map<String, String> map = new HashMap<String, String>();
			map.put("iclicense", iclicense);
			list.add(map);

			Car car = new Car();
			car.strCarNum = iclicense;
			T.currPerson.Cars.add(car);
		}

		return list;
	}

	private void getBalance() {
		if (!dlg_wait.isShowing() && !isFinishing())
			dlg_wait.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = Operation.requestByHttpGetBalance(
							T.currPerson.strUserID);

					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = result;
					handler3.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler3.sendMessage(handler3.obtainMessage(0, ""));
				}
			}
		}).start();
	}

	Handler handler3 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Map<String, String> mapResult = null;
			String strTmp = msg.obj.toString();

			try {
				mapResult = getJSONBalance(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This is the last step, so the dialog is closed whatever the outcome.
			if (dlg_wait.isShowing())
				dlg_wait.dismiss();
			if (mapResult != null) {
				// The server's errorMsg is shown on success as well as on failure.
				Toast.makeText(LoginActivity.this,
						mapResult.get("errorMsg").toString(),
						Toast.LENGTH_SHORT).show();
				// Only here is the login marked complete. On any other code the screen stays open.
				if (mapResult.get("errorCode").equals("1")) {
					T.currPerson.strBalance = mapResult.get("balance");
					T.currPerson.nLoginStatus = 1;

					finish();
				}
			} else {
				Toast.makeText(LoginActivity.this, "服务器暂时无响应，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	public Map<String, String> getJSONBalance(String json) throws Exception {
		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		String body = item.getString("body");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		JSONObject subitem = new JSONObject(body);
		// The balance is the body's "account" field, kept as text.
		String balance = subitem.getString("account");
		map.put("balance", balance);

		return map;
	}

	@Override
	protected void onDestroy() {
		// T.currPerson is saved on every destroy, including after a failed or abandoned login, so
		// any partial state it holds is written too.
		if (T.currPerson != null) {
			SaveAndReadObj obj = new SaveAndReadObj(this);
			obj.saveObj(T.currPerson);
		}

		super.onDestroy();
	}
}
