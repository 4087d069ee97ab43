/*
 * Fetches one page of products from the server on a background thread, parses the JSON reply and
 * lists the products whose state is "1900". Control runs from onCreate through initControls, which
 * creates the wait dialog, to getOrderRecord, whose thread posts the reply to handler1 on the main
 * thread. handler1 calls getJSON, which fills m_mapResult and m_recordList, then initList builds
 * m_listItem and the adapter. A tap maps the row back to its record through the "Index" entry and
 * passes that record's fields to OrderDetailActivity.
 */
package com.dalravia.slk.SmartPark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.dalravia.image.RequestManager;
import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.adapter.OrderListAdapter;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends Activity {
	/**
	 * Page size, sent to the server as text and also the cap on rows built in initList.
	 */
	private static final int PER_PAGE_NO = 10;
	LoadingDialog dlg_wait;

	ImageLoader mImageLoader;

	/**
	 * Never changed in this class, so the first page is always requested.
	 */
	protected String m_curPageNo = "1";
	/**
	 * Holds errorCode, errorMsg and total from the last parsed reply.
	 */
	Map<String, String> m_mapResult = null;
	/**
	 * Every record of the page, in server order.
	 */
	List<Map<String, String>> m_recordList = null;
	/**
	 * Only the rows shown, each with an "Index" pointing back into m_recordList.
	 */
	ArrayList<HashMap<String, Object>> m_listItem = null;
	ListView list = null;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String strTmp = msg.obj.toString();

			try {
				// If parsing throws, m_mapResult keeps its previous value (null at first), and only
				// the no-answer toast follows.
				m_mapResult = getJSON(strTmp);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The dialog is dismissed whatever the outcome, before any toast.
			if (dlg_wait.isShowing()) {
				dlg_wait.dismiss();
			}
			if (m_mapResult != null) {

				// The server's errorMsg is shown even on success; the list is built only when
				// errorCode is "1".
				Toast.makeText(OrderListActivity.this,
						m_mapResult.get("errorMsg").toString(),
						Toast.LENGTH_SHORT).show();
				if (m_mapResult.get("errorCode").equals("1")) {
					initList();

				}
			} else {
				Toast.makeText(OrderListActivity.this, "服务器暂时无响应，请稍候再试",
						Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		mImageLoader = RequestManager.getImageLoader();
		// Must come before getOrderRecord, which shows the dialog created in initControls.
		initControls();
		getOrderRecord();
		ExitManager.getInstance().addActivity(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		this.setTitle("点击了长按菜单里面的第" + item.getItemId() + "个项目");
		return super.onContextItemSelected(item);
	}

	/**
	 * 初始化各个控件
	 */
	private void initControls() {
		list = (ListView) findViewById(R.id.list_order_container);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int index,
					long id) {
				if (T.currPerson.nLoginStatus != 1) {
					Toast.makeText(OrderListActivity.this, "请先登录，再购买",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(OrderListActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					// Converts the row position into the record position. Example: if only records
					// 0 and 2 have state "1900", tapping row 1 gives Index 2.
					index = (Integer) m_listItem.get(index).get("Index");

					// These extra keys must match the ones OrderDetailActivity.initData reads.
					String strName = m_recordList.get(index).get("parkName").toString();
					bundle.putString("name", strName);
					// "postion" is the key as the server sends it.
					String strAddr = m_recordList.get(index).get("postion").toString();
					bundle.putString("addr", strAddr);
					String strPrice = m_recordList.get(index).get("money").toString();
					bundle.putString("price", strPrice);
					String strDescribe = m_recordList.get(index).get("explain").toString();
					bundle.putString("describe", strDescribe);
					// Example: begin "A" and end "B" give "A ~ B".
					String strValidtime = m_recordList.get(index).get("beginTime").toString()
							+ " ~ "
							+ m_recordList.get(index).get("endTime").toString();
					bundle.putString("validtime", strValidtime);
					String strProductId = m_recordList.get(index).get("productId").toString();
					bundle.putString("productId", strProductId);
					String strImg = m_recordList.get(index).get("parkImg").toString();
					bundle.putString("parkImg", strImg);
					String strProductSort = m_recordList.get(index).get(
							"productSort").toString();
					bundle.putString("productSort", strProductSort);

					Intent intent = new Intent();
					intent.setClass(OrderListActivity.this,
							OrderDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		dlg_wait = new LoadingDialog(this);
		dlg_wait.setCanceledOnTouchOutside(false);

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 获取订单记录
	 */
	private void getOrderRecord() {
		// Without a network only a toast appears; no dialog or request.
		if (Operation.checkNetWorkStatus(this) == false) {
			Toast.makeText(OrderListActivity.this, "网络不给力呀亲~",
					Toast.LENGTH_LONG).show();
		} else {
			if (!dlg_wait.isShowing()) {
				dlg_wait.show();
			}

			// The request runs off the main thread, and its result returns through handler1. If
			// the request throws, an empty text is sent, which fails to parse.
			new Thread(new Runnable() {
				public void run() {
					try {
						String result = Operation.requestByHttpGetOrderRecord(
								m_curPageNo, PER_PAGE_NO + "");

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
	 * Any of errorCode, errorMsg, list or total missing throws. All four are read before
	 * m_recordList is replaced, so a failed parse leaves it unchanged. getString on the "list"
	 * array yields its JSON text, which getJSONArray parses again.
	 */
	public Map<String, String> getJSON(String json) throws Exception {

		JSONObject item = new JSONObject(json);
		String status = item.getString("errorCode");
		String errorMsg = item.getString("errorMsg");
		String body = item.getString("list");

		Map<String, String> map = new HashMap<String, String>();
		map.put("errorCode", status);
		map.put("errorMsg", errorMsg);

		String total = item.getString("total");
		map.put("total", total);

		m_recordList = getJSONArray(body);

		return map;
	}

	/**
	 * Each element must carry all thirteen keys read below, or the whole parse throws and no list
	 * is returned.
	 */
	public static List<Map<String, String>> getJSONArray(String json)
			throws Exception {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		JSONArray jsonArray = new JSONArray(json);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			String productId = item.getString("productId");
			String parkName = item.getString("parkName");
			String explain = item.getString("explain");
			String productState = item.getString("productState");
			String sortName = item.getString("sortName");
			String money = item.getString("money");
			String parkImg = item.getString("parkImg");
			String surplu = item.getString("surplu");

			String beginTime = item.getString("beginTime");
			String endTime = item.getString("endTime");
			String parkingNum = item.getString("parkingNum");
			String productSort = item.getString("productSort");
			String postion = item.getString("postion");

			Map<String, String> map = new HashMap<String, String>();
			map.put("productId", productId);
			map.put("parkName", parkName);
			map.put("explain", explain);
			map.put("productState", productState);
			map.put("sortName", sortName);
			map.put("money", money);
			map.put("parkImg", parkImg);
			map.put("surplu", surplu);

			map.put("beginTime", beginTime);
			map.put("endTime", endTime);
			map.put("parkingNum", parkingNum);
			map.put("productSort", productSort);
			map.put("postion", postion);

			list.add(map);

		}
		return list;
	}

	private void initList() {
		// 生成动态数组，并且转载数据
		m_listItem = new ArrayList<HashMap<String, Object>>();
		// Runs min(PER_PAGE_NO, total) times. Example: total "3" visits records 0 to 2, while
		// total "25" stops after 10. An empty record list adds no rows and the adapter gets an
		// empty list.
		for (int i = 0; i < PER_PAGE_NO; i++) {
			int nTotal = Integer.valueOf(m_mapResult.get("total"));
			if (i >= nTotal) {
				break;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (m_recordList.size() <= 0) {
			} else {
				Map<String, String> record = m_recordList.get(i);
				// Only records with productState "1900" become rows, so row and record positions
				// can differ.
				if (record.get("productState").equals("1900")) {
					map.put("Item1", record.get("parkName"));
					map.put("Item2", record.get("money"));
					map.put("Item3", record.get("postion"));
					map.put("Item4", record.get("explain"));

					String validTime = record.get("beginTime") + " ~ "
							+ record.get("endTime");
					map.put("Item5", validTime);

					map.put("Item6", record.get("parkImg"));
					map.put("Item7", record.get("productSort"));
					// Kept so the click handler can find the record behind this row.
					map.put("Index", i);

					m_listItem.add(map);
				}
			}
		}

		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		OrderListAdapter adapter = new OrderListAdapter(this,
				m_listItem, mImageLoader);
		list.setAdapter(adapter);

	}

}
