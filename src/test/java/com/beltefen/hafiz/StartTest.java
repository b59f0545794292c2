/*
 * Checks the launcher's choice, which turns on whether all 484 page files are on storage. With 483
 * it finishes and starts DownloadActivity; with 484 it shows three tabs, on the content tab by
 * default or on the tab named by the tabIndex extra.
 */
package com.beltefen.hafiz;

import android.app.Activity;
import android.app.TabActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void withoutEveryPageFileTheLauncherOpensTheDownloadScreen() throws Exception {
		layDownPages(1, 483);
		Activity launcher = startApp(-1);

		assertTrue(launcher.isFinishing());
		assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withEveryPageFileTheLauncherShowsThreeTabsFromTheTabIndexExtra() throws Exception {
		layDownPages(1, 484);
		TabActivity tabs = (TabActivity) startApp(-1);

		assertEquals(3, tabs.getTabWidget().getTabCount());
		Activity content = tabs.getCurrentActivity();
		assertTrue(content instanceof ContentPageActivity);
		assertEquals(484, ((ListView) content.findViewById(R.id.act_content_poems_list)).getCount());
		// The 33 buttons are the all-pages button plus one for each of letters 1 to 32.
		assertEquals(33, ((ViewGroup) content.findViewById(R.id.act_content_button_layout)).getChildCount());

		tabs = (TabActivity) startApp(MainTabActivity.TAB_ABOUT);
		assertTrue(tabs.getCurrentActivity() instanceof AboutActivity);
	}
}
