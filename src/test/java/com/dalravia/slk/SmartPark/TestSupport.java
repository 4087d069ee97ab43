/*
 * Helpers for the Robolectric tests and StartApp. startServer must run before a screen sends a
 * request, because the property it sets carries the server address. waitUntil drives the main
 * looper so that delayed posts and background replies run, and serverDown and waitToast build on
 * it.
 */
package com.dalravia.slk.SmartPark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.dalravia.slk.SmartPark.element.Person;
import com.dalravia.util.T;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import parkingservice.ParkingServer;

/** Shared by the tests and the start command: the server replacement, waiting, reading screens. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the server replacement on a free port of 127.0.0.1 and points the app at it. */
	public static void startServer() {
		// Stopping first means each call begins from a stopped server.
		ParkingServer.stop();
		System.setProperty("smartpark.server", ParkingServer.start(0));
	}

	/** Clears the app's shared state that outlives one test in the same sandbox. */
	public static void resetState() {
		T.currPerson = new Person();
		T.currCar = new com.dalravia.slk.SmartPark.element.Car();
		T.currMode = 0;
		T.m_isAutoNavi = 0;
		T.m_ptGoto = null;
		T.m_ptCurr = null;
	}

	/** Runs the main looper (and its delayed posts) until the condition holds: background threads answer meanwhile. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// idleFor moves the looper clock 20 ms and runs what falls due, so postDelayed work
			// fires without waiting in real time; the short sleep gives background threads real
			// time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * With the server replacement stopped the action's request fails: the screen's wait dialog
	 * (dlg_wait) closes and, where told, the no-response toast shows. The server then starts again.
	 */
	public static void serverDown(Supplier<Activity> action, boolean told) {
		// action.get() runs only after the stop and the toast reset, so its request meets no
		// server and an older toast cannot satisfy the wait.
		ParkingServer.stop();
		ShadowToast.reset();
		Dialog wait = ReflectionHelpers.getField(action.get(), "dlg_wait");
		// With told false, the closed dialog alone is enough; with told true, the latest toast
		// must also match the no-response text exactly.
		waitUntil(() -> !wait.isShowing() && (!told || "服务器暂时无响应，请稍候再试".equals(ShadowToast.getTextOfLatestToast())));
		startServer();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity the screen started, which must be the given one. */
	public static Intent started(Activity activity, Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue, so each call checks the next
		// start; with none pending it gives null and getComponent throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The texts of the visible TextViews (buttons too) under a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view skips its whole subtree, so its visible children are never read.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
