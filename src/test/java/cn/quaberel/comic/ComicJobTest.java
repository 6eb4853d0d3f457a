/*
 * Exercises the comic page for comic 2: its info and tab labels, the embedded recommendation
 * gallery, and the tabs that embed the volume, local-volume and comment screens. It also checks
 * that the read button moves from start to continue once the reader has run, and adding to the bag
 * before and after sign-in. The second test starts the recommendation screen with the server down,
 * rotates it, then retries against a fresh server for an area with no comics.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.quaberel.comic.ui.Activity_Comic;
import cn.quaberel.comic.ui.Activity_Preview;
import cn.quaberel.comic.ui.View_CommentList;
import cn.quaberel.comic.ui.View_Comic_Recommend;
import cn.quaberel.comic.ui.View_LocalVolume;
import cn.quaberel.comic.ui.View_VolumeList;
import stub.ComicServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comic page. */
public class ComicJobTest extends AppTest {

	@Test
	public void comicPageShowsInfoTabsAndRecommendationsReadsContinuesAndAddsToBag() {
		startApp();
		Bundle extras = new Bundle();
		extras.putInt("comicid", 2);
		ActivityController<Activity_Comic> controller = Robolectric.buildActivity(Activity_Comic.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Comic.class).putExtras(extras)).setup();
		Activity_Comic comic = controller.get();
		waitFor(() -> "剑与少年".equals(((TextView) comic.findViewById(R.id.tv_Title)).getText().toString()));
		assertEquals("高桥一郎", ((TextView) comic.findViewById(R.id.tv_Author)).getText().toString());
		assertEquals(View.VISIBLE, comic.findViewById(R.id.iv_Recommend).getVisibility());
		waitFor(() -> ((ImageView) comic.findViewById(R.id.iv_Pic)).getDrawable() != null);
		ViewGroup tabs = comic.findViewById(R.id.ll_MyTabContainer);
		assertEquals("简介\n目录(4)\n下载(0)\n评论(0)\n", texts(tabs));
		ViewGroup info = comic.findViewById(R.id.ll_InfoContainer);
		assertTrue(texts(info).contains("一把会说话的剑"));

		// The gallery asks for the comic's area, space and classes and shows the comics found
		View_Comic_Recommend recommend = embedded(comic);
		waitFor(() -> recommend.json_ComicList != null);
		settle();
		// The recommendation activity's decor view is the first child of the recommend container,
		// which is how its window is embedded there.
		assertEquals(recommend.getWindow().getDecorView(),
				((ViewGroup) comic.findViewById(R.id.ll_RecommendContainer)).getChildAt(0));
		String shown = texts(comic.findViewById(R.id.ll_RecommendContainer));
		assertTrue(shown, shown.contains("龙之谷传说") && shown.contains("忍者学园"));
		Gallery gallery = recommend.findViewById(R.id.g_ComicList);
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		int picked = shadowOf(comic).getNextStartedActivity().getIntExtra("comicid", 0);
		// The gallery's selected item may be any of the recommended comics, comic 2 itself
		// included.
		assertTrue("" + picked, picked == 2 || picked == 8 || picked == 12);

		// Index 0 is the info tab, left unchecked; tabs 1 to 3 must each embed their screen as the
		// info container's first child.
		Class<?>[] views = { null, View_VolumeList.class, View_LocalVolume.class, View_CommentList.class };
		for (int i = 1; i < views.length; i++) {
			tabs.getChildAt(i).performClick();
			Activity view = embedded(comic);
			assertTrue(views[i].isInstance(view));
			assertEquals(view.getWindow().getDecorView(), info.getChildAt(0));
		}
		// The comments tab is opened last, and with no comments its placeholder text appears.
		waitFor(() -> texts(info).contains("暂无"));

		// Read from the first volume; once the reader saved history the button continues it
		Button read = comic.findViewById(R.id.btn_Preview);
		assertEquals("开始阅读", read.getText().toString());
		read.performClick();
		Intent intent = shadowOf(comic).peekNextStartedActivity();
		assertEquals(Activity_Preview.class.getName(), intent.getComponent().getClassName());
		assertEquals(false, intent.getBooleanExtra("islocal", true));
		assertEquals(201, intent.getIntExtra("volumeid", 0));
		assertEquals(1, intent.getIntExtra("page", 0));
		// Running the reader up to its first chapter and then destroying it lets it save reading
		// history; pausing and resuming the comic page then refreshes the button.
		ActivityController<Activity_Preview> reader = Robolectric.buildActivity(Activity_Preview.class,
				shadowOf(comic).getNextStartedActivity()).setup();
		waitFor(() -> texts(reader.get()).contains("第1话"));
		reader.pause().stop().destroy();
		controller.pause().resume();
		assertEquals("继续阅读", read.getText().toString());
		read.performClick();
		intent = shadowOf(comic).getNextStartedActivity();
		assertEquals(201, intent.getIntExtra("volumeid", 0));
		assertEquals(2, intent.getIntExtra("comicid", 0));

		// The bag needs a signed-in user
		comic.findViewById(R.id.btn_BagAdd).performClick();
		// Without a user the bag refuses with a toast; the shared signIn helper then signs in the
		// stub's seeded account.
		assertEquals("您的操作需要登录.", ShadowToast.getTextOfLatestToast());
		signIn();
		comic.findViewById(R.id.btn_BagAdd).performClick();
		waitFor(() -> "已添加到收藏夹".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recommendationsTurnedBeforeTheAnswerAndFoundEmptyLeaveAnEmptyGallery() {
		Bundle extras = new Bundle();
		extras.putInt("areaid", 9); // an area with no comics
		// With the server down, the first request gets no answer, which leaves the ll_LoadData
		// retry view instead of a gallery.
		server.stop(); // no answer yet, so no gallery
		View_Comic_Recommend recommend = start(View_Comic_Recommend.class, extras);
		waitFor(() -> recommend.findViewById(R.id.ll_LoadData) != null);
		// The configuration change is delivered while json_ComicList is still null.
		recommend.onConfigurationChanged(recommend.getResources().getConfiguration());
		server = ComicServer.start();
		// Clicking ll_LoadData retries against the restarted server; area 9 comes back with no
		// comics, so the gallery holds none.
		recommend.findViewById(R.id.ll_LoadData).performClick();
		waitFor(() -> recommend.json_ComicList != null);
		settle();
		assertEquals(0, ((Gallery) recommend.findViewById(R.id.g_ComicList)).getCount());
	}
}
