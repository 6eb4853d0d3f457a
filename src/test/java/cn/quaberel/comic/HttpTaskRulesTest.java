/*
 * Exercises the failures of the HTTP string task in two display modes. Inside a page container, a
 * failure replaces the body with a tap-to-retry message. With the progress-dialog container, each
 * outcome becomes a toast instead. Both tests reach the failures in three ways: by turning the
 * shadowed network off with setNetwork(-1), by stopping the inherited server, or by pointing the
 * task at a picture whose body cannot be parsed as JSON. Order matters, because once server.stop()
 * runs, every later request in that test fails to connect.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.core.ActivityGroup_Base.GetStringByHttpTask;
import cn.quaberel.comic.ui.Activity_UserLogin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ActivityGroup_Base.GetStringByHttpTask: what each failure shows, in a page container and with a progress dialog. */
public class HttpTaskRulesTest extends AppTest {

	/**
	 * A picture served by the stub server: the fetch succeeds but returns a body that is not JSON,
	 * which reaches the parse-failure branch.
	 */
	private static final String PICTURE = "http://img.comicapp.example/cover/1.png";

	@Test
	public void containerShowsNetworkFailServerDataFailAndRetries() {
		ActivityGroup tabMain = startApp();
		ViewGroup tabs = tabMain.findViewById(R.id.ll_TabMain);

		// No network: the classes tab shows the network failure, whose click retries
		setNetwork(-1);
		tabs.getChildAt(1).performClick();
		Activity classes = embedded(tabMain);
		waitFor(() -> texts(classes).contains("网络连接失败，点击重试"));
		// The network is restored before the retry click, so the reload reaches the server and the
		// region filter text appears.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		classes.findViewById(R.id.ll_LoadData).performClick();
		waitFor(() -> texts(classes).contains("地区"));

		// A body that is not JSON
		new GetStringByHttpTask(classes, "main_class", R.id.ll_BodyContainer, null, null).execute(PICTURE);
		waitFor(() -> texts(classes).contains("载入数据失败，点击重试"));

		// No server: the search tab's hot keywords show the data failure
		server.stop();
		tabs.getChildAt(2).performClick();
		Activity search = embedded(tabMain);
		waitFor(() -> texts(search).contains("载入数据失败，点击重试"));
	}

	@Test
	public void progressDialogToastsEachOutcome() {
		Activity login = start(Activity_UserLogin.class, null);
		((EditText) login.findViewById(R.id.et_LoginName)).setText("reader");
		((EditText) login.findViewById(R.id.et_PassWord)).setText("wrong");

		// The server's message
		login.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is dismissed even when the server answers with a failure message.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		new GetStringByHttpTask(login, "userlogin", ActivityGroup_Base.CONTAINER_PROGRESSDIALOG, null, null).execute(PICTURE);
		waitFor(() -> "解析数据失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

		setNetwork(-1);
		login.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> "没有网络，请检查后重试".equals(ShadowToast.getTextOfLatestToast()));

		setNetwork(ConnectivityManager.TYPE_WIFI);
		server.stop();
		login.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> "连接服务器失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// No failure outcome finishes the login screen.
		assertTrue(!login.isFinishing());
	}
}
