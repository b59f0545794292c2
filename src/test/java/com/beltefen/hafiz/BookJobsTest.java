/*
 * Drives the book screens as a user would, on a full set of 484 page files laid down before each
 * test. It covers the content tab's letter buttons and list, the reader's buttons, flings and
 * long-press menu, and bookmarks saved to ConfigRMS.properties and read back after a restart. It
 * also covers the random-read animation and the about tab. Every page turn goes through
 * nextStarted and open, because the reader finishes itself and starts a new reader. A few tests
 * call Book and Controller directly to check page turning and letter ranges.
 */
package com.beltefen.hafiz;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltefen.reader.controller.Book;
import com.beltefen.reader.controller.Controller;
import com.beltefen.reader.controller.Page;
import com.beltefen.reader.controller.backend.Letter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contents, reader, bookmarks, random read and about, each reached from the app's start. */
public class BookJobsTest extends AppTest {

	@Before
	public void layDownTheBook() throws Exception {
		// All 484 files are needed; with even one missing, the launcher hands off to the download
		// screen instead of the tabs.
		layDownPages(1, 484);
	}

	private static Activity tab(int index) {
		// The tab's own activity exists only because TabHostShadows lets the real tab code create
		// it.
		return ((TabActivity) startApp(index)).getCurrentActivity();
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.act_content_poems_list);
	}

	/** Taps the list row at the position and opens the reader that it starts. */
	private static PageReaderActivity openRow(Activity screen, int position) {
		ListView list = list(screen);
		list.performItemClick(null, position, position);
		return open(nextStarted());
	}

	/** The page number that the reader's header shows. */
	private static String header(PageReaderActivity reader) {
		return ((TextView) reader.findViewById(R.id.incl_header_title)).getText().toString();
	}

	/** The bookmark item of the reader's options menu, as the reader builds it. */
	private static MenuItem menuItem(PageReaderActivity reader) {
		RoboMenu menu = new RoboMenu(reader);
		// A fresh RoboMenu is built on each call, so the title shows the bookmark state at build
		// time. The bookmark test also checks that onOptionsItemSelected retitles the same item it
		// was given.
		reader.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.switchBookmarkMenuItem);
	}

	/** Whether this process holds the file open: Linux lists each open handle in /proc/self/fd. */
	private static boolean heldOpen(File file) throws IOException {
		// Each /proc/self/fd entry is a symlink to what the handle has open, so the canonical form
		// of an entry is the open file's real path.
		File target = file.getCanonicalFile();
		for (File handle : new File("/proc/self/fd").listFiles()) {
			if (handle.getCanonicalFile().equals(target)) {
				return true;
			}
		}
		return false;
	}

	private static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void aLetterListsItsPagesAndDimsItsButton() {
		Activity content = tab(MainTabActivity.TAB_CONTENT);
		// The letter buttons have ids counted from 80001, the first being the all-pages button;
		// 80001 + 10 is the button this test calls dal.
		View all = content.findViewById(80001);
		View dal = content.findViewById(80001 + 10);
		dal.performClick();

		// That letter lists 143 pages starting at page 95. The pressed button drops to alpha 180,
		// and pressing All brings it back to 255 while All dims in turn.
		assertEquals(143, list(content).getCount());
		assertEquals(95, ((Page) list(content).getItemAtPosition(0)).getPageId());
		assertEquals(180, dal.getBackground().getAlpha());
		all.performClick();
		assertEquals(484, list(content).getCount());
		assertEquals(255, dal.getBackground().getAlpha());
		assertEquals(180, all.getBackground().getAlpha());
	}

	@Test
	public void theReaderShowsTheChosenPageAndTurnsByButtonAndSwipe() {
		Activity content = tab(MainTabActivity.TAB_CONTENT);
		content.findViewById(80001 + 10).performClick();
		PageReaderActivity reader = openRow(content, 0);

		assertEquals("95", header(reader));
		assertNotNull(((ImageView) reader.findViewById(R.id.act_reader_img)).getDrawable());
		reader.findViewById(R.id.act_reader_right_but).performClick();
		// Turning finishes this reader and starts a new one on the next page, so the new reader is
		// reached through nextStarted.
		assertTrue(reader.isFinishing());
		reader = open(nextStarted());
		assertEquals("96", header(reader));
		reader.findViewById(R.id.act_reader_left_but).performClick();
		reader = open(nextStarted());
		assertEquals("95", header(reader));

		// Down at x=300 and up at x=100 with negative velocity is a right-to-left swipe, which
		// goes forward from 95 to 96; the reversed pair with positive velocity goes back to 95.
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
		MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0);
		reader.onFling(right, left, -1000, 0);
		assertEquals(96, reader.getController().getCurrentPage().getPageId());
		reader = open(nextStarted());
		reader.onFling(left, right, 1000, 0);
		assertEquals(95, reader.getController().getCurrentPage().getPageId());

		// A long press on the page vibrates and opens the menu (a device without a menu key).
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		long now = SystemClock.uptimeMillis();
		reader.findViewById(R.id.act_reader_img_scroll).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// Advancing the looper clock by a second lets the long-press timeout fire without a real
		// wait.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idle();
		assertEquals(50, shadowOf(vibrator()).getMilliseconds());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theFirstAndLastPagesHideTheirButtonAndSayTheEnd() {
		Activity content = tab(MainTabActivity.TAB_CONTENT);
		PageReaderActivity first = openRow(content, 0);
		// Row 0 is page 1, which has no page before it. The left button is therefore hidden, and a
		// backward swipe only toasts and stays on page 1.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.act_reader_left_but).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.act_reader_right_but).getVisibility());
		MotionEvent a = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		MotionEvent b = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0);
		first.onFling(a, b, 1000, 0);
		assertEquals("First page", ShadowToast.getTextOfLatestToast());
		assertEquals(1, first.getController().getCurrentPage().getPageId());

		// Row 483 is the last of 484 rows, page 484, so the right button hides and a forward swipe
		// stays put.
		PageReaderActivity last = openRow(content, 483);
		assertEquals(View.INVISIBLE, last.findViewById(R.id.act_reader_right_but).getVisibility());
		last.onFling(b, a, -1000, 0);
		assertEquals("Last page", ShadowToast.getTextOfLatestToast());
		assertEquals(484, last.getController().getCurrentPage().getPageId());
	}

	@Test
	public void bookmarksAreSwitchedSavedListedInPageOrderAndReadBackAtTheNextStart() throws Exception {
		Activity content = tab(MainTabActivity.TAB_CONTENT);
		// Rows 6, 2 and 4 are pages 7, 3 and 5. Page 5 is added and then removed, so the file
		// keeps 7,3 in the order added, while the bookmark tab lists 3 before 7.
		for (int position : new int[] {6, 2, 4}) {
			PageReaderActivity reader = openRow(content, position);
			MenuItem item = menuItem(reader);
			reader.onOptionsItemSelected(item);
			assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
			assertEquals("Remove bookmark", item.getTitle().toString());
			if (position == 4) {
				reader.onOptionsItemSelected(item);
				assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
				assertEquals("Add    bookmark", item.getTitle().toString());
			}
		}
		File config = new File(Gui.getSDCardDir(), "b6/ConfigRMS.properties");
		String saved = new String(Files.readAllBytes(config.toPath()));
		assertTrue(saved, saved.contains("bookmarks=7,3"));
		// The properties file must be closed after saving, so no descriptor of this process still
		// points at it.
		assertFalse(heldOpen(config));

		// The restart drops the in-memory Config, so the bookmarks below can only come from the
		// saved file.
		restartApp();
		TabActivity tabs = (TabActivity) startApp(MainTabActivity.TAB_BOOKMARK);
		Activity bookmarks = tabs.getCurrentActivity();
		assertEquals(2, list(bookmarks).getCount());
		assertEquals(3, ((Page) list(bookmarks).getItemAtPosition(0)).getPageId());
		PageReaderActivity reader = openRow(bookmarks, 1);
		assertEquals("7", header(reader));
		// This removes page 7's bookmark. Switching tabs away and back makes the bookmark list
		// reload, leaving only page 3.
		reader.onOptionsItemSelected(menuItem(reader));
		tabs.getTabHost().setCurrentTab(MainTabActivity.TAB_CONTENT);
		tabs.getTabHost().setCurrentTab(MainTabActivity.TAB_BOOKMARK);
		assertEquals(1, list(bookmarks).getCount());
	}

	@Test
	public void randomReadPlaysTheAnimationThenOpensTheReaderOnARandomPage() throws Exception {
		Activity content = tab(MainTabActivity.TAB_CONTENT);
		shadowOf(content).clickMenuItem(R.id.randomReadMenuItem);
		RandomOpenActivity animation = open(nextStarted());
		// The page is fixed before the animation ends, and the reader that follows must open on
		// this same page.
		Page chosen = animation.getController().getCurrentPage();
		// Focus leaves and comes back during the animation, e.g. for the notification shade.
		animation.onWindowFocusChanged(false);
		animation.onWindowFocusChanged(true);

		// The animation ends off the main thread, so the looper is pumped until the activity
		// finishes.
		idleUntil(animation::isFinishing);
		assertEquals(50, shadowOf(vibrator()).getMilliseconds());
		PageReaderActivity reader = open(nextStarted());
		assertEquals(chosen.getPageId() + "", header(reader));
		// The half-second pause shows that losing and regaining focus did not start a second
		// reader.
		Thread.sleep(500);
		assertNull("the reader opens once", nextStarted());

		// With an empty page list, random read answers with an alert dialog.
		reader.getController().getCurrentBook().setPages(new ArrayList<Page>());
		shadowOf(reader).clickMenuItem(R.id.randomReadMenuItem);
		assertEquals("This book doesn't have content for this function.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aboutShowsTheLogoTitleAndCopyTextInTheBooksFont() {
		Activity about = tab(MainTabActivity.TAB_ABOUT);
		assertNotNull(((ImageView) about.findViewById(R.id.act_about_logo)).getDrawable());
		assertEquals("Divan Hafiz", ((TextView) about.findViewById(R.id.act_about_title)).getText().toString());
		TextView copy = (TextView) about.findViewById(R.id.act_about_copy_text);
		assertTrue(copy.getText().length() > 0);
		// Only that the font differs from the default is checked, not which font it is.
		assertTrue(copy.getTypeface() != Typeface.DEFAULT);
	}

	@Test
	public void turningStopsAtBothEndsOfTheBook() {
		Book book = ((Gui) tab(MainTabActivity.TAB_CONTENT)).getController().getCurrentBook();
		List<Page> pages = book.getPages();
		// At either end a turn returns null and keeps the current page. For example, on page 484 a
		// forward turn gives null and the page stays 484, and a backward turn then gives 483.
		book.setCurrentPage(pages.get(0));
		assertNull(book.turnPageBackward());
		assertEquals(2, book.turnPageForward().getPageId());
		book.setCurrentPage(pages.get(483));
		assertNull(book.turnPageForward());
		assertEquals(484, book.getCurrentPage().getPageId());
		assertEquals(483, book.turnPageBackward().getPageId());
	}

	@Test
	public void everyPageHasOneLetterRangeAndLetterZeroIsAll() {
		Controller controller = ((Gui) tab(MainTabActivity.TAB_CONTENT)).getController();
		List<Letter> letters = controller.getBookLoader().getLetters();
		// Letter 0 maps to all 484 pages, and the page counts of letters 1 to 32 must add up to
		// exactly 484.
		assertEquals(484, controller.getPagesAt(letters.get(0)).size());
		int total = 0;
		for (Letter letter : letters.subList(1, 33)) {
			total += controller.getPagesAt(letter).size();
		}
		assertEquals(484, total);
		assertEquals(94, controller.getPagesAt(letters.get(9)).get(0).getPageId());
		// A letter may have no pages, as letter 3 does; it gives an empty list, not null.
		assertEquals(0, controller.getPagesAt(letters.get(3)).size());
		List<Page> ya = controller.getPagesAt(letters.get(32));
		assertEquals(416, ya.get(0).getPageId());
		assertEquals(484, ya.get(ya.size() - 1).getPageId());
	}

	@Test
	public void savedBookmarkIdsAreReadBackSkippingNonNumbers() throws Exception {
		try (FileWriter saved = new FileWriter(Gui.getSDCardDir() + "b6/ConfigRMS.properties")) {
			saved.write("bookmarks=12,x,5\n");
		}
		List<Page> bookmarked = ((Gui) tab(MainTabActivity.TAB_BOOKMARK)).getController().getBookmarkedPages();
		// The x is skipped, and ids 12 and 5 come back sorted by page, 5 first.
		assertEquals(2, bookmarked.size());
		assertEquals(5, bookmarked.get(0).getPageId());
		assertEquals(12, bookmarked.get(1).getPageId());
	}
}
