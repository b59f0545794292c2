/*
 * Covers the download screen that the launcher falls back to when page files are missing. It
 * checks the confirmation dialog and a full download from a local HTTP content server whose base
 * URL goes in through the hafiz.remote system property. It also checks the refusals on No, on no
 * network and on unusable storage. The download runs off the main thread, so its end is detected
 * by the toast, whose byte count is compared with the files on storage.
 */
package com.beltefen.hafiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import stubs.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
	private HttpServer server;

	@After
	public void stopServer() {
		// The property is process-wide, so it is cleared to keep one test's server address out of
		// the next; stop(0) closes the server without waiting for open exchanges.
		System.clearProperty("hafiz.remote");
		if (server != null) {
			server.stop(0);
		}
	}

	/** From the launcher to the download screen, then its button: the confirmation dialog. */
	private AlertDialog askToDownload() {
		// The page files are incomplete here, so the launcher finishes and the download screen is
		// the next started activity.
		startApp(-1);
		DownloadActivity download = open(nextStarted());
		download.findViewById(R.id.act_download_but).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void answer(AlertDialog ask, int button) {
		ask.getButton(button).performClick();
		idle();
	}

	@Test
	public void yesDownloadsEveryPageFromTheContentServerAndOpensTheTabs() throws Exception {
		server = ContentServer.start(0);
		// Port 0 let the system pick a free port, which is read back here to build the base URL
		// the app downloads from.
		System.setProperty("hafiz.remote", "http://localhost:" + server.getAddress().getPort() + "/poems/hafiz/");
		AlertDialog ask = askToDownload();
		assertEquals("Do you want to connect to the Internet and download about 9MB?", shadowOf(ask).getMessage());

		answer(ask, AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		long bytes = 0;
		// The expected count is the total size of b6/001 to b6/484 as saved, so the toast must
		// report exactly the bytes written.
		for (int i = 1; i <= 484; i++) {
			bytes += new File(Gui.getSDCardDir() + "b6/" + String.format("%03d", i)).length();
		}
		assertEquals("Downloaded " + bytes + " bytes", ShadowToast.getTextOfLatestToast());
		boolean progressShown = false;
		// The progress dialog may be dismissed by now, so any ProgressDialog shown during the run
		// counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			progressShown |= dialog instanceof ProgressDialog;
		}
		assertTrue(progressShown);
		TabActivity tabs = open(nextStarted());
		assertEquals(484, ((ListView) tabs.getCurrentActivity().findViewById(R.id.act_content_poems_list)).getCount());
	}

	@Test
	public void noNoNetworkOrNoStorageStartsNoDownload() throws Exception {
		answer(askToDownload(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(nextStarted());

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app treats as no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		answer(askToDownload(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("You are not connected to the Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		answer(askToDownload(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("SDCard is Read-only! Cannot place files to SDCard", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		answer(askToDownload(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("SDCard is not mounted. State: unmounted", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The pause and idle give any stray download time to report; none of the refused attempts
		// may toast.
		Thread.sleep(300);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerReportsMinusOneAndKeepsTheSavedPages() throws Exception {
		int closedPort;
		// Binding to port 0 and closing at once yields a port that nothing listens on, so
		// connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("hafiz.remote", "http://localhost:" + closedPort + "/poems/hafiz/");
		layDownPages(1, 10);
		answer(askToDownload(), AlertDialog.BUTTON_POSITIVE);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		// -1 is the failure result. The tab screen then finishes and hands back to the download
		// screen, the ten pages laid down earlier stay, and no further page is written.
		assertEquals("Downloaded -1 bytes", ShadowToast.getTextOfLatestToast());
		assertTrue(open(nextStarted()).isFinishing());
		assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(new File(Gui.getSDCardDir() + "b6/010").exists());
		assertFalse(new File(Gui.getSDCardDir() + "b6/011").exists());
	}
}
