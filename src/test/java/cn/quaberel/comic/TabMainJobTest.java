/*
 * Walks the tab screen. Each tab must embed its own activity, whose decor view becomes child 0 of
 * the body container. The test then covers the home screen's search button, the exit prompt on
 * back, and the options menu items for help and about.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.quaberel.comic.ui.Activity_About;
import cn.quaberel.comic.ui.Activity_Class;
import cn.quaberel.comic.ui.Activity_Help;
import cn.quaberel.comic.ui.Activity_Home;
import cn.quaberel.comic.ui.Activity_LocalComic;
import cn.quaberel.comic.ui.Activity_Main;
import cn.quaberel.comic.ui.Activity_Search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab screen. */
public class TabMainJobTest extends AppTest {

	@Test
	public void tabsSearchBroadcastBackAndMenu() {
		ActivityGroup tabMain = startApp();
		ViewGroup tabs = tabMain.findViewById(R.id.ll_TabMain);
		ViewGroup body = tabMain.findViewById(R.id.BodyContainer);
		Class<?>[] screens = { Activity_Main.class, Activity_Class.class, Activity_Search.class,
				Activity_LocalComic.class, Activity_Home.class };
		// Tabs are clicked from last to first because startApp already shows the home tab at index
		// 0, so every click changes the embedded screen.
		for (int i = screens.length - 1; i >= 0; i--) {
			tabs.getChildAt(i).performClick();
			Activity screen = embedded(tabMain);
			assertTrue("tab " + i, screens[i].isInstance(screen));
			// The embedded activity's decor view is placed in the body container at index 0.
			assertSame(screen.getWindow().getDecorView(), body.getChildAt(0));
		}

		// The search button of the home screen opens the search tab
		embedded(tabMain).findViewById(R.id.ib_Search).performClick();
		// The main looper is idled so work queued by the click runs before the check.
		shadowOf(getMainLooper()).idle();
		assertTrue(embedded(tabMain) instanceof Activity_Search);

		// Back asks to exit
		tabMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定退出百秀漫画？", shadowOf(exit).getMessage().toString());
		// The prompt alone does not finish the tab screen.
		assertTrue(!tabMain.isFinishing());

		// The options menu opens help and about
		Menu menu = new RoboMenu(tabMain);
		// The menu is built directly into a RoboMenu; item 0 must open help and item 1 about, as
		// the next checks require.
		tabMain.onCreateOptionsMenu(menu);
		tabMain.onOptionsItemSelected(menu.getItem(0));
		assertTrue(next(tabMain) instanceof Activity_Help);
		tabMain.onOptionsItemSelected(menu.getItem(1));
		assertTrue(next(tabMain) instanceof Activity_About);
	}
}
