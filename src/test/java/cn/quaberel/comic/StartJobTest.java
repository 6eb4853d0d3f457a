/*
 * Checks the splash-to-tab-screen start in three situations. In the first, the stub server is up.
 * In the second, it is down and the offline choice is taken from the retry dialog. In the third,
 * the server is restarted before retrying. Stopping the inherited server field before the splash
 * starts is what makes the start request fail.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityGroup;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.quaberel.comic.ui.Activity_LocalComic;
import cn.quaberel.comic.ui.Activity_Main;
import cn.quaberel.comic.ui.Activity_Splash;
import cn.quaberel.comic.ui.Activity_TabMain;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, with and without the comic service. */
public class StartJobTest extends AppTest {

	@Test
	public void serverReachableOpensTabScreenOnHome() {
		ActivityGroup tabMain = startApp();
		assertTrue(tabMain instanceof Activity_TabMain);
		// The client start data was loaded and offline mode stays off.
		assertNotNull(Config.clientStart);
		assertFalse(Config.isOffline);
		assertTrue(embedded(tabMain) instanceof Activity_Main);
	}

	@Test
	public void noServerShowsRetryDialogWhoseOfflineChoiceOpensDownloadsOnly() {
		server.stop();
		Activity splash = start(Activity_Splash.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未检测到网络，请开启Wifi或3G网络。", shadowOf(dialog).getMessage().toString());

		// The neutral button is the offline choice; settle() lets the work it triggers run before
		// the checks.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertTrue(Config.isOffline);
		ActivityGroup tabMain = (ActivityGroup) next(splash);
		assertTrue(splash.isFinishing());
		ViewGroup tabs = tabMain.findViewById(R.id.ll_TabMain);
		// In offline mode only the tab at index 3, the one embedding the downloads screen, stays
		// enabled.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			assertEquals("tab " + i, i == 3, tabs.getChildAt(i).isEnabled());
		}
		assertTrue(embedded(tabMain) instanceof Activity_LocalComic);
	}

	@Test
	public void retryAfterServerReturnsOpensTabScreen() {
		server.stop();
		Activity splash = start(Activity_Splash.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A fresh server is started and stored back in the field before the positive button
		// retries the request.
		server = stub.ComicServer.start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue(next(splash) instanceof Activity_TabMain);
	}
}
