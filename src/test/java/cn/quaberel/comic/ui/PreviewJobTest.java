/*
 * Drives Activity_Preview, the reader, through online and offline reading against the stub server.
 * Each test opens the reader with an extras bundle through open(), which keeps the controller in a
 * field so the @After hook can pause, stop and destroy it. Pages are turned with tap(), which
 * sends a down and an up touch at a fraction of Config.screenWidth and advances main-looper time
 * by 400 ms. The page label has the form "mode current / total" and is read from the top info bar.
 * Read-ahead is observed through arrRightFiles, which fills with the pages after the current one.
 */
package cn.quaberel.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import cn.quaberel.comic.AppTest;
import cn.quaberel.comic.R;
import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.dal.DALMark;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.net.NetWork;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.FileHelper;
import cn.quaberel.comic.util.MyImageView;
import stub.ComicServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader, online (paging, read-ahead, jump, next volume, history, marks, choices) and offline. */
public class PreviewJobTest extends AppTest {
	/**
	 * The reader API base served by the stub server; a command and its parameters are appended to
	 * it.
	 */
	static final String API = "http://api.reader-service.example/android30.aspx?cmd=";
	private ActivityController<Activity_Preview> reader;

	@After
	public void closeReader() {
		// A test that fails before open() leaves reader null, so the hook skips it.
		if (reader != null) {
			reader.pause().stop().destroy();
		}
	}

	@Test
	public void onlineReadingTurnsJumpsMovesOnAndSavesHistoryMarkAndChoices() {
		// The test signs in first, and the bookmark added later is read back from the server's
		// mark list.
		signIn();
		Activity_Preview p = open(false, 1, 101);
		// The label starts with the network kind, wifi here, followed by the current and total
		// pages.
		waitFor(() -> page(p).equals("wifi 1 / 4") && title(p).equals("第1话"));
		assertNotNull(((ImageView) ((ViewGroup) p.findViewById(R.id.ll_Pic)).getChildAt(0)).getDrawable());
		// With 4 pages and page 1 showing, read-ahead fetches the 3 pages after it.
		waitFor(() -> p.arrRightFiles.size() == 3); // pages 2 to 4 read ahead

		// A tap at five sixths of the width turns forward one page, and the history row for comic
		// 1 is updated at once to volume 101, page 2, online.
		tap(p, 5);
		assertEquals("wifi 2 / 4", page(p));
		History h = new DALHistory(p, Config.db).getModel(1);
		assertEquals(101, h.volumeId);
		assertEquals(2, h.page);
		assertEquals(false, h.isLocal);
		// A first centre tap hides the top menu but keeps the top info bar; a second brings the
		// footer menu back.
		tap(p, 3); // the centre: only the top info bar, then both menus again
		assertEquals(View.GONE, p.findViewById(R.id.ll_TopMenu).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_TopInfo).getVisibility());
		tap(p, 3);
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_FooterMenu).getVisibility());

		SeekBar jump = p.findViewById(R.id.sb_JumpPage);
		// Progress is zero-based, so 3 jumps to page 4 of 4. onStopTrackingTouch is called by hand
		// because setProgress does not report the end of a drag.
		jump.setProgress(3);
		shadowOf(jump).getOnSeekBarChangeListener().onStopTrackingTouch(jump);
		waitFor(() -> page(p).equals("wifi 4 / 4"));

		// A forward tap on the last page moves to the next volume, 102, with 5 pages, starting at
		// page 1. History still has one row, now naming the new volume.
		tap(p, 5);
		waitFor(() -> page(p).equals("wifi 1 / 5") && title(p).equals("第2话"));
		h = new DALHistory(p, Config.db).getModel(1);
		assertEquals(102, h.volumeId);
		assertEquals(1, h.page);
		assertEquals(1, new DALHistory(p, Config.db).getCount());

		p.findViewById(R.id.ll_AddMark).performClick();
		waitFor(() -> "已添加书签".equals(ShadowToast.getTextOfLatestToast()));
		// The bookmark is checked on the server side through the marklist command.
		String marks = NetWork.getServerString(p, API + "marklist&comicid=1");
		assertTrue(marks, marks.contains("\"volumeid\":102") && marks.contains("\"page\":1"));

		p.findViewById(R.id.ll_Brightness).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_Brightness_Close).getVisibility());
		p.findViewById(R.id.ll_Brightness_Black).performClick();
		((SeekBar) p.findViewById(R.id.sb_Brightness)).setProgress(8);
		p.findViewById(R.id.ll_Orientation_Landscape).performClick();
		p.findViewById(R.id.ll_Zoom_Original).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
		assertTrue(p.findViewById(R.id.ll_Zoom_Original).isSelected());
		// Choosing brightness 8 on the seek bar gives the window a screen brightness of 0.9.
		assertEquals(0.9f, p.getWindow().getAttributes().screenBrightness, 0.001f);
		SharedPreferences saved = p.getSharedPreferences("config", Context.MODE_PRIVATE);
		assertEquals(R.color.black, saved.getInt("preview_backgroundcolor", 0));
		assertEquals(8, saved.getInt("screenbrightness", 0));
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, saved.getInt("screenorientation", 0));
		// Original zoom is stored as 2, both in the preferences and in Config.picZoom.
		assertEquals(2, saved.getInt("piczoom", 0));
		assertEquals(2, Config.picZoom);
	}

	@Test
	public void jumpFromPagesThatFailedLoadsTheJumpedPageAndFreshReadAhead() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The volume's page list is written into the picture cache as <volume id>.json, so with
		// the server stopped the reader still knows the 4 pages while every image load fails.
		FileHelper.saveText(new File(Config.cachePicPath + "/101.json"),
				NetWork.getServerString(app, API + "volumeconfig&comicid=1&volumeid=101"));
		server.stop(); // the volume's list is cached; its pages fail
		Activity_Preview p = open(false, 1, 101);
		// Read-ahead still records 3 entries when their downloads fail, and the page shows the
		// image read error text.
		waitFor(() -> p.arrRightFiles.size() == 3 && texts(p).contains("读取图片错误"));
		// The server returns before the jump, so the jumped-to page and the read-ahead after it
		// can load.
		server = ComicServer.start();

		SeekBar jump = p.findViewById(R.id.sb_JumpPage);
		// Progress 2 is page 3; the forward tap that follows must then reach page 4 from the
		// read-ahead taken after the jump.
		jump.setProgress(2);
		shadowOf(jump).getOnSeekBarChangeListener().onStopTrackingTouch(jump);
		waitFor(() -> page(p).endsWith(" 3 / 4"));
		tap(p, 5);
		waitFor(() -> page(p).endsWith(" 4 / 4"));
	}

	@Test
	public void pageViewBuiltFromALayoutTakesATouch() {
		// Built through the two-argument constructor that layouts use, here with null attributes;
		// the test only needs the down touch to complete without throwing.
		MyImageView view = new MyImageView(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888));
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void downloadedVolumeReadsOfflineWithLocalMarks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocalComic comic = new LocalComic();
		comic.comicId = 3;
		comic.comicTitle = "猫咪日常";
		LocalVolume volume = new LocalVolume();
		volume.comicId = 3;
		volume.volumeId = 301;
		volume.volumeTitle = "第1话";
		// The progress matches the 3 page files written below.
		volume.progress = 3;
		volume.downStatus = 3;
		new DALLocalVolume(app, Config.db).insert(comic, volume);
		// The files as Service_DownloadComic leaves them: <down path>/comic/volume/volume.json and the pages
		File dir = new File(Config.mobileDownPath + "/3/301");
		dir.mkdirs();
		FileHelper.saveText(new File(dir, "301.json"), NetWork.getServerString(app, API + "volumeconfig&comicid=3&volumeid=301"));
		for (int i = 1; i <= 3; i++) {
			try (InputStream in = NetWork.downFile(app, "http://img.comicapp.example/page/3/301/" + i + ".png");
					FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"))) {
				in.transferTo(out);
			}
		}
		// Both the server and the network are cut, so everything after this comes from the local
		// files and database.
		server.stop();
		setNetwork(-1);

		Activity_Preview p = open(true, 3, 301);
		// Offline, the label shows the local mode marker and 3 pages.
		waitFor(() -> page(p).equals("本地 1 / 3") && title(p).equals("第1话"));
		tap(p, 5);
		waitFor(() -> page(p).equals("本地 2 / 3"));
		// History for comic 3 records this reading as local.
		assertEquals(true, new DALHistory(p, Config.db).getModel(3).isLocal);

		DALMark marks = new DALMark(p, Config.db);
		// The local bookmark is stored without a server request, so its toast is checked at once.
		// A second add on the same volume and page is refused, and the count stays at 1.
		p.findViewById(R.id.ll_AddMark).performClick();
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		assertEquals("猫咪日常", marks.getModel(301, 2).comicTitle);
		p.findViewById(R.id.ll_AddMark).performClick();
		assertEquals("已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, marks.getCount());
	}

	/**
	 * Every open starts at page 1; the new controller replaces any earlier one in the field.
	 */
	private Activity_Preview open(boolean local, int comicId, int volumeId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("islocal", local);
		bundle.putInt("comicid", comicId);
		bundle.putInt("volumeid", volumeId);
		bundle.putInt("page", 1);
		reader = Robolectric.buildActivity(Activity_Preview.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Preview.class).putExtras(bundle)).setup();
		return reader.get();
	}

	private static String page(Activity_Preview p) {
		return ((TextView) p.findViewById(R.id.tv_TopInfo_Page)).getText().toString();
	}

	private static String title(Activity_Preview p) {
		return ((TextView) p.findViewById(R.id.tv_VolumeTitle)).getText().toString();
	}

	/** A tap on the page at sixths of the screen width (5: right third, 3: centre). */
	private static void tap(Activity_Preview p, int sixths) {
		View pic = p.findViewById(R.id.ll_Pic);
		// For example, a width of 480 gives x = 400 for 5 and x = 240 for 3.
		float x = Config.screenWidth * sixths / 6f;
		long t = SystemClock.uptimeMillis();
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		pic.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
		// Advancing the clock by 400 ms also runs work the tap posted with a delay, not only what
		// is queued now.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
