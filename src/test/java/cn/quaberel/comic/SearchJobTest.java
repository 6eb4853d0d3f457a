package cn.quaberel.comic;

import android.app.ActivityGroup;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import cn.quaberel.comic.ui.Activity_Search;
import cn.quaberel.comic.ui.View_ComicList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hot keywords, search, empty keyword, clear. */
public class SearchJobTest extends AppTest {

	@Test
	public void hotKeywordsFillPageAndSearchShowsMatchingComicsUntilCleared() throws Exception {
		ActivityGroup tabMain = startApp();
		((ViewGroup) tabMain.findViewById(R.id.ll_TabMain)).getChildAt(2).performClick();
		Activity_Search search = embedded(tabMain);
		WebView page = search.findViewById(R.id.wv_HotKeyword);
		// The keywords arrive later; wait until the last loaded URL carries them to fillContent.
		waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:fillContent('"));
		String js = shadowOf(page).getLastLoadedUrl();
		// Each link carries a style class; the asset must define every class from s1 to s8.
		assertTrue(js, js.contains("<a href=#1 onClick=window.hotkeyword.startSearch(\"星海\") class=s1>星海</a>")
				&& js.contains("startSearch(\"林风\") class=s7>林风</a>"));
		// The page defines what the app calls
		try (InputStream in = search.getAssets().open("hotkeyword.html")) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// If the asset renames fillContent or drops a class, keywords stop showing without any
			// error.
			assertTrue(html.contains("function fillContent(html)") && html.contains(".s1") && html.contains(".s8"));
		}

		// A keyword link calls window.hotkeyword.startSearch: the comics of that author show
		Object bridge = shadowOf(page).getJavascriptInterface("hotkeyword");
		Method startSearch = bridge.getClass().getDeclaredMethod("startSearch", String.class);
		// page script on a device from SDK 17 on reaches only annotated methods
		assertTrue(startSearch.isAnnotationPresent(JavascriptInterface.class));
		// The bridge method need not be public, so reflection needs access first.
		startSearch.setAccessible(true);
		startSearch.invoke(bridge, "林风");
		EditText keyword = search.findViewById(R.id.et_Keyword);
		View results = search.findViewById(R.id.ll_ComicListContainer);
		waitFor(() -> texts(results).contains("星海旅人"));
		assertEquals("林风", keyword.getText().toString());
		// The header counts the matching comics and quotes the keyword that was searched.
		assertTrue(texts(results).startsWith("共有 1 项符合“林风”的搜索结果\n"));

		// A typed keyword and the search button
		keyword.setText("龙");
		search.findViewById(R.id.btn_Search).performClick();
		waitFor(() -> texts(results).contains("龙之谷传说"));
		assertTrue(texts(results).startsWith("共有 1 项符合“龙”的搜索结果\n"));

		// The clear icon at the right end empties the box and shows the hot keywords again
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP 2 px inside the right edge lands on the clear icon; max keeps x at 0 or
		// more if the box has no width yet.
		keyword.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, Math.max(0, keyword.getWidth() - 2), 5, 0));
		assertEquals("", keyword.getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_HotKeywordContainer).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT, keyword.getInputType()); // the next tap types again

		// Searching nothing only says so
		search.findViewById(R.id.btn_Search).performClick();
		// An empty keyword only shows a toast; no request is sent and the results stay hidden.
		assertEquals("请输入搜索关键字.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, results.getVisibility());
	}
}
