/*
 * Drives the tab screen's options menu. Menu item 0 opens help, whose text must mention every tab
 * label, and item 1 opens about, whose web view loads a bundled asset. Both screens close on
 * ib_Back.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import cn.quaberel.comic.ui.Activity_About;
import cn.quaberel.comic.ui.Activity_Help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help and About from the tab screen's options menu, their content, and ib_Back. */
public class AboutHelpJobTest extends AppTest {

	@Test
	public void menuOpensHelpAndAboutWithContentAndBackCloses() throws Exception {
		Activity tabMain = startApp();
		assertTrue(shadowOf(tabMain).clickMenuItem(0));
		Activity help = next(tabMain);
		assertTrue(help instanceof Activity_Help);
		assertTrue(texts(help).contains("阅读时点击屏幕中间显示菜单，点击左右两侧翻页。"));
		// each tab is told of under its own label
		for (String tab : texts(tabMain.findViewById(R.id.ll_TabMain)).split("\n")) {
			// Tab labels are read from ll_TabMain, one per line, and each must appear in the help
			// text followed by a full-width colon.
			assertTrue(tab, texts(help).contains(tab + "："));
		}
		help.findViewById(R.id.ib_Back).performClick();
		assertTrue(help.isFinishing());

		assertTrue(shadowOf(tabMain).clickMenuItem(1));
		Activity about = next(tabMain);
		assertTrue(about instanceof Activity_About);
		WebView page = about.findViewById(R.id.wv_About);
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/about.html", url);
		// The loaded URL minus its asset prefix is the asset's path, which is read here to check
		// the page's heading.
		try (InputStream in = about.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>百秀漫画 3.0</h1>"));
		}
		about.findViewById(R.id.ib_Back).performClick();
		assertTrue(about.isFinishing());
	}
}
