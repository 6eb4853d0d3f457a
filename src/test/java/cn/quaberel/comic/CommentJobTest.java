/*
 * Drives a comic's comments tab against the server. Sixteen comments are posted straight to the
 * API, and the Comic activity is opened on its comments tab. The embedded comment view is then
 * checked for a first page of fifteen, newest first, and for a second page fetched on scroll. Last
 * come the toast for empty text and a posted comment that lands at the top.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.quaberel.comic.net.NetWork;
import cn.quaberel.comic.ui.Activity_Comic;
import cn.quaberel.comic.ui.View_CommentList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comic's comments tab: first page, next page on scroll, toast on empty text, post when signed in. */
public class CommentJobTest extends AppTest {
	static final String API = "http://api.comics.example/android30.aspx?cmd=";

	@Test
	public void listPagesAndSignedInUserPosts() {
		// Posting through commentadd needs a signed-in user. The loop asserts a true status on
		// each reply, so a later count mismatch cannot come from a rejected post.
		signIn();
		for (int i = 1; i <= 16; i++) {
			assertTrue(NetWork.getServerString(null, API + "commentadd&comicid=3&content=c" + i).contains("\"status\":true"));
		}
		Bundle extras = new Bundle();
		extras.putInt("comicid", 3); // one class id: its recommendation query matches it
		Activity comic = start(Activity_Comic.class, extras);
		// The tab label carries the comment count, so this wait proves all sixteen posts are
		// visible before the tab is opened.
		waitFor(() -> texts(comic).contains("评论(16)"));
		((android.view.ViewGroup) comic.findViewById(R.id.ll_MyTabContainer)).getChildAt(3).performClick();
		View_CommentList comments = embedded(comic);
		waitFor(() -> comments.json_CommentList != null);
		ListView list = comments.findViewById(R.id.lv_CommentList);
		// Fifteen of sixteen shows the page size; c16 at index 0 shows the newest comes first.
		assertEquals(15, comments.json_CommentList.arrCommentList.size());
		assertEquals("c16", comments.json_CommentList.arrCommentList.get(0).content);

		list.setSelection(list.getCount() - 1);
		// One frame lays out the rows, so the scroll listener sees the last row as visible.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// A touch-scroll state, not only an idle one, is enough here to fetch the last comment,
		// c1.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		waitFor(() -> comments.json_CommentList.arrCommentList.size() == 16);
		assertEquals("c1", comments.json_CommentList.arrCommentList.get(15).content);

		comments.findViewById(R.id.btn_Send).performClick();
		assertEquals("请填写评论内容.", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.et_Content)).setText("画得真好");
		comments.findViewById(R.id.btn_Send).performClick();
		waitFor(() -> "画得真好".equals(comments.json_CommentList.arrCommentList.get(0).content));
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// A successful post empties the input box.
		assertEquals("", ((EditText) comments.findViewById(R.id.et_Content)).getText().toString());
		assertTrue(NetWork.getServerString(null, API + "commentlist&comicid=3&pagesize=1").contains("画得真好"));
	}
}
