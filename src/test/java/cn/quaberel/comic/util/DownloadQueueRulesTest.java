/*
 * Drives the download service under Robolectric the way the app's screens do. Volumes are stored
 * through DALLocalVolume, commands are broadcast on the service's own action, and the service's
 * reports on the "downloads" action are collected as "cmd:volumeId" strings. Each test checks
 * three things together: the service's thread list through queue(), the stored volume rows, and
 * the page files on disk. The helpers need startService() to run first, because it sets dal and
 * service.
 */
package cn.quaberel.comic.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.quaberel.comic.AppTest;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.model.DownloadComicThread;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.LocalVolume;
import stub.ComicServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service_DownloadComic's queue: THREAD_MAXNUM at once, stop frees a slot, resume from progress, errors. */
public class DownloadQueueRulesTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private DALLocalVolume dal;
	/**
	 * Filled by the receiver that startService registers, with one "cmd:volumeId" entry per
	 * report, in the order the reports arrive.
	 */
	private final List<String> reports = new ArrayList<String>();
	private Service_DownloadComic service;

	/** The app started, the service started as the downloads screen starts it, its reports recorded. */
	private void startService() {
		startApp();
		dal = new DALLocalVolume(app, Config.db);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the first id in the report's volume array is recorded.
				reports.add(intent.getIntExtra("cmd", -1) + ":" + intent.getIntArrayExtra("volumeid")[0]);
			}
		}, new IntentFilter("downloads"));
		// The "actionname" extra is the action the test's receiver listens on, and startCommand
		// calls onStartCommand once after create.
		service = Robolectric.buildService(Service_DownloadComic.class,
				new Intent(app, Service_DownloadComic.class).putExtra("actionname", "downloads")).create().startCommand(0, 1).get();
	}

	/** Volumes of comic 2 (5, 6 and 4 pages) added to downloads on the phone, as the volume list does. */
	private void addVolumes(int... ids) {
		LocalComic comic = new LocalComic();
		comic.comicId = 2;
		comic.picUrl = "";
		for (int id : ids) {
			LocalVolume volume = new LocalVolume();
			volume.comicId = 2;
			volume.volumeId = id;
			dal.insert(comic, volume);
		}
	}

	/** A command broadcast as the local volume screen sends it. */
	private void command(int cmd, int... ids) {
		app.sendBroadcast(new Intent(Service_DownloadComic.class.getName()).putExtra("cmd", cmd).putExtra("comicid", 2)
				.putExtra("volumeid", ids));
		// Idling the main looper delivers the broadcast to the service before the caller asserts
		// on the queue.
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Writes each download thread as "volumeId=runStatus", separated by spaces and in list order,
	 * so an empty list gives "".
	 */
	private String queue() {
		StringBuilder sb = new StringBuilder();
		for (DownloadComicThread t : service.arrDownloadComicThread)
			sb.append(t.volumeId).append('=').append(t.runStatus).append(' ');
		return sb.toString().trim();
	}

	private File page(int volumeId, int page) {
		return new File(Config.mobileDownPath + "/2/" + volumeId + "/" + page + ".png");
	}

	@Test
	public void twoRunAtOnceAStopFreesItsSlotAndAStoppedVolumeResumesFromItsProgress() {
		startService();
		// Each page of at most 4 KB then takes 300 ms
		Config.clientStart.downWaitMillisecond = 300;
		addVolumes(201, 202, 203);
		command(Service_DownloadComic.CMD_ADDDOWN, 201, 202, 203, 202);
		// Four ids with 202 sent twice give three threads: the first two at status 1 and 203 at
		// status 2, so the repeated 202 is not queued again.
		assertEquals("201=1 202=1 203=2", queue());
		waitFor(() -> dal.getModel(201).progress >= 1);
		command(Service_DownloadComic.CMD_STOPDOWN, 201);
		// Stopping 201 removes its thread, and 203 moves to status 1 in the slot it frees.
		assertEquals("202=1 203=1", queue());
		waitFor(() -> service.arrDownloadComicThread.isEmpty());
		assertTrue(reports.containsAll(List.of("2:201", "7:202", "7:203")));
		assertFalse(reports.contains("7:201"));
		LocalVolume stopped = dal.getModel(201);
		assertTrue(stopped.progress < 5 && stopped.downStatus == 0);
		// The first page is deleted so the resume below can show that an already counted page is
		// not fetched again.
		assertTrue(page(201, 1).delete());

		Config.clientStart.downWaitMillisecond = 0;
		command(Service_DownloadComic.CMD_ADDDOWN, 201);
		waitFor(() -> dal.getModel(201).downStatus == 3);
		// Volume 201 has 5 pages, so a finished download stands at progress 5 with status 3.
		assertEquals(5, dal.getModel(201).progress);
		assertFalse(page(201, 1).exists());
		assertTrue(page(201, 5).isFile());
	}

	@Test
	public void aVolumeWhoseConfigCannotBeFetchedFailsAndCanBeStartedAgain() {
		startService();
		addVolumes(201);
		// With the server stopped, the volume's config cannot be fetched: the service reports cmd
		// 8, drops the thread and leaves the row at status 0.
		server.stop();
		command(Service_DownloadComic.CMD_ADDDOWN, 201);
		waitFor(() -> reports.contains("8:201"));
		assertEquals("", queue());
		assertEquals(0, dal.getModel(201).downStatus);

		// A new server replaces the stopped one in the shared field, so the same volume can be
		// started again.
		server = ComicServer.start();
		command(Service_DownloadComic.CMD_ADDDOWN, 201);
		waitFor(() -> reports.contains("7:201"));
		assertEquals(3, dal.getModel(201).downStatus);

		// Volumes with no stored record hold no slot
		addVolumes(202);
		// Volumes 298 and 299 have no stored row, and 202 must still download to completion.
		command(Service_DownloadComic.CMD_ADDDOWN, 298, 299, 202);
		waitFor(() -> reports.contains("7:202"));
	}
}
