/*
 * Submits the feedback form twice. With nothing filled in, sending only shows a toast and the
 * activity stays open. After the first title is chosen, which changes the content hint, and both
 * fields are filled, the send succeeds, the activity finishes and a thank-you toast shows.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.quaberel.comic.ui.Activity_Feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The feedback form: both fields empty only toasts; a filled form is accepted and closes. */
public class FeedbackJobTest extends AppTest {

	@Test
	public void emptyFormToastsAndFilledFormIsAccepted() {
		Activity form = start(Activity_Feedback.class, null);
		form.findViewById(R.id.btn_Send).performClick();
		assertEquals("请填写联系信息和内容", ShadowToast.getTextOfLatestToast());
		// Runs pending main-thread work, so a finish queued by the click would show in
		// isFinishing.
		settle();
		assertFalse(form.isFinishing());

		form.findViewById(R.id.rb_Title1).performClick();
		EditText content = form.findViewById(R.id.et_Content);
		assertEquals("请填写出现错误的位置和详细情况...", content.getHint().toString());
		((EditText) form.findViewById(R.id.et_Contact)).setText("reader@example.com");
		content.setText("第2话 & 第3话图片打不开");
		form.findViewById(R.id.btn_Send).performClick();
		// Sending completes asynchronously, so the test waits for the finish before checking the
		// toast.
		waitFor(form::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}
