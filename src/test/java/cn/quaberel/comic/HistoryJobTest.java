/*
 * Seeds two history rows through DALHistory, opens the app and drives the history view on the home
 * tab. Rows appear newest first. A click opens the reader at the saved volume, page and local
 * flag. Context-menu items 1 to 3 open comic info, clear one row and clear all, each checked
 * against both the table and the view's list.
 */
package cn.quaberel.comic;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.ui.Activity_Comic;
import cn.quaberel.comic.ui.Activity_Preview;
import cn.quaberel.comic.ui.View_History;
import cn.quaberel.comic.util.Config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recent reading on the home tab: list, continue, info, clear one, clear all. */
public class HistoryJobTest extends AppTest {

	@Test
	public void listContinuesOpensInfoAndClears() {
		DALHistory dal = new DALHistory(RuntimeEnvironment.getApplication(), Config.db);
		add(dal, 1, "星海旅人", 102, 3, false, "2012-06-01 10:00:00");
		// Comic 2 has the later time, so it becomes the first data row.
		add(dal, 2, "剑与少年", 201, 2, true, "2012-06-02 10:00:00");

		// Two levels of embedding: the tab host holds the main screen, which holds the history
		// view.
		View_History history = embedded(embedded(startApp()));
		waitFor(() -> history.findViewById(R.id.lv_ComicList) != null
				&& ((ListView) history.findViewById(R.id.lv_ComicList)).getAdapter() != null);
		ListView list = history.findViewById(R.id.lv_ComicList);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the rows are laid out
		String shown = texts(list);
		// The volume title is derived by the helper: 201 % 100 = 1 gives 第1话 for comic 2, while
		// 102 gives 第2话.
		assertTrue(shown, shown.indexOf("剑与少年") < shown.indexOf("星海旅人") && shown.contains("上次看到 第1话"));

		// Child 0 is the title row.
		list.performItemClick(list.getChildAt(1), 1, 0); // the newest row, under the title row
		Intent read = shadowOf(history).getNextStartedActivity();
		assertEquals(Activity_Preview.class.getName(), read.getComponent().getClassName());
		assertEquals(2, read.getIntExtra("comicid", 0));
		assertEquals(201, read.getIntExtra("volumeid", 0));
		assertEquals(2, read.getIntExtra("page", 0));
		assertTrue(read.getBooleanExtra("islocal", false));

		menu(list, 2, 1); // 简介 of 星海旅人
		Intent info = shadowOf(history).getNextStartedActivity();
		assertEquals(Activity_Comic.class.getName(), info.getComponent().getClassName());
		assertEquals(1, info.getIntExtra("comicid", 0));

		// Row 1 is still comic 2, since the info item cleared nothing.
		menu(list, 1, 2); // 清除 剑与少年
		assertEquals(1, dal.getCount());
		assertEquals(1, history.arrHistory.size());
		assertEquals(null, dal.getModel(2));

		// After the single clear, row 1 is comic 1; clear all empties both table and list.
		menu(list, 1, 3); // 清除所有
		assertEquals(0, dal.getCount());
		// Adapter count minus header and footer rows leaves only the data rows.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** A long press on a row, then the context menu's item. */
	private static void menu(ListView list, int row, int item) {
		// A frame first so the rows exist; the idle after the click runs the chosen action.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		shadowOf(getMainLooper()).idle();
	}

	private static void add(DALHistory dal, int comicId, String title, int volumeId, int page, boolean local, String time) {
		History h = new History();
		h.comicId = comicId;
		h.comicTitle = title;
		h.author = "";
		h.picUrl = "http://img.comicapp.example/cover/" + comicId + ".png";
		h.volumeId = volumeId;
		// Builds the title from the last two digits of the volume id.
		h.volumeTitle = "第" + (volumeId % 100) + "话";
		h.page = page;
		h.isLocal = local;
		h.datetime = time;
		dal.insert(h);
	}
}
