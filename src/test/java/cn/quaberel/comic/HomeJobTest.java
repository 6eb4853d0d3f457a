/*
 * Checks the home screen through nested embedded activities. On a fresh start there is no history,
 * so the main view holds a comic list with an embedded recommendation gallery. The test checks its
 * title, the order of the list and the picture sizes once every image task is done. A second test
 * inserts one history row first and expects the history view to come up instead.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.ui.Activity_Comic;
import cn.quaberel.comic.ui.View_ComicList;
import cn.quaberel.comic.ui.View_History;
import cn.quaberel.comic.ui.View_Main;
import cn.quaberel.comic.ui.View_MainRecommend;
import cn.quaberel.comic.util.Config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, recommended first on a fresh start and recent reading once there is history. */
public class HomeJobTest extends AppTest {

	@Test
	public void freshStartShowsRecommendedGalleryOverComicList() {
		Activity main = embedded(startApp());
		// With no history, the main screen embeds View_Main.
		assertTrue(embedded(main) instanceof View_Main);
		View_ComicList list = embedded(embedded(main));
		waitFor(() -> list.json_ComicList != null);
		View_MainRecommend recommend = embedded(list);
		waitFor(() -> recommend.json_MainRecommend != null);
		settle();
		assertEquals("夏日恋曲", ((TextView) recommend.findViewById(R.id.tv_Title)).getText().toString());
		// Below the gallery: the recommended comics, last updated first
		ListView lv = list.findViewById(R.id.lv_ComicList);
		String titles = "";
		// Starts after the header rows and builds each row from the adapter, so only comic titles
		// are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++)
			titles += ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_Title)).getText() + " ";
		assertEquals("龙之谷传说 星海旅人 夏日恋曲 机甲纪元 剑与少年 ", titles);

		// Once every picture is fetched, the banner and the comic's own cover are kept apart
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// An idle AsyncTask pool, an empty queue and an idle main looper together mean every
		// picture task has finished.
		waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle());
		Gallery gallery = recommend.findViewById(R.id.mg_ComicList);
		ImageView banner = gallery.getAdapter().getView(gallery.getSelectedItemPosition(), null, gallery).findViewById(R.id.iv_Pic);
		// The selected banner keeps a 320-pixel-wide bitmap, while comic 4's page shows a
		// 120-pixel cover.
		assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		Bundle extras = new Bundle();
		extras.putInt("comicid", 4);
		ImageView cover = start(Activity_Comic.class, extras).findViewById(R.id.iv_Pic);
		waitFor(() -> cover.getDrawable() != null);
		assertEquals(120, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void historyOpensRecentReadingFirst() {
		History h = new History();
		h.comicId = 3;
		h.comicTitle = "猫咪日常";
		h.author = "小米";
		h.picUrl = "http://img.comicapp.example/cover/3.png";
		h.volumeId = 301;
		h.volumeTitle = "第1话";
		h.page = 2;
		h.isLocal = false;
		h.datetime = "2012-07-01 10:00:00";
		// Inserted before the app starts, so history exists at launch.
		new DALHistory(RuntimeEnvironment.getApplication(), Config.db).insert(h);

		Activity main = embedded(startApp());
		View_History history = embedded(main);
		// Waits for the history view's list data to load before reading its text.
		waitFor(() -> history.arrHistory != null);
		settle();
		String shown = texts(history);
		assertTrue(shown, shown.contains("猫咪日常") && shown.contains("第1话"));
	}
}
