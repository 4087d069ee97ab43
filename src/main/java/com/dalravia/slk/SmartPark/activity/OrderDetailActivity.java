/*
 * Shows one product's details received as intent extras, lets the user pick exactly one bound
 * plate number, and forwards the purchase to FeeDetailActivity in a Bundle. onCreate only checks
 * that at least one car is bound, redirecting to CarListActivity if not; the screen itself is
 * rebuilt on every onResume. That rebuild must run initCheckBox, then initControls, then initData,
 * because initCheckBox sets the content view that initControls searches and initData writes into
 * the views initControls found. The checkbox listeners and the buy button share m_strCarNo, the
 * currently chosen plate.
 */
package com.dalravia.slk.SmartPark.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalravia.image.RequestManager;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.dialog.LoadingDialog;
import com.dalravia.util.ExitManager;
import com.dalravia.util.T;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends Activity implements AbsListView.OnScrollListener {
	private TextView et_name, et_describe, et_validtime;
	private EditText et_addr01, et_addr02, et_addr03;
	private TextView et_addr, et_pricee;
	private LinearLayout ly_addr;

	private NetworkImageView mNetworkImageView;
	protected static final String NAME = "停车联网平台产品订购";
	protected static final String DESCRIBE = null;

	protected static final String CALLBACKURL = null;
	/**
	 * Stays "0" unless initData receives a "price" extra; forwarded to the fee screen as "money".
	 */
	protected String m_strMoney = "0";
	protected String m_strProduID = "0";
	/**
	 * Plate chosen by the checkboxes, or null when none is checked; the buy button refuses null or
	 * empty.
	 */
	protected String m_strCarNo = null;

	LoadingDialog dlg_wait;
	String m_strOrderID;

	/**
	 * One checkbox per entry of T.currPerson.Cars, at the same position, so a box's index also
	 * picks its car.
	 */
	private List<CheckBox> checkboxs = new ArrayList<CheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no bound car the user is sent to the car list and this screen closes at once.
		if (T.currPerson.Cars.size() <= 0) {
			Intent intent = new Intent();
			intent.setClass(this, CarListActivity.class);
			startActivity(intent);
			Toast.makeText(this, "请先绑定车牌号码，再订购商品", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			ExitManager.getInstance().addActivity(this);
		}
	}

	/**
	 * 初始化选择车牌选择框
	 */
	private void initCheckBox() {
		// The layout is inflated by hand so the checkboxes can be added to it before it becomes
		// the content view.
		ScrollView mainLayout = (ScrollView) getLayoutInflater().inflate(
				R.layout.activity_order_detail, null);
		LinearLayout ly_checks = (LinearLayout) mainLayout
				.findViewById(R.id.ly_Checkboxs);
		// 每次重新生成布局时丢弃旧的选择框
		checkboxs.clear();
		for (int i = 0; i < T.currPerson.Cars.size(); i++) {
			LinearLayout checkboxLinearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.checkbox, null);
			checkboxs.add((CheckBox) checkboxLinearLayout
					.findViewById(R.id.checkbox));
			checkboxs.get(i).setText(T.currPerson.Cars.get(i).strCarNum);
			// The tag carries the car's index so the click handler can find both the box and its
			// car.
			checkboxs.get(i).setTag(i);
			checkboxs.get(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					int index = (Integer) v.getTag();
					// The boxes act like a radio group. Example with three cars and box 0 checked:
					// tapping box 2 unchecks all three, rechecks box 2 and stores car 2's plate;
					// tapping box 2 again leaves none checked and clears m_strCarNo.
					if (check.isChecked()) {

						for (int i = 0; i < checkboxs.size(); i++) {
							checkboxs.get(i).setChecked(false);
						}
						checkboxs.get(index).setChecked(true);
						m_strCarNo = T.currPerson.Cars.get(index).strCarNum;
					} else {
						m_strCarNo = null;
					}
				}
			});
			ly_checks.addView(checkboxLinearLayout);
		}
		// This must come before initControls, whose findViewById calls search this layout.
		setContentView(mainLayout);
		// Because onResume rebuilds the boxes, returning to this screen resets the choice to the
		// first car.
		if (checkboxs.size() > 0) {
			checkboxs.get(0).setChecked(true);
			m_strCarNo = T.currPerson.Cars.get(0).strCarNum;
		}
	}

	/**
	 * 初始化各个控件
	 */
	private void initControls() {
		et_name = (TextView) findViewById(R.id.tv_order_detail_name);
		et_addr = (TextView) findViewById(R.id.tv_order_detail_addr);
		et_pricee = (TextView) findViewById(R.id.tv_order_detail_price);
		et_describe = (TextView) findViewById(R.id.tv_order_detail_describe);
		et_validtime = (TextView) findViewById(R.id.tv_order_detail_validtime);
		ly_addr = (LinearLayout) findViewById(R.id.ly_order_detail_addr);
		et_addr01 = (EditText) findViewById(R.id.tv_order_detail_addr01);
		et_addr02 = (EditText) findViewById(R.id.tv_order_detail_addr02);
		et_addr03 = (EditText) findViewById(R.id.tv_order_detail_addr03);
		mNetworkImageView = (NetworkImageView) findViewById(R.id.iv_order_img);

		ImageView btn_back = (ImageView) findViewById(R.id.iv_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_buy = (Button) findViewById(R.id.btn_order_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Three outcomes: not logged in opens the login screen, no plate chosen shows a
				// toast, otherwise the order is forwarded.
				if (T.currPerson.nLoginStatus != 1) {
					Toast.makeText(OrderDetailActivity.this, "请先登录，再购买",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else if (m_strCarNo == null || m_strCarNo.isEmpty()) {

					Toast.makeText(OrderDetailActivity.this, "请选择车牌号码",
							Toast.LENGTH_SHORT).show();
				} else {

					// The literal "null" is sent when the address row is not shown; isShown is
					// false while ly_addr is INVISIBLE. Example: inputs 3, 2 and 401 give
					// "3栋2单元401室".
					String strAddr = "null";
					if (et_addr01.isShown()) {
						strAddr = et_addr01.getText().toString() + "栋"
								+ et_addr02.getText().toString() + "单元"
								+ et_addr03.getText().toString() + "室";
					}
					// Finishing first takes this screen off the back stack, so backing out of the
					// fee screen skips it.
					finish();
					Bundle bundle = new Bundle();
					bundle.putString("name", NAME);
					bundle.putString("body", m_strProduID);
					bundle.putString("money", m_strMoney);
					bundle.putString("payfor", "1");
					// Order id taken in initData on the latest onResume.
					bundle.putString("orderid", m_strOrderID);
					bundle.putString("carno", m_strCarNo);
					bundle.putString("addr", strAddr);

					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this,
							FeeDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When not logged in no layout is built; returning from the login screen triggers onResume
		// again and retries.
		if (T.currPerson.nLoginStatus != 1) {
			Toast.makeText(OrderDetailActivity.this, "请先登录，再购买",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(OrderDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			initCheckBox();
			initControls();
			initData();
		}

	}

	/**
	 * 初始化相关数据
	 */
	void initData() {
		// A new order id is taken on every resume.
		m_strOrderID = T.getOutTradeNo();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String strTmp = bundle.getString("name");
			// An extra equal to the text "null" leaves the view as laid out.
			if (!strTmp.equals("null")) {
				et_name.setText(strTmp);
			}
			strTmp = bundle.getString("addr");
			if (!strTmp.equals("null")) {
				et_addr.setText(strTmp);
			}
			strTmp = bundle.getString("price");
			if (!strTmp.equals("null")) {
				m_strMoney = strTmp;
				et_pricee.setText(strTmp);
			}
			strTmp = bundle.getString("describe");
			if (!strTmp.equals("null")) {
				et_describe.setText(strTmp);
			}
			strTmp = bundle.getString("validtime");
			if (!strTmp.equals("null")) {
				et_validtime.setText(strTmp);
			}
			// Read without the "null" check and forwarded as "body" when buying.
			m_strProduID = bundle.getString("productId");
			strTmp = bundle.getString("parkImg");
			if (!strTmp.equals("null")) {
				showImageByNetworkImageView(strTmp);
			}
			strTmp = bundle.getString("productSort");
			if (!strTmp.equals("null")) {
				// Only sort 100005 shows the address inputs; every other value hides them.
				// INVISIBLE still keeps the row's space, and a "null" sort leaves the layout's own
				// visibility.
				int nSort = Integer.valueOf(strTmp);
				switch (nSort) {
				case 100001:
				case 100002:
				case 100003:
				case 100004:
					ly_addr.setVisibility(View.INVISIBLE);
					break;
				case 100005:
					ly_addr.setVisibility(View.VISIBLE);
					break;
				default:
					ly_addr.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * Each call uses the app's shared RequestQueue and makes its own cache. The LruCache counts
	 * entries, not bytes, and is shared with no other call.
	 */
	private void showImageByNetworkImageView(String strImgUrl) {
		String imageUrl = strImgUrl;

		// 取得全局的RequestQueue，用于管理Request网络请求任务队列
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		// 图片缓存的大小,此处设置为20
		LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
		// 创建一个实现了ImageCache接口的ImageCache
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap value) {
				// 重写putBitmap方法，将图片存入缓存
				lruCache.put(key, value);
			}

			@Override
			public Bitmap getBitmap(String key) {
				// 重写getBitmap方法，得到图片
				return lruCache.get(key);
			}
		};
		// 创建一个ImageLoader用于加载图片
		ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
		// 给NetworkImageView设置一个标记
		mNetworkImageView.setTag("url");
		// 给NetworkImageView设置图片的url和图片加载类
		mNetworkImageView.setImageUrl(imageUrl, imageLoader);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

	}

}
