/*
 * Shows the parks held in ParkInfo's map as a list, narrowed by an optional search text from the
 * launching intent and by three spinners for open status, ETC type and sort order.
 * SelectCarStoreItems does all the work. It rebuilds T.storeslist from the map, writes each park's
 * distance, sorts only for the distance option, and copies at most 20 entries into T.listOnShow.
 * Row clicks and the adapter callback index T.listOnShow by position. The spinner choices are
 * static, so they carry over to the next instance of this screen, and any spinner change reruns
 * the whole rebuild.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.mapapi.model.LatLng;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.adapter.ItemListAdapter;
import com.dalravia.slk.SmartPark.element.Park;
import com.dalravia.slk.SmartPark.element.ParkInfo;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

public class ListActivity extends Activity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ItemListAdapter.Callback {
	int currentFirstVisibleItem = 0;
	int currentVisibleItemCount = 0;
	int totalItemCount = 0;
	int currentScrollState = 0;
	boolean loadingMore = false;
	Long startIndex = 0l;
	View footerView;

	private ListView list_container;
	private ImageButton btn_back;
	private ImageButton btn_map;
	private ArrayAdapter<CharSequence> spinner_1_adapter;
	private ArrayAdapter<CharSequence> spinner_2_adapter;
	private ArrayAdapter<CharSequence> spinner_3_adapter;
	private Spinner spinner_1;
	private Spinner spinner_2;
	private Spinner spinner_3;
	private ItemListAdapter mAdapter;
	private String m_SearchParkname = null;
	private LatLng m_ptCur;

	/**
	 * These hold the current spinner texts and are shared by every instance. After
	 * SelectCarStoreItems runs, isOpenPark and isETCPark may hold the codes "1" or "0" instead of
	 * a label, and the listeners compare against whichever form is stored.
	 */
	private static String isOpenPark = "全部停车场";
	private static String isETCPark = "所有类型";
	private static String sortType = "距离排序";

	static int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// Controls must exist before SelectCarStoreItems, which uses list_container and mAdapter.
		// initData must also run first so that the search text applies to the first fill.
		initControls();

		initData();

		SelectCarStoreItems();

		ExitManager.getInstance().addActivity(this);
	}

	private void initControls() {
		// 第一个 筛选条件
		spinner_1 = (Spinner) findViewById(R.id.spinner_credit);
		spinner_1_adapter = ArrayAdapter.createFromResource(this,
				R.array.creditOptions, R.layout.my_spinner);

		spinner_2 = (Spinner) findViewById(R.id.spinner_carMark);
		spinner_2_adapter = ArrayAdapter.createFromResource(this,
				R.array.car_marks, R.layout.my_spinner);

		spinner_3 = (Spinner) findViewById(R.id.spinner_is4s);
		spinner_3_adapter = ArrayAdapter.createFromResource(this,
				R.array.is4sOptions, R.layout.my_spinner);

		// 停车场数据列表
		list_container = (ListView) findViewById(R.id.list_store_container);

		spinner_1_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_1.setSelection(-1);
		spinner_1.setAdapter(spinner_1_adapter);
		spinner_1.setOnItemSelectedListener(new MyFirstFilterItemSelectedListener());

		spinner_2_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_2.setAdapter(spinner_2_adapter);
		spinner_2.setOnItemSelectedListener(new MySecondFilterItemSelectedListener());

		spinner_3_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_3.setAdapter(spinner_3_adapter);
		spinner_3.setSelection(1);
		spinner_3.setOnItemSelectedListener(new MyThirdFilterItemSelectedListener());

		// The adapter gets this activity as its Callback, so row buttons end up in click().
		mAdapter = new ItemListAdapter(getApplicationContext(), this);
		list_container.setAdapter(mAdapter);
		list_container.setOnItemClickListener(this);
		list_container.setOnScrollListener(this);

		// 返回地图
		btn_map = (ImageButton) findViewById(R.id.btn_map);
		btn_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 返回
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	/**
	 * Copies the head of T.storeslist into T.listOnShow: at most 20 items, stopping early at the
	 * first null entry. For example, 35 filtered parks give 20 rows and 7 give 7. It appends
	 * without clearing, so T.listOnShow must be emptied first.
	 */
	public static void pullData(){
		for (int i = 0; i < T.storeslist.size(); i++) {
			if (i < 20) {
				Park item = T.storeslist.get(i);
				if (item == null) {
					return;
				}
				T.listOnShow.add(item);
			} else {
				break;
			}
		}
	}
	private void isScrollCompleted() {
		if (currentVisibleItemCount > 0
				&& currentScrollState == SCROLL_STATE_IDLE) {
        }
	}

	public void SelectCarStoreItems() {
		// Both lists are emptied so that a rerun keeps nothing from the previous filter.
		T.listOnShow.clear();
		T.storeslist.clear();
		LatLng pt = null;
		float fDistance;
		String strDistancce;
		Log.i("fullStorelist", "size = "
				+ ParkInfo.getInstance().m_mapPark.size());
		for (String obj : ParkInfo.getInstance().m_mapPark.keySet()) {
			Park store = ParkInfo.getInstance().m_mapPark.get(obj);

			// With a search text, a park stays only if its name or its address contains that text.
			// Both strings are assumed non-null.
			if (this.m_SearchParkname != null) {
				String strParkName = store.strName;
				String strParkAddr = store.strAddr;
				if (!strParkName.contains(this.m_SearchParkname)
						&& !strParkAddr.contains(this.m_SearchParkname)) {
					continue;
				}
			}
			boolean verif = true;
			// 全部停车场、开放停车场、内部停车场
			if (isOpenPark != null) {
				// 全部停车场
				if (isOpenPark.equals("全部停车场")) {
					verif = true;
				}
				// 内部停车场 ，开放停车场
				else {
					// On the first park that reaches this check, the label in the static field is
					// overwritten by its code: "1" for open, "0" for internal. Later parks and
					// later calls then compare that code directly with strSFKF.
					if (isOpenPark.equals("开放停车场")) {
						isOpenPark = "1";
					} else if (isOpenPark.equals("内部停车场")) {
						isOpenPark = "0";
					}
					verif = isOpenPark.equals(store.strSFKF);
				}
			}
			if (verif) {
				if (isETCPark != null) {
					if (isETCPark.equals("所有类型")) {
						verif = true;
					} else {
						// The ETC label is translated the same way and compared with isETC. This
						// runs only for parks that passed the open-status test.
						if (isETCPark.equals("ETC")) {
							isETCPark = "1";
						} else if (isETCPark.equals("普通")) {
							isETCPark = "0";
						}
						verif = isETCPark.equals(store.isETC);
					}
				}
				if (verif) {
					T.storeslist.add(store);
				}
			}
		}
		// 计算距离
		for (int i = 0; i < T.storeslist.size(); i++) {
			Park item = T.storeslist.get(i);
			if (item == null) {
				continue;
			}
			pt = item.ptLocation;
			// The distance text keeps one decimal, so a GetDistance result of 1234.56 is stored as
			// "1234.6".
			fDistance = T.GetDistance(pt);
			strDistancce = String.format("%.1f", fDistance);
			item.strDistance = strDistancce;
		}
		// 排序
		if (sortType.equals("距离排序")) {
			T.SortList();
		}
		Log.i("SelectCarStoreIemt", "size = " + T.storeslist.size());

                pullData();
        list_container.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化参数
	 */
	void initData() {
		// Without extras, or without a "parkname" key, m_SearchParkname stays null and no text
		// filter is applied.
		Intent iget = getIntent();
		Bundle bundle = iget.getExtras();
		if (bundle != null) {
			this.m_SearchParkname = bundle.getString("parkname");
		}
	}

	/**
	 * position indexes T.listOnShow, matching the rows pullData put there. The park's name,
	 * address, type and day and night fee texts go to ParkDetailActivity as extras.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// 初始化信息
		Bundle bundle = new Bundle();
		bundle.putString("name", T.listOnShow.get(position).strName);
		bundle.putString("addr", T.listOnShow.get(position).strAddr);
		bundle.putString("type", T.listOnShow.get(position).strLX);
		bundle.putString("feeday", T.listOnShow.get(position).strBT);
		bundle.putString("feenight", T.listOnShow.get(position).strWS);

		Intent intent = new Intent();
		intent.setClass(ListActivity.this, ParkDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Each row button carries its position as an Integer tag. The chosen park's location is left
	 * in T.m_ptGoto with T.m_isAutoNavi set to 1, and then this screen closes.
	 */
	@Override
	public void click(View v) {
		Integer nPos = (Integer) v.getTag();

		T.m_isAutoNavi = 1;
		T.m_ptGoto = T.listOnShow.get(nPos).ptLocation;
		finish();
	}

	/**
	 * Each of the three listeners stores the selected text in its static field. It reruns
	 * SelectCarStoreItems only when that text differs from the stored one, so a callback that
	 * repeats the current choice causes no reload.
	 */
	public class MyFirstFilterItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			String newSelectItem = parent.getItemAtPosition(position).toString();

			if (!isOpenPark.equals(newSelectItem)) {
				isOpenPark = newSelectItem;

				SelectCarStoreItems();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class MySecondFilterItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			String newSelectItem = parent.getItemAtPosition(position).toString();

			if (!isETCPark.equals(newSelectItem)) {
				isETCPark = newSelectItem;

				SelectCarStoreItems();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	public class MyThirdFilterItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			String newSelectItem = parent.getItemAtPosition(position).toString();

			if (!sortType.equals(newSelectItem)) {
				sortType = newSelectItem;

				SelectCarStoreItems();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
