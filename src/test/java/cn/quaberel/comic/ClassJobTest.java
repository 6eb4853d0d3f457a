/*
 * Drives the classes tab. Its three root tabs each list sub-classes with comic counts, and a
 * sub-class opens a comic list filtered by that id, whose sort tabs reorder it and set
 * Config.comicListOrderByPosition. A second test shrinks the page size to 4 so that an area of 5
 * comics takes two pages. It checks that scrolling to the end loads page 2 once and then stops.
 */
package cn.quaberel.comic;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.quaberel.comic.model.ComicList;
import cn.quaberel.comic.ui.Activity_Class;
import cn.quaberel.comic.ui.Activity_ComicList;
import cn.quaberel.comic.ui.View_ComicList;
import cn.quaberel.comic.util.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classes tab, sub-class list, the filtered comic list and its sort tabs; its paging. */
public class ClassJobTest extends AppTest {

	@Test
	public void subClassOpensFilteredComicListWhoseSortTabsReorderIt() {
		Activity_Class classes = openClasses();
		ViewGroup rootTabs = classes.findViewById(R.id.ll_MyTabContainer);
		ListView list = classes.findViewById(R.id.ListView_ClassList);
		assertEquals("地区\n篇幅\n情节\n", texts(rootTabs));
		assertEquals("大陆\n5本\n日本\n4本\n欧美\n8本\n", texts(list));
		// Tab 2, the plot classes, has 6 entries.
		rootTabs.getChildAt(2).performClick();
		settle();
		assertEquals(6, list.getCount());
		assertTrue(texts(list).startsWith("热血\n4本\n冒险\n3本\n"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(classes).peekNextStartedActivity();
		// The chosen sub-class reaches the comic list as a string extra.
		assertEquals("2", intent.getStringExtra("classid"));
		Activity_ComicList comicList = (Activity_ComicList) next(classes);
		assertTrue(texts(comicList).startsWith("冒险漫画\n更新\n新上架\n人气\n评分\n"));
		// ids waits for the embedded list's data, then returns the comic ids in the order shown.
		assertEquals(Arrays.asList(8, 1, 2), ids(embedded(comicList)));

		// 评分: grade, then id
		((ViewGroup) comicList.findViewById(R.id.ll_MyTabContainer)).getChildAt(3).performClick();
		assertEquals(Arrays.asList(2, 8, 1), ids(embedded(comicList)));
		assertEquals(3, Config.comicListOrderByPosition);
	}

	@Test
	public void areaListPagesOnScrollUntilTheLastPage() {
		Config.comicListPageSize = 4;
		Activity_Class classes = openClasses();
		ListView list = classes.findViewById(R.id.ListView_ClassList);
		list.performItemClick(list.getChildAt(0), 0, 0); // 大陆: 5 comics
		assertEquals("1", shadowOf(classes).peekNextStartedActivity().getStringExtra("areaid"));
		View_ComicList view = embedded(next(classes));
		assertEquals(Arrays.asList(1, 10, 5, 3), ids(view));
		ListView comics = view.findViewById(R.id.lv_ComicList);
		// One footer remains while a second page is left; it is gone once page 2 has been
		// appended.
		assertEquals(1, comics.getFooterViewsCount());

		scrollToEnd(comics);
		waitFor(() -> view.json_ComicList.arrComicList.size() == 5);
		assertEquals(Arrays.asList(1, 10, 5, 3, 7), ids(view));
		assertEquals(0, comics.getFooterViewsCount());
		scrollToEnd(comics); // page 2 of 2: no further request
		settle();
		assertEquals(5, view.json_ComicList.arrComicList.size());
	}

	private static Activity_Class openClasses() {
		ActivityGroup tabMain = startApp();
		((ViewGroup) tabMain.findViewById(R.id.ll_TabMain)).getChildAt(1).performClick();
		Activity_Class classes = embedded(tabMain);
		waitFor(() -> classes.findViewById(R.id.ListView_ClassList) != null);
		settle();
		return classes;
	}

	/**
	 * Selects the last row and lets layout settle so the last visible position updates. Then it
	 * calls the list's scroll listener by hand with SCROLL_STATE_IDLE.
	 */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static List<Integer> ids(View_ComicList view) {
		// Waits until the first page has arrived, so the ids are never read from an unset list.
		waitFor(() -> view.json_ComicList != null);
		List<Integer> ids = new ArrayList<Integer>();
		for (ComicList c : view.json_ComicList.arrComicList)
			ids.add(c.id);
		return ids;
	}
}
