/*
 * Shows one page of the controller's current book as a bitmap and lets the user turn pages with
 * the side buttons or a horizontal fling. Each turn moves the controller's current page, then
 * finishes this activity and starts a new reader, so initGui always draws whatever page the
 * controller holds at creation. A long press opens the options menu, whose bookmark entry toggles
 * the current page. When checkBook fails or the page bitmap is null, control goes to the download
 * activity.
 */
package com.beltefen.hafiz;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltefen.reader.controller.Page;

public class PageReaderActivity extends Gui implements GestureDetector.OnGestureListener {

	/**
	 * A fling must travel more than 120 pixels along an axis and move faster than 200 pixels per
	 * second along it to count as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/** Detects the touch gestures that the user is performing */
	private GestureDetector gestureScanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkBook()) {
			initGui(R.layout.act_reader);
		} else {
			gotoDownloadActivity();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		this.getMenuInflater().inflate(R.menu.reader_page_menu, menu);

		MenuItem item = menu.findItem(R.id.switchBookmarkMenuItem);
		updateBookmarkMenuItem(item);

		return true;
	}

	@Override
	protected void readRandomly() {
		// Closes this reader before the superclass starts random reading.
		finish();

		super.readRandomly();
	}

	public void updateBookmarkMenuItem(MenuItem item) {

		// The icon and title show the action the item will take, based on whether the current page
		// is bookmarked now.
		if (this.getController().isBookmarked(
				this.getController().getCurrentPage())) {
			item.setIcon(R.drawable.remove_bookmark);
			item.setTitle("Remove bookmark");
		} else {
			item.setIcon(R.drawable.add_bookmark);
			item.setTitle("Add    bookmark");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.switchBookmarkMenuItem:
			// Toggles first, then refreshes the item so it matches the new bookmark state.
			switchBookmark();
			updateBookmarkMenuItem(item);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void switchBookmark() {
		this.getController().switchBookmark(
				this.getController().getCurrentPage());
	}

	@Override
	public void initGui(int res) {
		super.initGui(res);

		// Must exist before setPageSource runs, because the scroll view's touch listener forwards
		// every event to this detector.
		this.gestureScanner = new GestureDetector(this);

		// The right button appears only when the book has a next page, and its click turns forward
		// through handleLeft.
		final ImageButton rightBut = (ImageButton) findViewById(R.id.act_reader_right_but);
		rightBut.setVisibility(this.getController().getCurrentBook()
				.hasNextPage(this.getController().getCurrentPage()) ? ImageButton.VISIBLE
				: ImageButton.INVISIBLE);

		rightBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				handleLeft();

			}
		});

		// The left button appears only when a previous page exists, and its click turns backward
		// through handleRight.
		final ImageButton leftBut = (ImageButton) findViewById(R.id.act_reader_left_but);
		leftBut.setVisibility(this.getController().getCurrentBook()
				.hasPreviousPage(this.getController().getCurrentPage()) ? ImageButton.VISIBLE
				: ImageButton.INVISIBLE);

		leftBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				handleRight();
			}
		});

		final Page currentPage = this.getController().getCurrentPage();

		if (currentPage != null) {
			setPageSource(currentPage);
		} else {
			showError("Couldn't find page");
		}

	}
	
    @Override
    public boolean onTouchEvent(MotionEvent me) {
          return gestureScanner.onTouchEvent(me);
    }

	private void setPageSource(Page currentPage) {
		final ScrollView sv = (ScrollView) findViewById(R.id.act_reader_img_scroll);
		
		sv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureScanner.onTouchEvent(event);
			}
		});
		
		sv.scrollTo(this.getWidth(), 0);
		final ImageView iv = (ImageView) findViewById(R.id.act_reader_img);

		// A null bitmap sends the user to download instead of showing an empty page.
		Bitmap visData = getVisData(currentPage);
		if (visData == null) {
			gotoDownloadActivity();
		} else {
			iv.setImageBitmap(visData);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			TextView tx = (TextView) findViewById(R.id.incl_header_title);
			tx.setText(currentPage.getPageId() + "");
			Typeface tf = Typeface.createFromAsset(this.getAssets(), FONT);
			tx.setTypeface(tf, Typeface.BOLD);
			tx.setTextSize(30);
		}
	}

	private void handleLeft() {
		// A null result from the controller means there is no later page, so only a toast is shown
		// and this page stays open.
		final Page p = this.getController().turnPageForward();

		if (p == null) {
			showInfoToast("Last page");
		} else {
			finish();
			gotoPageReaderActivity();
		}
	}

	private void handleRight() {
		// A null result means no earlier page, so only a toast is shown.
		final Page p = this.getController().turnPageBackward();

		if (p == null) {
			showInfoToast("First page");
		} else {
			finish();
			gotoPageReaderActivity();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Example: a fling from x=500 to x=300 at -400 px/s covers 200 > 120 at speed 400 >
			// 200, so it turns forward. Vertical swipes return false and are left unconsumed; any
			// other gesture, or an exception, falls through to true.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				handleLeft();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				handleRight();
				return true;
			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				return false;
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Vibrates, then opens the same menu the menu key would.
		vib();
		openOptionsMenu();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
