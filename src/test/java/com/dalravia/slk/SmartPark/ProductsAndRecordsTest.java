/*
 * Runs the product, purchase and record screens under Robolectric against a local test server,
 * whose base address comes from the smartpark.server system property. login fakes a signed-in
 * person with cars in T.currPerson, and product builds the extras a product-list tap would pass.
 * loaded and volleyThreads check image loading from outside the screens. pullUp drives the
 * pull-to-refresh layout with synthetic touch events so record lists page in from the server, and
 * pullUpWithoutServer checks that a failed page leaves the list as it was. Every test starts the
 * server and resets the shared state before opening any screen.
 */
package com.dalravia.slk.SmartPark;

import static com.dalravia.slk.SmartPark.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravia.slk.SmartPark.activity.CarListActivity;
import com.dalravia.slk.SmartPark.activity.FeeDetailActivity;
import com.dalravia.slk.SmartPark.activity.LoginActivity;
import com.dalravia.slk.SmartPark.activity.OrderDetailActivity;
import com.dalravia.slk.SmartPark.activity.OrderListActivity;
import com.dalravia.slk.SmartPark.activity.RecordListActivity;
import com.dalravia.slk.SmartPark.activity.RecordParkListActivity;
import com.dalravia.slk.SmartPark.activity.ShowImageActivity;
import com.dalravia.slk.SmartPark.adapter.PayListAdapter;
import com.dalravia.slk.SmartPark.element.Car;
import com.dalravia.slk.SmartPark.view.PullToRefreshLayout;
import com.dalravia.slk.SmartPark.view.PullableListView;
import com.dalravia.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Products and their purchase, payment and parking records paged by pulling up. */
@RunWith(RobolectricTestRunner.class)
public class ProductsAndRecordsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.resetState();
	}

	private static void login(String userId, String... plates) {
		// Login status 1 counts as signed in. Plates are appended in the given order, and the
		// first becomes the default choice on the product screen.
		T.currPerson.nLoginStatus = 1;
		T.currPerson.strUserID = userId;
		for (String plate : plates) {
			Car car = new Car();
			car.strCarNum = plate;
			T.currPerson.Cars.add(car);
		}
	}

	/** The view shows a served photo: they are 3:2, every placeholder is 4:3 or square. */
	private static boolean loaded(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// A 3:2 photo gives 1.5 > 1.4, while 4:3 gives 1.33 and a square 1.0, so only a served
		// photo counts; a drawable that is no bitmap never does.
		return bitmap.getWidth() > bitmap.getHeight() * 1.4;
	}


	/** Live Volley network threads: four per request queue. */
	private static long volleyThreads() {
		// This counts threads across the whole JVM, so tests compare a count before and after
		// instead of an absolute number.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	@Test
	public void productListShowsOnSaleProductsWithPicturesAndOpensTheTappedOne() {
		OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.list_order_container);
		// The wait also covers the fourth row's icon, since photos arrive after the rows.
		TestSupport.waitUntil(() -> list.getChildCount() == 4 && loaded(list.getChildAt(3).findViewById(R.id.image_icon)));
		// the server lists the not-on-sale 年卡 (state 1901) first: it is left out
		assertFalse(TestSupport.texts(list).contains("2800.00"));
		assertTrue(TestSupport.texts(list.getChildAt(3)).contains("阳光小区"));

		list.performItemClick(list.getChildAt(3), 3, 3);
		// A tap while logged out opens the login screen instead of the product.
		started(activity, LoginActivity.class);

		login("1001");
		list.performItemClick(list.getChildAt(3), 3, 3);
		// Logged in, the tapped product's fields arrive as string extras.
		Bundle extras = started(activity, OrderDetailActivity.class).getExtras();
		assertEquals("4", extras.getString("productId"));
		assertEquals("朝阳广场停车场", extras.getString("name"));
		assertEquals("200.00", extras.getString("price"));
		assertEquals("阳光小区", extras.getString("addr"));
		assertEquals("100005", extras.getString("productSort"));
		assertTrue(extras.getString("parkImg").endsWith("/papp/photos/park1.png"));
		assertTrue(extras.getString("validtime").contains(" ~ "));
		assertTrue(extras.getString("describe").contains("楼栋门牌"));

		// no answer from the server: the wait ends with a message
		TestSupport.serverDown(() -> Robolectric.buildActivity(OrderListActivity.class).setup().get(), true);
	}

	/**
	 * Fills the extras that the product screen reads. Sort 100005 is the one that shows the
	 * address row, and the photo URL points at the test server.
	 */
	private static Intent product(String id, String sort) {
		Intent intent = new Intent();
		intent.putExtra("name", "朝阳广场停车场");
		intent.putExtra("addr", "阳光小区");
		intent.putExtra("price", "200.00");
		intent.putExtra("describe", "说明");
		intent.putExtra("validtime", "2024-01-01 ~ 2024-03-01");
		intent.putExtra("productId", id);
		intent.putExtra("parkImg", System.getProperty("smartpark.server") + "/papp/photos/park1.png");
		intent.putExtra("productSort", sort);
		return intent;
	}

	@Test
	public void productDetailChoosesOneCarTakesTheAddressAndBuys() {
		login("1001", "蓝京A12345", "蓝京B67890");
		// The thread count is taken before the screen opens; an equal count after the photo has
		// loaded shows that no second request queue was started.
		long threads = volleyThreads();
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, product("4", "100005")).setup().get();
		TestSupport.waitUntil(() -> loaded(activity.findViewById(R.id.iv_order_img)));
		// the picture comes through the app's request queue: no new one
		assertEquals(threads, volleyThreads());
		ViewGroup boxes = activity.findViewById(R.id.ly_Checkboxs);
		CheckBox first = boxes.getChildAt(0).findViewById(R.id.checkbox), second = boxes.getChildAt(1).findViewById(R.id.checkbox);
		// The car checkboxes allow a single choice: the first is checked by default and checking
		// the second clears it.
		assertTrue(first.isChecked());
		second.performClick();
		assertFalse(first.isChecked());
		assertTrue(second.isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_order_detail_addr).getVisibility());
		((EditText) activity.findViewById(R.id.tv_order_detail_addr01)).setText("3");
		((EditText) activity.findViewById(R.id.tv_order_detail_addr02)).setText("2");
		((EditText) activity.findViewById(R.id.tv_order_detail_addr03)).setText("501");

		// Buying joins the three address fields into one string: 3, 2 and 501 become 3栋2单元501室.
		activity.findViewById(R.id.btn_order_buy).performClick();
		Bundle extras = started(activity, FeeDetailActivity.class).getExtras();
		// payfor is 1, body is the product id, money is the price and carno is the chosen plate.
		assertEquals("1", extras.getString("payfor"));
		assertEquals("4", extras.getString("body"));
		assertEquals("200.00", extras.getString("money"));
		assertEquals("蓝京B67890", extras.getString("carno"));
		assertEquals("3栋2单元501室", extras.getString("addr"));
		assertTrue(extras.getString("orderid").length() > 0);
		// The product screen closes once the payment screen has started.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void productDetailHidesTheAddressForOtherSortsAndNeedsLoginAndACar() {
		login("1001", "蓝京A12345");
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, product("1", "100001")).setup().get();
		// For sort 100001 the address row is hidden.
		assertFalse(activity.findViewById(R.id.ly_order_detail_addr).isShown());
		activity.findViewById(R.id.btn_order_buy).performClick();
		Bundle extras = started(activity, FeeDetailActivity.class).getExtras();
		// The addr extra then holds the word "null" as text.
		assertEquals("null", extras.getString("addr"));
		assertEquals("蓝京A12345", extras.getString("carno"));

		// Logged out, opening the screen goes straight to login.
		T.currPerson.nLoginStatus = 0;
		activity = Robolectric.buildActivity(OrderDetailActivity.class, product("1", "100001")).setup().get();
		started(activity, LoginActivity.class);

		login("1001");
		// Logged in but with no car, the screen opens the car list and closes itself.
		T.currPerson.Cars.clear();
		activity = Robolectric.buildActivity(OrderDetailActivity.class, product("1", "100001")).setup().get();
		started(activity, CarListActivity.class);
		assertTrue(activity.isFinishing());
	}

	/** Scrolls the list to its end and drags the finger up over the layout, as a user pulls up. */
	private static void pullUp(Activity activity) {
		PullableListView list = activity.findViewById(R.id.content_view);
		PullToRefreshLayout layout = activity.findViewById(R.id.refresh_view);
		// The list is scrolled to its last row, and the footer must show its pull-up hint before a
		// drag can start a load.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> list.canPullUp() && "上拉加载更多".equals(TestSupport.text(activity, R.id.loadstate_tv)));
		long t = SystemClock.uptimeMillis();
		// The finger goes down 20 px above the layout's bottom and moves up 30 px every 10 ms for
		// ten steps, 300 px in all. That is far enough for the footer to switch to its release
		// hint, and lifting there starts the load.
		float x = 10, y = layout.getHeight() - 20;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
		assertEquals("释放立即加载", ((TextView) layout.findViewById(R.id.loadstate_tv)).getText().toString());
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	/** Row i as the list's adapter draws it: its type text, and whether its icon and the car row are the given ones. */
	private static void assertRow(ListView list, int i, String text, int icon, int carRow) {
		// getView with no recycled view draws a fresh row, so the check does not depend on which
		// rows are on screen.
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(text, ((TextView) row.findViewById(R.id.tv_payrecord_describ)).getText().toString());
		ImageView iv = row.findViewById(R.id.iv_pay_type);
		// Drawables from one resource share a ConstantState, so assertSame tells whether the icon
		// came from that resource.
		assertSame(list.getContext().getDrawable(icon).getConstantState(), iv.getDrawable().getConstantState());
		// carRow is a View visibility constant such as VISIBLE or GONE.
		assertEquals(carRow, row.findViewById(R.id.ly_payrecord_carno).getVisibility());
	}

	/** A pull while the server is away ends the wait, adds no row and leaves the page to the next pull. */
	private static void pullUpWithoutServer(Activity activity) {
		ListView list = activity.findViewById(R.id.content_view);
		// The count is taken before the server goes away and compared once the wait has ended.
		int rows = list.getCount();
		TestSupport.serverDown(() -> {
			pullUp(activity);
			return activity;
		}, false);
		assertEquals(rows, list.getCount());
	}

	@Test
	public void paymentRecordsLoadPageByPageOnPullUp() {
		login("1001");
		RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.content_view);
		TestSupport.waitUntil(() -> list.getCount() == 10);
		// The first page holds 10 of the server's 14 payment records.
		assertEquals("当前加载10,总共14条记录", ShadowToast.getTextOfLatestToast());
		// newest first: parking fees by ETC-P, in cash, a product order, a mobile payment, ..., a cashback
		assertRow(list, 0, "出场消费：ETC-P扣款", R.drawable.icon_type1_2, View.VISIBLE);
		assertRow(list, 1, "出场消费：现金扣款", R.drawable.icon_type1_1, View.VISIBLE);
		assertRow(list, 2, "产品订购", R.drawable.icon_type4, View.VISIBLE);
		assertRow(list, 3, "出场消费：移动支付", R.drawable.icon_type1_3, View.VISIBLE);
		// Cashback and top-up rows hide the car row, while fees and product orders show it.
		assertRow(list, 5, "现金返现", R.drawable.icon_type2, View.GONE);

		pullUpWithoutServer(activity);
		// After the failed pull, a second pull loads the remaining 4 records, which brings the
		// list to 14.
		pullUp(activity);
		TestSupport.waitUntil(() -> list.getCount() == 14);
		assertEquals("14条记录，已全部加载完成", ShadowToast.getTextOfLatestToast());
		assertRow(list, 13, "账户充值", R.drawable.icon_type3, View.GONE);

		// the word null as a server may send it (text made at run time): type 1 in cash, no type
		HashMap<String, Object> cash = new HashMap<>(((PayListAdapter) list.getAdapter()).getItem(1));
		// new String makes a separate instance equal to the literal, so the row has to recognise
		// the word by its content.
		cash.put("Item5", new String("null"));
		HashMap<String, Object> none = new HashMap<>(cash);
		none.put("Item6", new String("null"));
		list.setAdapter(new PayListAdapter(activity, new ArrayList<>(List.of(cash, none))));
		// With Item5 set to the word null, the row still reads as a cash fee.
		assertRow(list, 0, "出场消费：现金扣款", R.drawable.icon_type1_1, View.VISIBLE);
		// With Item6 also null, the row has no type text and falls back to the default park icon.
		assertRow(list, 1, "", R.drawable.icon_park_default, View.VISIBLE);
	}

	@Test
	public void parkingRecordsShowServedPhotosThatOpenFullSize() {
		login("1001");
		RecordParkListActivity activity = Robolectric.buildActivity(RecordParkListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.content_view);
		// The third row's in and out photos arrive after the first page, 10 of 13 records, has
		// been drawn.
		TestSupport.waitUntil(() -> list.getChildCount() > 2 && loaded(list.getChildAt(2).findViewById(R.id.image_in))
				&& loaded(list.getChildAt(2).findViewById(R.id.image_out)));
		assertEquals("当前加载10,总共13条记录", ShadowToast.getTextOfLatestToast());
		// the newest session is still open: no out photo
		assertFalse(loaded(list.getChildAt(0).findViewById(R.id.image_out)));
		pullUpWithoutServer(activity);

		// the finger that pulls starts on a photo: lifting it after the pull is no tap
		pullUp(activity);
		// The pull brings in the remaining 3 records, and the lifted finger must not have started
		// any screen.
		TestSupport.waitUntil(() -> list.getCount() == 13);
		assertEquals("13条记录，已全部加载完成", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Tapping a row's in photo opens the full-size viewer with that photo's URL on the test
		// server.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.image_in).performClick();
		Intent intent = started(activity, ShowImageActivity.class);
		assertEquals(System.getProperty("smartpark.server") + "/papp/photos/in.png", intent.getStringExtra("url"));
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		TestSupport.waitUntil(() -> loaded(show.findViewById(R.id.image)));
		long t = SystemClock.uptimeMillis();
		// Any touch-down on the viewer closes it.
		show.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(show.isFinishing());
	}

	@Test
	public void recordsShowTheNoRecordViewForAUserWithoutAny() {
		login("1003"); // no car, so no parking session
		RecordParkListActivity activity = Robolectric.buildActivity(RecordParkListActivity.class).setup().get();
		View none = activity.findViewById(R.id.ly_record_park_nonerecord);
		// The empty view shows only once the server has answered, so it is polled; the list then
		// has no rows.
		TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) activity.findViewById(R.id.content_view)).getCount());
	}
}
