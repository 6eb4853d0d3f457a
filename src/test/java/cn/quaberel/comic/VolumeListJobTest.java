/*
 * Exercises the volume list in two hosts. One is Activity_VolumeList, started as the downloads
 * screen starts it. The other is View_VolumeList, started alone as the reader's pop-up. The first
 * test is one sequence where each step depends on the last: loading page 2, reversing the order,
 * adding a volume to downloads once storage is mounted, opening a volume to read, and opening the
 * downloads screen. The ids helper waits for the list's JSON and settles before reading ids, so
 * calling it also acts as a wait for the first load.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.model.Volume;
import cn.quaberel.comic.ui.Activity_LocalVolume;
import cn.quaberel.comic.ui.Activity_Preview;
import cn.quaberel.comic.ui.Activity_VolumeList;
import cn.quaberel.comic.ui.View_VolumeList;
import cn.quaberel.comic.util.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The volume list, in Activity_VolumeList and as the reader's pop-up. */
public class VolumeListJobTest extends AppTest {

	@Test
	public void volumeListPagesSortsDownloadsReadsAndOpensDownloads() {
		// With 20 per page and 24 volumes for comic 13, the list has two pages: 20 rows first,
		// then 4 more.
		Config.volumeListPageSize = 20; // the settings' smallest choice
		Bundle extras = new Bundle(); // as Activity_LocalVolume builds it
		extras.putString("fromactivityname", "downvolume");
		extras.putInt("comicid", 13);
		extras.putString("activitytitle", "钢铁之心");
		extras.putBoolean("isshowtopnum", true);
		// The activitytitle extra becomes the screen's title.
		Activity_VolumeList activity = start(Activity_VolumeList.class, extras);
		assertEquals("钢铁之心", ((TextView) activity.findViewById(R.id.tv_ActivityTitle)).getText().toString());
		View_VolumeList view = embedded(activity);
		assertEquals(Arrays.asList(1301, 1302), ids(view).subList(0, 2));
		ListView list = view.findViewById(R.id.lv_VolumeList);
		// The rows start with a header naming the comic and its 24 volumes, then a sort label,
		// then each volume with its picture count.
		assertTrue(texts(list).startsWith("钢铁之心 共24卷\n排序\n第1话\n3 张 \n第2话\n3 张 \n"));
		assertEquals(20, view.json_VolumeList.arrVolumeList.size());
		// A footer is present while another page remains.
		assertEquals(1, list.getFooterViewsCount()); // page 1 of 2

		// Scrolled to the end, the list loads page 2 and drops its footer
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> view.json_VolumeList.arrVolumeList.size() == 24);
		assertEquals(0, list.getFooterViewsCount());

		// Sort toggle: descending, kept in the settings
		view.findViewById(R.id.ll_Sort).performClick();
		// After the toggle, the first volume is the last one, 1324.
		waitFor(() -> view.json_VolumeList.arrVolumeList.get(0).id == 1324);
		assertEquals(Arrays.asList(1324, 1323), ids(view).subList(0, 2));
		// The new order is kept in Config.volumeListOrderBy, where 1 here is the descending order.
		assertEquals(1, Config.volumeListOrderBy);
		settle();

		// Add 第24话 to downloads: not while the SD card it saves to is missing
		DALLocalVolume volumes = new DALLocalVolume(activity, Config.db);
		// The list is looked up again after the re-sort. Row 1, the first volume below the header,
		// is now 第24话 with id 1324, and row 2 is 1323.
		list = view.findViewById(R.id.lv_VolumeList);
		View row = list.getChildAt(1);
		row.findViewById(R.id.ll_Down).performClick();
		// Without mounted external storage, nothing is saved and a toast points the user to phone
		// storage.
		assertEquals("未检测到SD卡,请进入\"设置\"更改为手机存储", ShadowToast.getTextOfLatestToast());
		assertEquals(0, volumes.getCount(13, -1));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Besides changing the shadowed state, the mount broadcast is sent, and settle() lets its
		// receivers run before the retry.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		settle();
		row.findViewById(R.id.ll_Down).performClick();
		settle();
		// Adding the volume also records comic 13 as a local comic, and that row's download button
		// is disabled afterwards.
		assertEquals(1, volumes.getCount(13, -1));
		assertEquals("第24话", volumes.getModel(1324).volumeTitle);
		assertEquals("钢铁之心", new DALLocalComic(activity, Config.db).getModel(13).comicTitle);
		assertFalse(list.getChildAt(1).findViewById(R.id.ll_Down).isEnabled());

		// Read a volume
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Reading starts Activity_Preview with the volume id and islocal false, and the list
		// screen stays open.
		Intent read = shadowOf(view).getNextStartedActivity();
		assertEquals(Activity_Preview.class.getName(), read.getComponent().getClassName());
		assertEquals(1323, read.getIntExtra("volumeid", 0));
		assertEquals(false, read.getBooleanExtra("islocal", true));
		assertFalse(view.isFinishing());

		// Its downloads button opens the downloads screen, which then hides its own volume-list button
		activity.findViewById(R.id.btn_DownVolume).performClick();
		Intent down = shadowOf(activity).peekNextStartedActivity();
		// The downloads screen is told it came from the volume list through fromactivityname, and
		// then hides its own volume-list button.
		assertEquals("volumelist", down.getStringExtra("fromactivityname"));
		assertEquals(13, down.getIntExtra("comicid", 0));
		Activity local = next(activity);
		assertTrue(local instanceof Activity_LocalVolume);
		assertEquals(View.GONE, local.findViewById(R.id.ib_VolumeList).getVisibility());
	}

	@Test
	public void readingFromTheReadersPopUpClosesIt() {
		Bundle extras = new Bundle(); // as Activity_Preview's 目录 builds it
		extras.putInt("comicid", 1);
		extras.putBoolean("islocal", false);
		// With isfinish set, the pop-up closes after a volume is picked, as the last check
		// confirms.
		extras.putBoolean("isfinish", true);
		View_VolumeList view = start(View_VolumeList.class, extras);
		assertEquals(Arrays.asList(101, 102, 103), ids(view));
		ListView list = view.findViewById(R.id.lv_VolumeList);
		// Comic 1 has three volumes, all on the first page, so no footer is added.
		assertEquals(0, list.getFooterViewsCount()); // the only page
		// Row 2 is volume 102, since row 0 precedes the first volume.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(102, shadowOf(view).getNextStartedActivity().getIntExtra("volumeid", 0));
		assertTrue(view.isFinishing());
	}

	private static List<Integer> ids(View_VolumeList view) {
		// Waits for the first page's JSON, then settle() lets the list bind it before ids are
		// read.
		waitFor(() -> view.json_VolumeList != null);
		settle();
		List<Integer> ids = new ArrayList<Integer>();
		for (Volume v : view.json_VolumeList.arrVolumeList)
			ids.add(v.id);
		return ids;
	}
}
