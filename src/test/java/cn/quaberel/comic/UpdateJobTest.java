/*
 * Checks the update offer made when the stub server's client start reports version 3.1. The offer
 * dialog appears only once, and its download button swaps it for a progress dialog. The finished
 * file goes to the package installer through an ACTION_VIEW intent. A second test stops the server
 * after the offer, so the download fails.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.quaberel.comic.ui.Activity_TabMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newer version offered by clientstart is downloaded and handed to the installer. */
public class UpdateJobTest extends AppTest {

	@Test
	public void newerVersionIsOfferedOnceDownloadedAndInstalled() throws Exception {
		server.setUpdateVersion("3.1");
		Activity tabMain = startApp();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("发现新版本：3.1", ((TextView) offer.findViewById(R.id.tv_UpdateTitle)).getText().toString());

		// A second tab screen does not offer it again
		start(Activity_TabMain.class, null);
		// A second tab screen leaves the latest dialog unchanged, so no new offer was shown.
		assertSame(offer, ShadowDialog.getLatestDialog());

		offer.findViewById(R.id.btn_Down).performClick();
		assertFalse(offer.isShowing());
		Dialog down = ShadowDialog.getLatestDialog();
		assertTrue(down.findViewById(R.id.pb_Down) != null);
		// The install intent appears only after the download ends, so waiting for it also waits
		// for the download.
		waitFor(() -> shadowOf(tabMain).peekNextStartedActivity() != null);
		assertFalse(down.isShowing());
		Intent install = shadowOf(tabMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file on disk holds exactly the package body the stub serves.
		assertEquals("comic update package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void anUnreachableFileClosesTheDownloadDialogAndSaysSo() {
		server.setUpdateVersion("3.1");
		startApp();
		// Stopping the server after startApp keeps the offer showing but makes the download
		// request fail.
		server.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Down).performClick();
		Dialog down = ShadowDialog.getLatestDialog();
		waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(down.isShowing());
	}
}
