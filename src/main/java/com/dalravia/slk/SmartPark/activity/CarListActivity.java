/*
 * Shows the current user's bound vehicles and lets the user unbind one after confirming. Each time
 * the activity resumes, getUserInfo fetches the user record on a worker thread. handler2 then
 * parses it on the main thread, and through getJSONInfo and getJSONArray it replaces
 * T.currPerson.Cars before initList rebuilds the rows. Tapping a row leads to removeBind, whose
 * reply goes to handler1, which on errorCode "1" calls onResume to fetch the list again. Both
 * requests share dlg_wait, and T.currPerson is written to storage when the activity is destroyed.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

public class CarListActivity extends Activity {

	ListView list = null;
	LoadingDialog dlg_wait;
	/**
	 * Rows backing the adapter, one map per car with its plate under "Item1"; a clicked row's
	 * position indexes straight into this list.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set by getJSONInfo to one map per car, keyed by "iclicense".
	 */
	List<Map<String, String>> m_carsList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		initControls();
		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {

		list = (ListView) findViewById(R.id.list_car);

		// One wait dialog serves both requests; touching outside it does not close it while a
		// request runs.
		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btn_bind = (Button)findViewById(R.id.btn_list_bind);
		btn_bind.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				// No result is awaited; when the user comes back, onResume reloads the list so a
				// new binding appears.
				Intent intent = new Intent();
				intent.setClass(CarListActivity.this, BindCarActivity.class);
				startActivity(intent);				
			}
		});
	}

	@Override
	protected void onResume() {

		// Runs before super.onResume, so the list is fetched again on every return to the
		// foreground, including the explicit onResume call after an unbind.
		getUserInfo();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Saves the person object, including the Cars list rebuilt by the last successful fetch.
		if (T.currPerson != null) {
			SaveAndReadObj obj = new SaveAndReadObj(this);
			obj.saveObj(T.currPerson);
		}
		super.onDestroy();
	}

	private void initList() {
		// Clearing first keeps repeated rebuilds from adding duplicate rows.
		listItem.clear();
		// Cars was replaced by getJSONArray during the parse that led to this call, so rows match
		// the server's vehInfo.
		int nSize = T.currPerson.Cars.size();
		for (int i = 0; i < nSize; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String strCarno = T.currPerson.Cars.get(i).strCarNum;
			map.put("Item1", strCarno);

			listItem.add(map);
		}

		// A new adapter is built on every refresh, binding key "Item1" to the plate TextView in
		// each row layout.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.car_list_item, new String[] { "Item1" },
				new int[] { R.id.tv_List_Item_Carno });

		list.setAdapter(listItemAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// pos is a valid index here because the adapter reads listItem directly.
				String strCarNo = CarListActivity.this.listItem.get(pos).get("Item1").toString();
				confirmDelete(strCarNo);

			}
		});

	}

	private void confirmDelete(final String strCarNo) {

		// The positive button sends the unbind request; the negative one only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("是否解除对车辆：" + strCarNo + "的绑定？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								removeBind(strCarNo);
							}
						})
				.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).show();
	}

	private void removeBind(final String strCarNo) {

		// With no network a toast is shown, nothing is sent and the wait dialog stays closed.
		if (!Operation.checkNetWorkStatus(this)) {
			Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();
		} else {
			if (!dlg_wait.isShowing()) {
				dlg_wait.show();
			}

			// The HTTP call runs off the main thread and posts its reply to handler1. On an
			// exception it posts "" instead, which fails to parse, so handler1 shows the
			// no-response toast.
			new Thread(new Runnable() {
				public void run() {
					try {
						String result = Operation
								.requestByHttpGetRemoveBind(strCarNo);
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
		return;
	}

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String strTmp = msg.obj.toString();

			Map<String, String> mapResult = null;
			try {
				mapResult = getJSON(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The wait dialog is closed whether or not parsing succeeded. A null map means the
			// JSON could not be read (or the request failed): the list is left as it was and a
			// toast says the server did not answer.
			if (dlg_wait.isShowing()) {
				dlg_wait.dismiss();
			}
			if (mapResult != null) {
				// Only errorCode "1" triggers a reload; any other code closes the dialog without a
				// message.
				if (mapResult.get("errorCode").equals("1")) {
					onResume();
				}
			} else {
				Toast.makeText(CarListActivity.this, "服务器暂时无响应，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * getString throws if "errorCode" or "errorMsg" is missing, so a partial reply counts as a
	 * failed parse.
	 */
	public Map<String, String> getJSON(String json) throws Exception {

		JSONObject item = new JSONObject(json);

		String status = item.getString("errorCode");

		String errorMsg = item.getString("errorMsg");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		return map;
	}

	void getUserInfo() {

		if (!Operation.checkNetWorkStatus(this)) {
			Toast.makeText(this, "网络不给力呀亲~", Toast.LENGTH_LONG).show();

		} else {
			if (!dlg_wait.isShowing()) {
				dlg_wait.show();
			}

			new Thread(new Runnable() {
				public void run() {

					try {
						// The request uses the user ID held in the shared T.currPerson.
						String result = Operation.requestByHttpGetUserInfo(T.currPerson.strUserID);
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = result;
						handler2.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Sends "" as the reply, so parsing fails and handler2 closes the dialog
						// with no toast.
						handler2.sendMessage(handler2.obtainMessage(0, ""));
					}
				}
			}).start();

		}
		return;
	}

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String strTmp = msg.obj.toString();

			Map<String, String> mapResult = null;
			try {
				mapResult = getJSONInfo(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (dlg_wait.isShowing()) {
				dlg_wait.dismiss();
			}
			if (mapResult != null) {

				// The server's errorMsg is shown whatever the code; a failed parse shows nothing
				// and leaves the list unchanged.
				Toast.makeText(CarListActivity.this,
						mapResult.get("errorMsg").toString(), Toast.LENGTH_SHORT).show();
				
				// Rebuilds the rows only on errorCode "1", after getJSONInfo has already refilled
				// Cars.
				if (mapResult.get("errorCode").equals("1")) {
					initList();
				}

			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Besides returning the status map, this call replaces T.currPerson.Cars. Every body field
	 * read here is required, so one missing key throws and handler2 treats the whole reply as
	 * failed.
	 */
	public Map<String, String> getJSONInfo(String json) throws Exception {

		JSONObject item = new JSONObject(json);

		String status = item.getString("errorCode");

		String errorMsg = item.getString("errorMsg");
		
		String body = item.getString("body");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		// "body" holds another JSON object as a string, so it is parsed a second time.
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
		
		if(vehInfo!=null)
			m_carsList = getJSONArray(vehInfo);

		return map;
	}

	/**
	 * Example: vehInfo [{"iclicense":"A1"},{"iclicense":"B2"}] leaves Cars holding cars A1 and B2
	 * and returns two maps. If the array text fails to parse, Cars is untouched. If an element
	 * lacks "iclicense", Cars keeps only the cars read before it.
	 */
	public static List<Map<String, String>> getJSONArray(String json)
			throws Exception {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray jsonArray = new JSONArray(json);

		T.currPerson.Cars.clear();
		for (int i = 0; i < jsonArray.length(); i++) {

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
}
