/*
 * Runs the app once to look at it rather than to assert. start points external storage at a kept
 * directory and launches the launcher. show follows each screen that finishes and hands on until
 * one stays, then prints it through print and draws its decor view to a PNG. print walks the view
 * tree depth-first, naming lists, texts and views with app resource ids.
 */
package com.beltefen.hafiz;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, outside the test run: mvn test -Dtest=StartApp [-Dhafiz.remote=URL]
 * Robolectric is the Android host, doing only the host's part: external storage (target/sdcard,
 * kept between starts) mounted, network up. It launches the manifest's launcher activity, prints
 * the screen and saves a screenshot in target/. On the download screen, when hafiz.remote points
 * at a content server, it taps the download button and Yes, as a user would, and shows the screen
 * the download ends on.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		sdcard.mkdirs();
		// This is set after the @Before restart. Pages left in the directory by an earlier run let
		// the app open the tabs directly instead of the download screen.
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());

		Activity screen = show(startApp(-1), "start");
		if (screen instanceof DownloadActivity && System.getProperty("hafiz.remote") != null) {
			screen.findViewById(R.id.act_download_but).performClick();
			idle();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Dialog: " + shadowOf(ask).getMessage() + " -> Yes");
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			show(open(nextStarted()), "after-download");
		}
	}

	/** Prints the screen that shows, following the screens that hand on to another, and saves its screenshot. */
	private Activity show(Activity activity, String name) throws Exception {
		// Each finishing screen must have started another, whose intent open then takes from the
		// queue.
		while (activity.isFinishing()) {
			activity = open(nextStarted());
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		if (activity instanceof ActivityGroup) {
			System.out.println("Tab: " + ((ActivityGroup) activity).getCurrentActivity().getClass().getSimpleName());
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view has a size only because open made the activity visible; createBitmap
		// rejects a zero width or height.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		return activity;
	}

	private void print(View view) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A list is summed up by its row count, and its child rows are not walked.
		if (view instanceof ListView) {
			System.out.println("  list of " + ((ListView) view).getCount() + " rows");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		} else if (view.getId() >>> 24 == 0x7f) {
			String name = view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
			System.out.println("  " + name + (view instanceof ViewGroup ? " of " + ((ViewGroup) view).getChildCount() + " views" : ""));
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
