/*
 * Walks the download manager through three flows. The main test adds two volumes of comic 3 from
 * the comic page and runs Service_DownloadComic by hand with the intents the activities start. It
 * then starts every download from the volume page and checks statuses, files on the SD card,
 * offline reading, the move to phone storage and deletion. The second test holds the list's
 * AsyncTask back while a report broadcast arrives; the third cancels offline mode. The static
 * helpers mount the card and pick context-menu entries for the tests.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.ui.Activity_Comic;
import cn.quaberel.comic.ui.Activity_LocalComic;
import cn.quaberel.comic.ui.Activity_LocalVolume;
import cn.quaberel.comic.ui.Activity_Preview;
import cn.quaberel.comic.ui.Activity_Splash;
import cn.quaberel.comic.ui.PreferenceActivity_Setting;
import cn.quaberel.comic.ui.View_LocalVolume;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.Service_DownloadComic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Volumes added on the comic page download to the SD card, read offline, move to the phone, delete. */
public class DownloadJobTest extends AppTest {

	/** Mounts the SD card and tells the app, as the system does. */
	static void mountSdCard() {
		// The state is set before the broadcast, so receivers that check it find the card mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		// Lets the broadcast receivers run.
		settle();
	}

	/** Long-presses a list row and picks an entry of the context menu. */
	static void contextMenu(ListView list, int row, int item) {
		// showContextMenuForChild returns false when no menu exists, so the assertion proves a
		// menu opened. That dialog is then the latest one.
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	@Test
	public void addedVolumesDownloadReadOfflineMoveAndDelete() {
		mountSdCard();
		// Keeps the tab host so the test can switch to the downloads tab later.
		ActivityGroup tabMain = startApp();
		Bundle extras = new Bundle();
		extras.putInt("comicid", 3);
		Activity comic = start(Activity_Comic.class, extras);
		waitFor(() -> comic.findViewById(R.id.ll_MyTabContainer) != null);
		((ViewGroup) comic.findViewById(R.id.ll_MyTabContainer)).getChildAt(1).performClick();
		Activity volumes = embedded(comic);
		waitFor(() -> volumes.findViewById(R.id.lv_VolumeList) != null
				&& ((ListView) volumes.findViewById(R.id.lv_VolumeList)).getChildCount() == 3);
		ListView volumeList = volumes.findViewById(R.id.lv_VolumeList);
		for (int i = 1; i <= 2; i++) {
			volumeList.getChildAt(i).findViewById(R.id.ll_Down).performClick();
		}
		settle();
		// After adding, the row's add button is disabled, so a volume cannot be queued twice.
		assertFalse(volumeList.getChildAt(1).findViewById(R.id.ll_Down).isEnabled());

		// The downloads tab lists the comic with free space and its two waiting volumes
		((ViewGroup) tabMain.findViewById(R.id.ll_TabMain)).getChildAt(3).performClick();
		Activity_LocalComic localComic = embedded(tabMain);
		waitFor(() -> localComic.findViewById(R.id.lv_ComicList) != null);
		settle();
		String shown = texts(localComic);
		assertTrue(shown, shown.contains("手机存储可用:") && shown.contains("SD卡可用:") && shown.contains("猫咪日常")
				&& shown.contains("SD卡") && shown.contains("下载中: 2卷") && shown.contains("已完成: 0卷"));
		// Robolectric records the started service instead of running it. The test builds the
		// service with that intent and delivers start id 1 itself.
		Intent tabService = shadowOf(localComic).getNextStartedService();
		ServiceController<Service_DownloadComic> service = Robolectric.buildService(Service_DownloadComic.class,
				tabService).create().startCommand(0, 1);

		// The storage header has no menu. Its page starts all with one command, with slow pages;
		// back on the downloads tab the comic shows as downloading
		ListView comicList = localComic.findViewById(R.id.lv_ComicList);
		// Row 0 is the storage header and has no menu; row 1 is the comic.
		assertFalse(comicList.showContextMenuForChild(comicList.getChildAt(0)));
		comicList.performItemClick(comicList.getChildAt(1), 1, 1);
		Activity_LocalVolume localVolume = (Activity_LocalVolume) next(localComic);
		View_LocalVolume downloads = embedded(localVolume);
		// The volume page starts the service too; its intent goes in as start id 2.
		service.withIntent(shadowOf(localVolume).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> downloads.findViewById(R.id.ll_StartAll) != null);
		// Slow pages keep the volumes in status 1 long enough to observe. The wait is set to 0
		// below so they can finish.
		Config.clientStart.downWaitMillisecond = 1000;
		long commands = startCommands();
		downloads.findViewById(R.id.ll_StartAll).performClick();
		// Exactly one more command broadcast for two volumes: start-all sends one command, not one
		// per volume.
		assertEquals(commands + 1, startCommands());
		waitFor(() -> downloads.arrLocalVolume.stream().allMatch(v -> v.downStatus == 1));
		// The tab's intent is delivered again as start id 3. After settling, the tab's first comic
		// reads status 1.
		service.withIntent(tabService).startCommand(0, 3);
		settle();
		assertEquals(1, localComic.arrLocalComic.get(0).downStatus);

		// Both volumes finish on the SD card, and the comic no longer shows as downloading
		Config.clientStart.downWaitMillisecond = 0;
		waitFor(() -> localComic.arrLocalComic.get(0).downStatus == 0);
		// Both volumes of comic 3 are counted with status 3 once finished.
		assertEquals(2, new DALLocalVolume(localComic, Config.db).getCount(3, 3));
		File sdCard = new File(Config.sdCardDownPath + "/3");
		// Each volume's folder is named by its volume id and holds its page files.
		assertTrue(new File(sdCard, "301/3.png").isFile() && new File(sdCard, "302/3.png").isFile());

		// A finished volume opens in the reader from the files
		comicList.performItemClick(comicList.getChildAt(1), 1, 1);
		View_LocalVolume finished = embedded(next(localComic));
		ListView localList = finished.findViewById(R.id.lv_VolumeList);
		waitFor(() -> localList.getChildCount() == 4);
		localList.performItemClick(localList.getChildAt(2), 2, 2);
		Intent read = shadowOf(finished).getNextStartedActivity();
		assertEquals(Activity_Preview.class.getName(), read.getComponent().getClassName());
		// The reader is told to read from local files.
		assertTrue(read.getBooleanExtra("islocal", false));

		// Move to the phone, which has room, then delete
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		// Item 1 of the comic's menu moves it; item 2, below, deletes after a confirm dialog.
		contextMenu(comicList, 1, 1);
		waitFor(() -> "移动完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new DALLocalComic(localComic, Config.db).getModel(3).isSaveInSDCard);
		assertFalse(sdCard.exists());
		File phone = new File(Config.mobileDownPath + "/3");
		assertTrue(new File(phone, "301/3.png").isFile());
		contextMenu(comicList, 1, 2);
		// Confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> localComic.arrLocalComic.isEmpty());
		assertNull(new DALLocalComic(localComic, Config.db).getModel(3));
		assertEquals(0, new DALLocalVolume(localComic, Config.db).getCount(3, -1));
		assertFalse(phone.exists());

		// The settings button opens the settings
		localComic.findViewById(R.id.ib_Setting).performClick();
		assertEquals(PreferenceActivity_Setting.class.getName(),
				shadowOf(localComic).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Counts broadcasts aimed at the service with cmd 0. A missing cmd reads as -1, so other
	 * broadcasts are not counted.
	 */
	private static long startCommands() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i ->
				Service_DownloadComic.class.getName().equals(i.getAction()) && i.getIntExtra("cmd", -1) == 0).count();
	}

	@Test
	public void aReportBeforeTheFirstLoadLeavesTheListToLoad() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is queued in loads instead of running, so the list has not loaded yet.
		ShadowPausedAsyncTask.overrideExecutor(loads::add); // the list's load waits
		Activity localComic = start(Activity_LocalComic.class, null);
		// A cmd 1 report for comic 3, volume 301, arrives before any list exists.
		localComic.sendBroadcast(new Intent(Activity_LocalComic.class.getName()).putExtra("cmd", 1)
				.putExtra("comicid", 3).putExtra("volumeid", new int[] { 301 }));
		settle();
		// Runs the held loads. With no rows stored, the list must still finish and show its empty
		// text.
		loads.forEach(Runnable::run);
		waitFor(() -> texts(localComic).contains("暂无"));
	}

	@Test
	public void offlineModeCanBeCancelledFromDownloads() {
		// Set before the activity starts, so its title shows offline mode.
		Config.isOffline = true;
		Activity localComic = start(Activity_LocalComic.class, null);
		assertTrue(texts(localComic).contains("下载管理(离线模式)"));
		localComic.findViewById(R.id.ib_CancelOffline).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Confirming closes the downloads screen and starts the splash screen.
		assertTrue(localComic.isFinishing());
		assertEquals(Activity_Splash.class.getName(),
				shadowOf(localComic).getNextStartedActivity().getComponent().getClassName());
	}
}
