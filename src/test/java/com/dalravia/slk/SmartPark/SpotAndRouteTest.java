/*
 * Runs the parking-spot and car-finding screens, the QR scanner and the indoor routing library
 * under Robolectric. The scanner decodes a PNG that writeQr puts at CaptureActivity.FRAME. scan
 * clicks a screen's scan button, runs the started scanner on that picture and feeds its result
 * back, so screens get scanned text as they would from a camera. Route tests go through NaviAlgo
 * and DaoForCopyedDB over inpos.db, which DBCopyManager copies from the app's assets into the
 * app's database folder and caches by name. The copied file, the cached handles, the NaviAlgo
 * instance and the scanner picture all outlive a test, so setUp clears each of them first.
 */
package com.dalravia.slk.SmartPark;

import static com.dalravia.slk.SmartPark.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.dalravia.slk.SmartPark.activity.FindActivity;
import com.dalravia.slk.SmartPark.activity.FindNaviActivity;
import com.dalravia.slk.SmartPark.activity.FindNaviView;
import com.dalravia.slk.SmartPark.activity.ParkActivity;
import com.dalravia.util.CovertBD9;
import com.dalravia.util.SaveAndReadObj;
import com.dalravia.util.T;
import com.garvono.model.DPoint;
import com.garvono.model.Line;
import com.garvono.model.Navi_Node;
import com.garvono.service.DBCopyManager;
import com.garvono.service.DaoForCopyedDB;
import com.garvono.service.NaviAlgo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The scanner, recording the spot, finding the car, the indoor route and its library. */
@RunWith(RobolectricTestRunner.class)
public class SpotAndRouteTest {
	/**
	 * This is where DBCopyManager puts its copy of the bundled inpos.db; setUp deletes it and the
	 * copy test watches it.
	 */
	private static final File DB = new File("/data/data/com.dalravia.slk.SmartPark/databases/inpos.db");

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetState();
		app = RuntimeEnvironment.getApplication();
		// no stale copy, cached handle or cached routing instance from an earlier test
		DBCopyManager.closeAllDatabase();
		DB.delete();
		// The NaviAlgo instance is dropped through its private static field, so the next
		// getDBService builds one over a fresh copy. Without this, a later test would get an
		// instance built over an older copy, such as the one whose edges the route test rewrites.
		Field cached = NaviAlgo.class.getDeclaredField("mNaviAlgo");
		cached.setAccessible(true);
		cached.set(null, null);
		// Without this picture the scanner cancels, so a code written by an earlier test cannot be
		// read again.
		CaptureActivity.FRAME.delete();
	}

	private static void writeQr(String text) throws Exception {
		// UTF-8 is set because the codes carry Chinese park names.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		// The folder may not exist yet on the first write.
		CaptureActivity.FRAME.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(CaptureActivity.FRAME)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String code(String key, String posid, String location) {
		// Builds the JSON that the spot and find screens read: key and posid as given, park P1
		// with its name, and a location text for display. The screens compare the key, and a code
		// with another key is refused.
		return "{\"key\":\"" + key + "\",\"posid\":\"" + posid + "\",\"parkingId\":\"P1\","
				+ "\"parkingName\":\"国贸中心停车场\",\"location\":\"" + location + "\"}";
	}

	/** Clicks the screen's scan button, runs the scanner it starts on a picture of text and hands its answer back. */
	private static void scan(Activity screen, String text) throws Exception {
		writeQr(text);
		screen.findViewById(R.id.iv_scan).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The click must have started the scanner.
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
		// The scanner's result code and intent are delivered back through receiveResult, as
		// onActivityResult would get them.
		shadowOf(screen).receiveResult(started, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
	}


	private static List<String> ids(List<Navi_Node> nodes) {
		List<String> ids = new ArrayList<String>();
		for (Navi_Node n : nodes)
			ids.add(n.NodeID);
		return ids;
	}

	private NaviAlgo navi() {
		// 0001 is the bundled scene.
		return NaviAlgo.getDBService(app, "0001");
	}

	@Test
	public void scannerDecodesThePictureOrCancels() throws Exception {
		CaptureActivity none = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// With no picture on file the scanner cancels.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

		writeQr("P1-202");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// A decoded picture gives RESULT_OK with the text in the result extra.
		assertEquals("P1-202", shadowOf(capture).getResultIntent().getStringExtra("result"));
		// The scanner finishes after decoding.
		assertTrue(capture.isFinishing());
	}

	@Test
	public void recordSpotByScanSavesModeOneAndThePerson() throws Exception {
		ParkActivity park = Robolectric.buildActivity(ParkActivity.class).setup().get();
		scan(park, code("esp!njits", "202", "B2-202"));
		// A good code fills in the park name and the location text.
		assertEquals("国贸中心停车场", text(park, R.id.et_park_parkname));
		assertEquals("B2-202", text(park, R.id.et_park_position));
		// a code that is no parking code is refused, also right after a good one
		scan(park, "P1-202");
		// A plain text that is not JSON is refused, and the earlier good scan stays in place,
		// since OK still records 202.
		assertEquals("请扫描正确二维码获取信息", ShadowToast.getTextOfLatestToast());

		park.findViewById(R.id.iv_btnOK).performClick();
		// OK records mode 1 and the scanned posid and park id in T.currCar, persists the same
		// through SaveAndReadObj, then closes the screen.
		assertEquals(1, T.currMode);
		assertEquals("202", T.currCar.strPosID);
		assertEquals("P1", T.currCar.strParkID);
		assertEquals("202", new SaveAndReadObj(app).readObj().strPosID);
		assertEquals(1, new SaveAndReadObj(app).readObj().nParkMode);
		assertTrue(park.isFinishing());
	}

	@Test
	public void recordSpotRejectsForeignCodesAndOkWithoutPositionSetsModeZero() throws Exception {
		// The mode starts at 1 to show that OK resets it.
		T.currMode = 1;
		ParkActivity park = Robolectric.buildActivity(ParkActivity.class).setup().get();
		scan(park, code("other", "202", "B2-202"));
		// A code with another key is refused, and the position stays empty.
		assertEquals("请扫描正确二维码获取信息", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(park, R.id.et_park_position));

		park.findViewById(R.id.iv_btnOK).performClick();
		// OK with no position sets mode 0 and saves nothing, so readObj gives null.
		assertEquals(0, T.currMode);
		assertNull(new SaveAndReadObj(app).readObj());

		// the screen recreated (turned) after a scan shows no position it no longer holds, and OK records none
		ActivityController<ParkActivity> turned = Robolectric.buildActivity(ParkActivity.class).setup();
		scan(turned.get(), code("esp!njits", "202", "B2-202"));
		park = turned.recreate().get();
		assertEquals("", text(park, R.id.et_park_position));
		park.findViewById(R.id.iv_btnOK).performClick();
		assertEquals(0, T.currMode);
		assertNull(new SaveAndReadObj(app).readObj());
	}

	private FindActivity findScreenWithCarAt202() {
		// The person's park, position and mode 1 are set before the screen is built, because the
		// find screen reads them when it starts.
		T.currPerson.strParkID = "P1";
		T.currPerson.strPosID = "202";
		T.currPerson.strPosDescrib = "B2-202";
		T.currPerson.nParkMode = 1;
		return Robolectric.buildActivity(FindActivity.class).setup().get();
	}

	@Test
	public void findCarScansCurrentPositionAndOpensTheRoute() throws Exception {
		FindActivity find = findScreenWithCarAt202();
		assertEquals("B2-202", text(find, R.id.tv_find_position));
		scan(find, code("esp!njits", "101", "B1-101"));
		// Scanning where the person stands shows that place's location text.
		assertEquals("B1-101", text(find, R.id.et_find_curr_position));

		find.findViewById(R.id.iv_navi).performClick();
		Intent navi = shadowOf(find).getNextStartedActivity();
		assertEquals(FindNaviActivity.class.getName(), navi.getComponent().getClassName());
		// The route runs from the scanned posid to the car's posid.
		assertEquals("101", navi.getStringExtra("startNode"));
		assertEquals("202", navi.getStringExtra("endNode"));
	}

	@Test
	public void findCarRefusesWithoutSpotWithoutScanAndWhenAlreadyThere() throws Exception {
		FindActivity noSpot = Robolectric.buildActivity(FindActivity.class).setup().get();
		noSpot.findViewById(R.id.iv_navi).performClick();
		// With no recorded spot the screen refuses to navigate.
		assertEquals("未记录停车位置，无法寻车", ShadowToast.getTextOfLatestToast());

		FindActivity find = findScreenWithCarAt202();
		find.findViewById(R.id.iv_navi).performClick();
		// With a spot but no scan, it asks for a scan first.
		assertEquals("请先扫描离您最近的二维码，然后开始寻车", ShadowToast.getTextOfLatestToast());

		scan(find, code("esp!njits", "202", "B2-202"));
		find.findViewById(R.id.iv_navi).performClick();
		// Scanning the car's own posid makes start equal end, so the screen only tells the person
		// they are there.
		assertEquals("您就在爱车附近，无需导航", ShadowToast.getTextOfLatestToast());
		// No route screen is started in that case.
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void indoorRouteIsSetOnTheViewAndDrawnOverThePicture() throws Exception {
		Intent intent = new Intent(app, FindNaviActivity.class).putExtra("startNode", "101").putExtra("endNode", "202");
		FindNaviActivity screen = Robolectric.buildActivity(FindNaviActivity.class, intent).setup().get();
		FindNaviView view = screen.findViewById(R.id.image);
		// from the car back to the person, as pixels of the park picture
		List<Point> expected = new ArrayList<Point>();
		// Point 202 at (700, 500) comes first and 101 at (100, 100) last: the seven nodes of the
		// 101 to 202 route found in the route test, in reverse.
		int[][] px = { { 700, 500 }, { 460, 500 }, { 340, 500 }, { 340, 300 }, { 260, 260 }, { 180, 180 }, { 100, 100 } };
		for (int[] p : px)
			expected.add(new Point(p[0], p[1]));
		assertEquals(expected, routePoints(view));
		// every bundled edge is open both ways: a person at 206 with the car at 107
		intent.putExtra("startNode", "206").putExtra("endNode", "107");
		List<Point> back = routePoints(Robolectric.buildActivity(FindNaviActivity.class, intent).setup().get().findViewById(R.id.image));
		// From 206 back to 107 the route has eight nodes.
		assertEquals(8, back.size());

		// The view has been laid out, so it can be drawn into a bitmap of its own size.
		assertTrue(view.getWidth() > 0);
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// the dashed route along B2's bottom aisle (picture y 500, x 480..680)
		float scale = view.getScale();
		// A picture pixel's screen position is its coordinate times the scale, plus the picture's
		// top-left corner. That corner is taken as the image centre minus 400 and 300, both
		// scaled.
		float left = view.getImageX() - 400 * scale, top = view.getImageY() - 300 * scale;
		int y = (int) (500 * scale + top), routePixels = 0;
		// Along picture row 500 from x 480 to 680, more than ten pixels must have the route
		// colour; the dashes leave gaps, so not every pixel does.
		for (int x = (int) (480 * scale + left); x < (int) (680 * scale + left); x++)
			if (shot.getPixel(x, y) == Color.rgb(7, 147, 211))
				routePixels++;
		assertTrue(routePixels > 10);
		// A point off the route, at picture (600, 400), must not have the route colour.
		assertNotEquals(Color.rgb(7, 147, 211), shot.getPixel((int) (600 * scale + left), (int) (400 * scale + top)));

		// leaving the screen cancels its repaint timer
		FindNaviActivity gone = Robolectric.buildActivity(FindNaviActivity.class, intent).setup().destroy().get();
		Field timer = FindNaviActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(gone)).schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@SuppressWarnings("unchecked")
	private static List<Point> routePoints(Object view) throws Exception {
		// The field is looked up on the object's runtime class and read through reflection.
		Field f = view.getClass().getDeclaredField("m_ptArray");
		f.setAccessible(true);
		return (List<Point>) f.get(view);
	}

	@Test
	public void routeIsShortestByLengthFollowsOneWayEdgesOrIsNone() throws Exception {
		// one-way edges 104->105 and 206->205 on this test's own copy
		SQLiteDatabase db = DBCopyManager.getDatabase(app, "inpos.db", app.getAssets().open("inpos.db"));
		// These writes go to the copy that DBCopyManager caches under inpos.db, which the routing
		// then reads.
		db.execSQL("update Navi_Edge set Direction = ? where EdgeID = ?", new Object[] { 1, 8 });
		db.execSQL("update Navi_Edge set Direction = ? where EdgeID = ?", new Object[] { 2, 17 });
		NaviAlgo navi = navi();
		assertTrue(navi.isEnable());
		Line line = navi.getLine(101, 202);
		// The route from 101 to 202 runs over six edges from B1 to B2, 875.6 in total.
		assertEquals(List.of("101", "107", "108", "103", "106", "201", "202"), ids(line.route));
		assertEquals(875.6, line.distance, 1e-3);
		// three hops of 315.6 beat two hops of 440
		line = navi.getLine(101, 103);
		assertEquals(List.of("101", "107", "108", "103"), ids(line.route));
		assertEquals(315.6, line.distance, 1e-3);
		// The one-way edge is open forward, so 104 to 105 is a single hop.
		assertEquals(List.of("104", "105"), ids(navi.getLine(104, 105).route));
		line = navi.getLine(105, 104);
		// Backward the edge is closed, so 105 to 104 detours through 106 and 103, 680 in all.
		assertEquals(List.of("105", "106", "103", "104"), ids(line.route));
		assertEquals(680, line.distance, 1e-3);
		// getLine gives null when no route exists, as here to 206.
		assertNull(navi.getLine(101, 206));
	}

	@Test
	public void lineInfoSplitsByFloorStairAndSharpTurns() throws Exception {
		NaviAlgo navi = navi();
		Line info = navi.getLineInfo(navi.getLine(101, 202));
		// getLineInfo splits the route into one sub-line per floor, B1 then B2.
		assertEquals(2, info.subLine.size());
		Line b1 = info.subLine.get(0);
		assertEquals("B1", b1.floorNo);
		assertEquals(2, b1.subLine.size());
		// On B1 the walk and the stair from 106 to 201 are separate sub-lines.
		Line walk = b1.subLine.get(0), stair = b1.subLine.get(1);
		assertEquals(List.of("101", "107", "108", "103", "106"), ids(walk.route));
		// degrees[k] is the turn at route node k+1: index 1 is 108 at -18° and index 2 is 103 at
		// 63°.
		assertEquals(-18, walk.degrees[1], 0.5);
		assertEquals(63, walk.degrees[2], 0.5);
		// only the 63° turn at 103 splits: -18° at 108 does not
		assertEquals(2, walk.subLine.size());
		assertEquals(List.of("101", "107", "108"), ids(walk.subLine.get(0).route));
		// The part before the split takes the turn's side, 1 for the positive 63° turn, and the
		// last part has 0 because no turn follows it.
		assertEquals(1, walk.subLine.get(0).nextDirect);
		assertEquals(0, walk.subLine.get(1).nextDirect);
		assertEquals("楼梯", stair.floorNo);
		// The stair sub-line is marked 楼梯 as its floor and 下楼 as its type for the way from B1 down
		// to B2.
		assertEquals("下楼", stair.stairType);
		assertEquals(List.of("106", "201"), ids(stair.route));
		Line b2 = info.subLine.get(1);
		assertEquals("B2", b2.floorNo);
		assertEquals(List.of("201", "202"), ids(b2.route));

		// a left turn of 135° at 101
		Line left = navi.getLineInfo(navi.getLine(107, 104)).subLine.get(0);
		assertEquals(-135, left.degrees[0], 0.5);
		// A negative turn gives nextDirect -1.
		assertEquals(-1, left.subLine.get(0).nextDirect);
	}

	@Test
	public void naviAlgoFindsNearestNodesPointsAndBeacons() throws Exception {
		NaviAlgo navi = navi();
		// getDBService returns the cached instance, also for a null scene.
		assertSame(navi, NaviAlgo.getDBService(app, "0001"));
		assertSame(navi, NaviAlgo.getDBService(app, null));
		// getCurrentNode picks the nearest node, 103 for (330, 290).
		assertEquals("103", navi.getCurrentNode(new DPoint().setPostion(330, 290, 0)).NodeID);
		// The T form returns the nearest node's point and id as text: (470, 490) on floor -3 maps
		// to 201 at (460, 500).
		assertEquals("DPoint [460.0,500.0,-3.0]:nodeId 201", navi.getCurrentNodeT(new DPoint().setPostion(470, 490, -3)));
		// nearest node 102, then the nearest point on its edges
		DPoint p = navi.getMinDistancePointByNode(new DPoint().setPostion(300, 110, 0));
		// Projecting (300, 110) onto 102's edges gives (300, 100), and the result carries 102 as
		// nodeId.
		assertEquals(102, p.nodeId);
		assertEquals(300, p.x, 1e-9);
		assertEquals(100, p.y, 1e-9);
		// A beacon name maps to its node, and an empty name finds none.
		assertEquals("202", navi.getIBeaconNode("BT-0202").NodeID);
		assertNull(navi.getIBeaconNode(""));
	}

	@Test
	public void daoAddsUpdatesQueriesPagesCountsDeletesAndCloses() throws Exception {
		SQLiteDatabase db = DBCopyManager.getDatabase(app, "inpos.db", app.getAssets().open("inpos.db"));
		DaoForCopyedDB dao = new DaoForCopyedDB(db, Navi_Node.class, "Navi_Node");
		// The bundled scene has 14 nodes: 101 to 108 on B1 and 201 to 206 on B2.
		assertEquals(14, dao.getCount(new String[] { "SceneNo" }, new String[] { "0001" }));
		// Descending NodeID order puts 108 first on B1.
		assertEquals("108", dao.<Navi_Node>query(new String[] { "FloorNo" }, new String[] { "B1" }, "NodeID DESC").get(0).NodeID);
		List<Navi_Node> page = dao.pageQuery(new String[] { "SceneNo" }, new String[] { "0001" }, "NodeID", 2, 5);
		// Pages count from 1, so page 2 of size 5 in NodeID order skips 101 to 105.
		assertEquals(List.of("106", "107", "108", "201", "202"), ids(page));
		page = dao.pageQuery("FloorNo = 'B2'", "NodeID", 2, 4);
		// The WHERE-text form works the same way: B2 holds 201 to 206, so page 2 of size 4 is the
		// last two.
		assertEquals(List.of("205", "206"), ids(page));

		ArrayList<Navi_Node> added = new ArrayList<Navi_Node>();
		for (String id : new String[] { "301", "302" }) {
			Navi_Node n = new Navi_Node();
			n.SceneNo = "0001";
			n.FloorNo = "B3";
			n.NodeID = id;
			n.NodeTypeID = "1";
			n.Pos = "1,1,-6";
			added.add(n);
		}
		dao.addOne(added.get(0));
		dao.AddList(new ArrayList<Navi_Node>(added.subList(1, 2)));
		// One node added by addOne and one by AddList give two on B3.
		assertEquals(2, dao.getCount(new String[] { "FloorNo" }, new String[] { "B3" }));
		added.get(0).Pos = "9,9,-6";
		// update matches on NodeID and returns true once it has changed a row; queryOne then reads
		// the new Pos.
		assertTrue(dao.update(added.get(0), new String[] { "NodeID" }, new String[] { "301" }));
		assertEquals("9,9,-6", dao.<Navi_Node>queryOne(new String[] { "NodeID" }, new String[] { "301" }, null).Pos);
		assertTrue(dao.delete(new String[] { "FloorNo" }, new String[] { "B3" }));
		// delete returns true when rows were removed and false when none matched.
		assertFalse(dao.delete(new String[] { "FloorNo" }, new String[] { "B3" }));
		// Null columns and values count every row, back to 14.
		assertEquals(14, dao.getCount(null, null));
		dao.close();
		// close closes the database handle the DAO was given.
		assertFalse(db.isOpen());
	}

	@Test
	public void dbCopyManagerCopiesOnceCachesReopensAndCloses() throws Exception {
		// With no copy on file and no stream, nothing is opened.
		assertNull(DBCopyManager.getDatabase(app, "inpos.db"));
		// a copy that fails partway leaves no file, so the next call copies afresh
		InputStream failing = new FilterInputStream(app.getAssets().open("inpos.db")) {
			@Override
			public int read(byte[] b) throws IOException {
				// The stream fails on a read once the file already holds bytes, so the copy breaks
				// partway.
				if (DB.length() > 0)
					throw new IOException("storage failed");
				return super.read(b);
			}
		};
		assertNull(DBCopyManager.getDatabase(app, "inpos.db", failing));
		// The failed copy returns null and leaves no partial file behind.
		assertFalse(DB.exists());
		SQLiteDatabase db = DBCopyManager.getDatabase(app, "inpos.db", app.getAssets().open("inpos.db"));
		assertTrue(DB.exists());
		// A later call with a null stream returns the cached handle.
		assertSame(db, DBCopyManager.getDatabase(app, "inpos.db", null));
		assertTrue(DBCopyManager.closeDatabase("inpos.db"));
		assertFalse(db.isOpen());
		// closeDatabase returns true for an open cached handle and false once it is gone.
		assertFalse(DBCopyManager.closeDatabase("inpos.db"));

		// the file stays: both forms reopen it without a stream
		SQLiteDatabase again = DBCopyManager.getDatabase(app, "inpos.db", null);
		assertTrue(again.isOpen());
		SQLiteDatabase raw = DBCopyManager.getDatabase(app, "inpos.db");
		// The two-argument form also caches the handle it opens in DBMap.
		assertSame(raw, DBCopyManager.DBMap.get("inpos.db"));
		DBCopyManager.closeAllDatabase();
		assertFalse(raw.isOpen());
		// closeAllDatabase closes every cached handle and empties the map.
		assertTrue(DBCopyManager.DBMap.isEmpty());
	}

	@Test
	public void bdCoordinatesRoundTrip() {
		LatLng gcj = new LatLng(39.921, 116.461);
		LatLng bd = CovertBD9.bd_encrypt(gcj);
		// Near this point, encoding shifts latitude by about 0.006 and longitude by about 0.0065.
		assertEquals(0.006, bd.latitude - gcj.latitude, 0.002);
		assertEquals(0.0065, bd.longitude - gcj.longitude, 0.002);
		LatLng back = CovertBD9.bd_decrypt(bd);
		// Decoding the encoded point comes back within 1e-5 degrees.
		assertEquals(gcj.latitude, back.latitude, 1e-5);
		assertEquals(gcj.longitude, back.longitude, 1e-5);
	}
}
