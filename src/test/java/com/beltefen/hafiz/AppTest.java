/*
 * Gives every Robolectric test of the app a fresh start. Before each test, external storage is
 * marked mounted and the Controller and Config singletons are cleared through reflection, so
 * nothing held in them from an earlier start carries over. Tests then lay down page images, launch
 * the manifest's launcher activity, and follow the intents that each screen asks for with
 * nextStarted and open. Meanwhile idle and idleUntil drain the main looper, so posted and
 * background work has run before anything is asserted.
 */
package com.beltefen.hafiz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.beltefen.reader.controller.Config;
import com.beltefen.reader.controller.Controller;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each starts the app from a clean state, with Robolectric as the host
 * (external storage mounted, network up) and the app reached through its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void mountStorageAndRestart() throws Exception {
		// This is set before the restart so every test begins with writable storage; DownloadTest
		// switches it to read-only or unmounted within a single test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		restartApp();
	}

	/** Forgets the process-wide Controller and Config, as a new start of the app does. */
	static void restartApp() throws Exception {
		// Both classes must keep a static field named instance. A rename makes getDeclaredField
		// throw NoSuchFieldException, which fails every test at setup.
		for (Class<?> singleton : new Class<?>[] {Controller.class, Config.class}) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Writes small real page images as iv-app/b6/NNN for the pages from..to. */
	static void layDownPages(int from, int to) throws Exception {
		// One 30x42 grey PNG is encoded once and the same bytes go to every page file; the tests
		// need the files to exist and decode, not to differ.
		Bitmap page = Bitmap.createBitmap(30, 42, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.GRAY);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		page.compress(Bitmap.CompressFormat.PNG, 100, png);
		for (int i = from; i <= to; i++) {
			// %03d pads to three digits, so 7 becomes 007, giving the b6/NNN names that decide
			// whether the book is complete (see StartTest).
			Files.write(Gui.getExternalFilesDir("b6", String.format("%03d", i)).toPath(), png.toByteArray());
		}
	}

	/** Starts the manifest's launcher activity with the given tabIndex extra (or none, when negative). */
	static Activity startApp(int tabIndex) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// With a negative index the extra is left out, and the launcher opens its default tab,
		// which StartTest shows is the content tab.
		if (tabIndex >= 0) {
			launch.putExtra(MainTabActivity.TAB_INDEX, tabIndex);
		}
		return open(launch);
	}

	/** Creates, starts and resumes the activity that the intent names, as the system would. */
	static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name an explicit component; for an implicit intent getComponent is
			// null and this line throws NullPointerException.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs the usual lifecycle to a resumed, visible activity. Window focus is added
			// because some screens react to it, as the random-read animation test shows.
			T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity that any screen of the app asked to start, or null. */
	static Intent nextStarted() {
		// Each call takes the intent off Robolectric's queue, so a second call gives the following
		// intent or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for work done on other threads. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 1200 rounds of 50 ms, about a minute, before the assertion reports
		// a timeout. The looper is idled each round so callbacks posted from worker threads get to
		// run.
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
