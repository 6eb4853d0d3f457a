package cn.quaberel.comic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.quaberel.comic.net.NetWork;
import cn.quaberel.comic.ui.Activity_Comic;
import cn.quaberel.comic.ui.Activity_ComicList;
import cn.quaberel.comic.ui.View_ComicList;
import cn.quaberel.comic.util.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comic list of a class: next page on scroll, open a comic, long press menu. */
public class ComicListJobTest extends AppTest {

	@Test
	public void pagesOpensAndLongPressMenu() {
		startApp();
		Config.comicListPageSize = 10; // the settings' smallest choice: the 12 long comics take two pages
		Bundle extras = new Bundle();
		extras.putString("fromactivityname", "classlist");
		extras.putString("activitytitle", "长篇");
		extras.putString("spaceid", "1");
		View_ComicList list = embedded(start(Activity_ComicList.class, extras));
		waitFor(() -> list.json_ComicList != null);
		settle();
		ListView lv = list.findViewById(R.id.lv_ComicList);
		// A first page of 10 with a footer means more comics remain to load.
		assertEquals(10, list.json_ComicList.arrComicList.size());
		assertEquals(1, lv.getFooterViewsCount());

		// Open the first comic
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		// Child 1 is the first comic, because child 0 is the title row.
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Activity_Comic.class.getName(), open.getComponent().getClassName());
		assertEquals(8, open.getIntExtra("comicid", 0)); // 龙之谷传说, last updated of the long ones

		// Long press: info opens the comic; adding to the bag needs a signed-in user
		longPressChoose(lv, 0);
		// Menu item 0 opens the comic; item 1 adds it to the bag.
		assertEquals(8, shadowOf(list).getNextStartedActivity().getIntExtra("comicid", 0));
		longPressChoose(lv, 1);
		assertEquals("您的操作需要先登录", ShadowToast.getTextOfLatestToast());
		signIn();
		longPressChoose(lv, 1);
		waitFor(() -> "已添加到收藏夹".equals(ShadowToast.getTextOfLatestToast()));
		// The server's bag list shows the add reached the server, not only the toast.
		assertTrue(NetWork.getServerString(list, Config.SERVER_URL + "?cmd=baglist").contains("龙之谷传说"));

		// Scrolled to the end, the list loads the next page and drops its footer
		lv.setSelection(lv.getCount() - 1);
		settle();
		// The list loads its next page on an idle scroll state, delivered here by hand once the
		// selection has settled.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.json_ComicList.arrComicList.size() == 12);
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals(13, lv.getCount()); // title row and 12 comics
	}

	/**
	 * Long-presses the first comic row and checks that the menu is for that comic before choosing.
	 */
	private static void longPressChoose(ListView lv, int item) {
		lv.getChildAt(1).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("龙之谷传说", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(item);
	}
}
