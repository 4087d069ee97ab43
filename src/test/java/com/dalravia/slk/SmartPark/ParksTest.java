/*
 * Runs the parking-lot screens under Robolectric against park data loaded from the bundled
 * database: the centre screen's picture pager and buttons, the map of nearby parks, the list with
 * its search and filters, the detail screen and the distance helper. The tests share static state
 * in T, such as the loaded-database flag, the device point, the shown list, and the login and mode
 * fields. So each test resets that state first and waits for the load before opening a list.
 * deviceAt sets a fake GPS location, and the map and the distance column measure from it.
 * openList, shown and select wrap the list so a test can compare the shown names as one
 * comma-joined string.
 */
package com.dalravia.slk.SmartPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.allthelucky.common.view.ImageIndicatorView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dalravia.slk.SmartPark.activity.CXTActivity;
import com.dalravia.slk.SmartPark.activity.CenterActivity;
import com.dalravia.slk.SmartPark.activity.FeeActivity;
import com.dalravia.slk.SmartPark.activity.FindActivity;
import com.dalravia.slk.SmartPark.activity.ListActivity;
import com.dalravia.slk.SmartPark.activity.LoginActivity;
import com.dalravia.slk.SmartPark.activity.NearActivity;
import com.dalravia.slk.SmartPark.activity.OrderListActivity;
import com.dalravia.slk.SmartPark.activity.ParkActivity;
import com.dalravia.slk.SmartPark.activity.ParkDetailActivity;
import com.dalravia.slk.SmartPark.element.Park;
import com.dalravia.slk.SmartPark.element.ParkInfo;
import com.dalravia.util.T;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Park centre, near tab (map), park list with filters, park detail. */
@RunWith(RobolectricTestRunner.class)
public class ParksTest {

	@Before
	public void setUp() {
		TestSupport.resetState();
		// wait for this test's own load of the bundled database (the flag outlives tests)
		T.isLoadedDB = false;
	}

	/** Puts the device at a point, as the location service would know it. */
	private static void deviceAt(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Sets the shadow manager's last known GPS location; the near map later centres on this
		// same point and T.m_ptCurr takes it over, as the map test checks.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Opens the park list (after the load) and lets its layout and spinner events run. */
	private static ListActivity openList(Intent intent) {
		// The list is built only after the park load has finished, since its rows come from the
		// loaded parks.
		TestSupport.waitUntil(() -> T.isLoadedDB);
		ListActivity list = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list_store_container);
		// Rows exist only after layout, so the child count is polled before anything looks at
		// them.
		TestSupport.waitUntil(() -> rows.getChildCount() > 0);
		// Idling the main looper runs callbacks posted during setup, such as the spinners' first
		// selection events, so they cannot arrive after a caller's own setSelection and undo it.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static String shown(ListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.list_store_container);
		StringBuilder sb = new StringBuilder();
		// A comma follows every name, so an empty list gives "" and every expected string ends in
		// a comma.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			sb.append(((Park) rows.getAdapter().getItem(i)).strName).append(',');
		return sb.toString();
	}

	private static void select(ListActivity list, int spinnerId, int position, int rowsExpected) {
		((Spinner) list.findViewById(spinnerId)).setSelection(position);
		ListView rows = (ListView) list.findViewById(R.id.list_store_container);
		// The count is polled instead of checked at once, because the filtered rows appear only
		// after the spinner's selection event has been handled.
		TestSupport.waitUntil(() -> rows.getAdapter().getCount() == rowsExpected);
	}

	@Test
	public void centreTurnsPicturesAndOpensScreens() {
		CenterActivity centre = Robolectric.buildActivity(CenterActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(centre);
		ViewPager pager = ((ImageIndicatorView) centre.findViewById(R.id.indicate_view)).getViewPager();
		assertEquals(3, pager.getAdapter().getCount());
		// The pager starts on page 1 of 3 and turns every 3 s: it is still 1 at 2.9 s and 2 at 3.0
		// s. Five seconds later (8 s in all) it shows 0, having wrapped from the last page to the
		// first at 6 s.
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, pager.getCurrentItem());

		int[] buttons = { R.id.btn_park, R.id.btn_find, R.id.btn_order, R.id.btn_cxt, R.id.btn_fee };
		// When logged out, the car-record and fee buttons open the login screen instead of their
		// own screens.
		Class<?>[] loggedOut = { ParkActivity.class, FindActivity.class, OrderListActivity.class,
				LoginActivity.class, LoginActivity.class };
		Class<?>[] loggedIn = { ParkActivity.class, FindActivity.class, OrderListActivity.class,
				CXTActivity.class, FeeActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			centre.findViewById(buttons[i]).performClick();
			// getNextStartedActivity hands out started intents in order, so each click is checked
			// against the intent it produced.
			assertEquals(loggedOut[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
		// The last logged-out click, on the fee button, leaves the login hint as the latest toast.
		assertEquals("请先登录，再查询", ShadowToast.getTextOfLatestToast());
		// Login status 1 is what the centre screen treats as logged in, so every button now opens
		// its own screen.
		T.currPerson.nLoginStatus = 1;
		for (int i = 0; i < buttons.length; i++) {
			centre.findViewById(buttons[i]).performClick();
			assertEquals(loggedIn[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
		// the scan panel: no spot recorded -> record it, recorded -> find the car
		centre.findViewById(R.id.ly_center_scan).performClick();
		assertEquals(ParkActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Mode 1 is the value the spot screen stores once a spot has been recorded.
		T.currMode = 1;
		centre.findViewById(R.id.ly_center_scan).performClick();
		assertEquals(FindActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearMapMarksParksAroundDeviceAndFollowsListNavigation() {
		deviceAt(39.909, 116.397);
		TestSupport.waitUntil(() -> T.isLoadedDB);
		ActivityController<NearActivity> controller = Robolectric.buildActivity(NearActivity.class).setup();
		NearActivity near = controller.get();
		BaiduMap map = ((MapView) near.findViewById(R.id.bmapView)).getMap();
		// All eight bundled parks get a marker.
		assertEquals(8, map.getMarkers().size());
		// The map centres on the device point, and T.m_ptCurr takes the same point.
		assertEquals(39.909, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.397, map.getMapStatus().target.longitude, 1e-9);
		assertEquals(116.397, T.m_ptCurr.longitude, 1e-9);

		near.findViewById(R.id.ib_search).performClick();
		// An empty search field only shows a hint toast.
		assertEquals("请输入停车场名称或地址", ShadowToast.getTextOfLatestToast());
		// No list is started for an empty search.
		assertNull(shadowOf(near).getNextStartedActivity());
		((EditText) near.findViewById(R.id.edit_search)).setText("国贸");
		near.findViewById(R.id.ib_search).performClick();
		Intent search = shadowOf(near).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("国贸", search.getStringExtra("parkname"));
		near.findViewById(R.id.btn_list).performClick();
		Intent all = shadowOf(near).getNextStartedActivity();
		assertEquals(ListActivity.class.getName(), all.getComponent().getClassName());
		// The list button passes no search text, so that list shows every park.
		assertNull(all.getStringExtra("parkname"));

		// the list's navigation button on the 国贸 row, then back to the map
		controller.pause().stop();
		ListActivity list = openList(search);
		ListView rows = (ListView) list.findViewById(R.id.list_store_container);
		// The navigation icon on the first matching row closes the list and sends the map to that
		// park.
		rows.getChildAt(0).findViewById(R.id.iv_list_navi).performClick();
		assertTrue(list.isFinishing());
		// On restart the map keeps its eight markers but centres on the chosen park's point.
		controller.restart().start().resume();
		assertEquals(8, map.getMarkers().size());
		assertEquals(39.921, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(116.458, map.getMapStatus().target.longitude, 1e-9);
		// T.m_isAutoNavi reads 0 again once the map has acted on it.
		assertEquals(0, T.m_isAutoNavi);
	}

	@Test
	public void listShowsSearchMatchesNearestFirst() {
		deviceAt(39.909, 116.397);
		NearActivity near = Robolectric.buildActivity(NearActivity.class).setup().get();
		near.findViewById(R.id.btn_list).performClick();
		ListActivity list = openList(shadowOf(near).getNextStartedActivity());
		// Parks are sorted by distance from the device; the first lies at the device point itself,
		// hence the 0.0 km shown in its row.
		assertEquals("东方广场停车场,机关大院停车场,国贸中心停车场,中关村停车楼,物流园内部停车场,"
				+ "陆家嘴中心停车场,南京东路停车场,园区内部停车场,", shown(list));
		ListView rows = (ListView) list.findViewById(R.id.list_store_container);
		String first = TestSupport.texts(rows.getChildAt(0));
		assertTrue(first, first.contains("东方广场停车场\n东城区东长安街1号\n") && first.contains("0.0 km"));
		// Only parks marked ETC show the ETC image: the first row shows it, the second hides it.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.image_etc).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.image_etc).getVisibility());

		// search text matches the address or the name
		Intent search = new Intent(near, ListActivity.class);
		// putExtra replaces the same key on the one intent, so each list sees only the latest
		// search text. 朝阳区 matches two addresses and 停车楼 matches one name.
		assertEquals("国贸中心停车场,物流园内部停车场,", shown(openList(search.putExtra("parkname", "朝阳区"))));
		assertEquals("中关村停车楼,", shown(openList(search.putExtra("parkname", "停车楼"))));
	}

	@Test
	public void detailShowsTheTappedPark() {
		deviceAt(39.909, 116.397);
		Robolectric.buildActivity(NearActivity.class).setup();
		ListActivity list = openList(new Intent(RuntimeEnvironment.getApplication(), ListActivity.class));
		ListView rows = (ListView) list.findViewById(R.id.list_store_container);
		// Row 2 in distance order is the third park in the order above, and the detail screen must
		// show its fields.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ParkDetailActivity.class.getName(), open.getComponent().getClassName());

		ParkDetailActivity detail = Robolectric.buildActivity(ParkDetailActivity.class, open).setup().get();
		String texts = TestSupport.texts(detail.getWindow().getDecorView());
		// Each value is checked with a newline after it, so it must end a text line instead of
		// only starting a longer text.
		for (String s : new String[] { "国贸中心停车场", "朝阳区建国路87号", "地下停车场", "12元/小时", "3元/小时" })
			assertTrue(texts, texts.contains(s + "\n"));
		detail.findViewById(R.id.iv_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void filtersKeepOpenInternalEtcAndNormalParks() {
		ListActivity list = openList(new Intent(RuntimeEnvironment.getApplication(), ListActivity.class));
		// The eight parks split into 5 open (3 ETC, 2 normal) and 3 internal (1 ETC, 2 normal),
		// which gives all-normal 4. Credit positions 0, 1 and 2 are all, open and internal;
		// car-mark positions 1 and 2 are ETC and normal.
		select(list, R.id.spinner_credit, 1, 5); // 开放停车场
		assertParks("1", null);
		select(list, R.id.spinner_carMark, 1, 3); // + ETC
		assertParks("1", "1");
		select(list, R.id.spinner_credit, 2, 1); // 内部停车场 + ETC
		assertParks("0", "1");
		select(list, R.id.spinner_carMark, 2, 2); // 内部 + 普通
		assertParks("0", "0");
		select(list, R.id.spinner_credit, 0, 4); // 全部 + 普通
		assertParks(null, "0");
		// the filter state is static: a new list starts again from all parks
		assertEquals(8, ((ListView) openList(list.getIntent()).findViewById(R.id.list_store_container))
				.getAdapter().getCount());
	}

	private static void assertParks(String open, String etc) {
		for (Park p : T.listOnShow) {
			// A null argument leaves that field unchecked; otherwise every shown park must carry
			// exactly that strSFKF or isETC value, and its name is the failure message.
			assertTrue(p.strName, open == null || open.equals(p.strSFKF));
			assertTrue(p.strName, etc == null || etc.equals(p.isETC));
		}
	}

	@Test
	public void listShowsTheTwentyNearestInOrder() {
		TestSupport.waitUntil(() -> T.isLoadedDB);
		Map<String, Park> parks = ParkInfo.getInstance().m_mapPark;
		// The shared park map is emptied and refilled with made-up parks. The finally block
		// empties it again, and the next test's setUp clears the load flag so that test waits for
		// a fresh load.
		parks.clear();
		try {
			// P24 down to P0 lie 0.01° of latitude apart north of the device point at P0, so
			// distance order is numeric order, whereas a name sort would put P10 before P2.
			for (int i = 24; i >= 0; i--) {
				Park p = new Park();
				p.strName = "P" + i;
				p.strAddr = "";
				p.ptLocation = new LatLng(30 + i * 0.01, 120);
				parks.put(p.strName, p);
			}
			T.m_ptCurr = new LatLng(30, 120);
			ListActivity list = openList(new Intent(RuntimeEnvironment.getApplication(), ListActivity.class));
			// Only the 20 nearest parks are shown.
			assertEquals("P0,P1,P2,P3,P4,P5,P6,P7,P8,P9,P10,P11,P12,P13,P14,P15,P16,P17,P18,P19,", shown(list));
			// T.storeslist still holds all 25 parks.
			assertEquals(25, T.storeslist.size());
		} finally {
			parks.clear();
		}
	}

	@Test
	public void distanceIsMeasuredFromTheDevicePoint() {
		T.m_ptCurr = new LatLng(39.90, 116.40);
		// 0.01° of latitude is about 1.113 km, which shows that GetDistance returns kilometres
		// from T.m_ptCurr; the same point gives 0.
		assertEquals(1.113, T.GetDistance(new LatLng(39.91, 116.40)), 0.002);
		assertEquals(0, T.GetDistance(new LatLng(39.90, 116.40)), 1e-6);
	}
}
