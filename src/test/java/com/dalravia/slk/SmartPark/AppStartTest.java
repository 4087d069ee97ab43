/*
 * Robolectric tests that start the app and check what start-up leaves behind. The first test
 * builds MainActivity, waits for the asynchronous park database load, checks that parkinfo.db was
 * copied to external storage, walks the three tabs, and checks that only a second Back finishes
 * the screen. The second test saves a Person, clears the loaded parks and runs
 * Application.onCreate again. It then checks that the parks are reloaded and the saved person is
 * restored. Both tests share static state in T and the ParkInfo singleton, which setUp resets
 * first.
 */
package com.dalravia.slk.SmartPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.dalravia.slk.SmartPark.activity.CenterActivity;
import com.dalravia.slk.SmartPark.activity.MainActivity;
import com.dalravia.slk.SmartPark.activity.NearActivity;
import com.dalravia.slk.SmartPark.activity.PersonActivity;
import com.dalravia.slk.SmartPark.element.ParkInfo;
import com.dalravia.slk.SmartPark.element.Person;
import com.dalravia.util.SaveAndReadObj;
import com.dalravia.util.T;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts, loads the bundled parks, shows the tabs and exits on a double Back. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		// Clears the state that earlier tests left in the shared statics before this test's app
		// starts.
		TestSupport.resetState();
		// set by an earlier test's app; this app's load posts its own message to the paused looper
		T.isLoadedDB = false;
	}

	@Test
	public void startCopiesParksShowsTabsAndExitsOnSecondBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The database load ends after setup() returns, so the test polls the flag before it looks
		// for the copied file.
		TestSupport.waitUntil(() -> T.isLoadedDB);
		// each test has its own external storage
		assertTrue(new File(Environment.getExternalStorageDirectory(), "smartpark/parkinfo.db").exists());

		TabHost tabHost = main.getTabHost();
		// Start-up opens the "park" tab, and that tab hosts CenterActivity.
		assertEquals("park", tabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CenterActivity);
		main.findViewById(R.id.main_tab_near).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof NearActivity);
		main.findViewById(R.id.main_tab_person).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof PersonActivity);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only arms the exit and the screen stays open; the second Back finishes
		// both MainActivity and the embedded tab activity.
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		assertTrue(main.getLocalActivityManager().getCurrentActivity().isFinishing());
	}

	@Test
	public void startLoadsTheParksAndRestoresTheSavedPerson() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.waitUntil(() -> T.isLoadedDB);
		Person saved = new Person();
		saved.strTel = "13800000001";
		saved.nLoginStatus = 1;
		// The person is saved where start-up reads it back, and then the park map and load flag
		// are cleared so the counts below come only from the repeated onCreate.
		new SaveAndReadObj(app).saveObj(saved);
		ParkInfo.getInstance().m_mapPark.clear();
		T.isLoadedDB = false;

		// Running onCreate again on the same Application repeats the start-up load without
		// building a new app.
		app.onCreate();
		TestSupport.waitUntil(() -> T.isLoadedDB);

		// nine rows, one without coordinates is skipped
		assertEquals(8, ParkInfo.getInstance().m_mapPark.size());
		// The store list is filled from the same load and holds the same eight parks as the map.
		assertEquals(8, T.storeslist.size());
		assertEquals("北京", ParkInfo.getInstance().m_mapPark.get("国贸中心停车场").strCity);
		assertEquals(39.921, ParkInfo.getInstance().m_mapPark.get("国贸中心停车场").ptLocation.latitude, 1e-9);
		assertEquals("13800000001", T.currPerson.strTel);
		assertEquals(1, T.currPerson.nLoginStatus);
	}
}
