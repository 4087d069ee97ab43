/*
 * Starts a ParkingServer first, so its address is in the smartpark.server property before
 * MainActivity is built under Robolectric. It then pumps the main looper until T.isLoadedDB is
 * true, draws the window's decor view into a PNG, and prints the park count and every visible
 * text.
 */
package com.dalravia.slk.SmartPark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalravia.slk.SmartPark.activity.MainActivity;
import com.dalravia.util.T;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the server replacement, then the app (VolleyApplication and
 * the launcher MainActivity) under Robolectric, writes target/start-screen.png and prints the texts
 * of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		System.out.println("Parking service replacement at " + System.getProperty("smartpark.server"));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// waitUntil fails the run after 15 seconds if the flag never turns true.
		TestSupport.waitUntil(() -> T.isLoadedDB);

		View decor = main.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on setup() having measured
		// and laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Screen " + main.getLocalClassName() + " written to " + png.getAbsolutePath());
		System.out.println("Parks loaded: " + T.storeslist.size());
		System.out.println("Texts shown:\n" + TestSupport.texts(decor));
	}
}
