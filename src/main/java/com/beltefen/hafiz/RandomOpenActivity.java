package com.beltefen.hafiz;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

/**
 * Plays the book-opening animation, then opens the page reader and closes itself.
 */
public class RandomOpenActivity extends Gui {

	AnimationDrawable frameAnimation;
	// Set once the page is on its way, so focus that comes back during the wait opens it only once.
	private boolean opening;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (checkBook()) {
			initGui(R.layout.act_random_read_anim);
		} else {
			gotoDownloadActivity();
		}
	}

	@Override
	public void initGui(int res) {
		super.initGui(res);

		ImageView img = (ImageView) findViewById(R.id.act_open_rand_img);
		img.setImageResource(R.drawable.random_openbook_anim);
		frameAnimation = (AnimationDrawable) img.getDrawable();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// A frame animation cannot start before its window has focus, so it starts here rather
			// than in initGui.
			frameAnimation.start();
			if (opening) {
				return;
			}
			opening = true;
			// let the animation play, then open the page
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// This runs off the UI thread, so the 3000 ms wait does not freeze the
						// animation.
						Thread.sleep(3000);
					} catch (InterruptedException e) {

					}
					vib();
					gotoPageReaderActivity();
					finish();
				}
			}).start();
		} else {
			frameAnimation.stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items and skips the inherited menu setup.
		return true;
	}
}
