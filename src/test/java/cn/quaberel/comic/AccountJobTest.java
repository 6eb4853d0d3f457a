/*
 * Runs the account tab against the stub server: failing and working sign-in, info edits, the bag
 * and online-marks sub-tabs, sign-out, a second user, auto sign-in from saved credentials, and
 * registration. Helpers click into the tab group and return the embedded activity. Results are
 * checked through Config.user, the config preferences, toasts and direct server queries. Server
 * state is set up by sending the stub's commands through NetWork before a list is opened.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.quaberel.comic.net.NetWork;
import cn.quaberel.comic.ui.Activity_Comic;
import cn.quaberel.comic.ui.Activity_Home;
import cn.quaberel.comic.ui.View_Bag;
import cn.quaberel.comic.ui.View_Mark;
import cn.quaberel.comic.ui.View_UserLogin;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab: sign in, info, edits, bag, online marks, sign out, auto sign-in, register. */
public class AccountJobTest extends AppTest {

	/**
	 * The account tab is the fifth child of the tab bar.
	 */
	private static Activity_Home accountTab(ActivityGroup tabMain) {
		((ViewGroup) tabMain.findViewById(R.id.ll_TabMain)).getChildAt(4).performClick();
		return embedded(tabMain);
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void signIn(Activity login, String name, String pass) {
		fill(login, R.id.et_LoginName, name);
		fill(login, R.id.et_PassWord, pass);
		login.findViewById(R.id.btn_Login).performClick();
	}

	/**
	 * Polls until the latest toast shows the text, for answers that arrive from background work.
	 */
	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SharedPreferences saved() {
		// Reads the "config" preferences where the app keeps the saved credentials.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}

	/** Picks the home tab and returns its screen once its list is filled. */
	private static ListView homeTab(Activity_Home home, int tab, int listId) {
		((ViewGroup) home.findViewById(R.id.ll_MyTabContainer)).getChildAt(tab).performClick();
		Activity view = embedded(home);
		// A lookup on a view that hasn't loaded yet throws, which waitFor counts as false, so this
		// waits for both the list and its adapter.
		waitFor(() -> view.findViewById(listId) != null && ((ListView) view.findViewById(listId)).getAdapter() != null);
		settle();
		return view.findViewById(listId);
	}

	@Test
	public void signInEditBagMarksAndSignOut() {
		Activity_Home home = accountTab(startApp());
		View_UserLogin login = embedded(home);
		// A wrong password leaves no user set and only shows a toast.
		signIn(login, "reader", "wrong");
		waitToast("帐号或密码错误");
		assertNull(Config.user);
		signIn(login, "reader", "123456");
		waitFor(() -> Config.user != null);
		// Sign-in saves both the login name and the password in preferences.
		assertEquals("reader", saved().getString("loginname", null));
		assertEquals("123456", saved().getString("password", null));
		assertEquals("读者", ((TextView) home.findViewById(R.id.tv_UserName)).getText().toString());
		Activity info = embedded(home);
		waitFor(() -> texts(info).contains("13800000000") && texts(info).contains("reader@example.com"));

		info.findViewById(R.id.btn_UserUpdateInfo).performClick();
		Activity edit = next(info);
		fill(edit, R.id.et_UserName, "老读者");
		edit.findViewById(R.id.btn_Update).performClick();
		waitFor(edit::isFinishing);
		assertEquals("老读者", Config.user.userName);
		// The new name must reach the server, not just Config.user.
		assertTrue(NetWork.getServerString(info, Config.SERVER_URL + "?cmd=userinfo").contains("老读者"));

		info.findViewById(R.id.btn_UserUpdatePass).performClick();
		Activity pass = next(info);
		fill(pass, R.id.et_PassWord, "654321");
		fill(pass, R.id.et_RePassWord, "654320");
		pass.findViewById(R.id.btn_Update).performClick();
		// The toast is checked without waiting, so the mismatch must be reported on the click
		// itself.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(pass, R.id.et_RePassWord, "654321");
		pass.findViewById(R.id.btn_Update).performClick();
		waitFor(pass::isFinishing);
		assertEquals("654321", saved().getString("password", null));

		// Bag: all the comics the reader keeps there are listed; one opens, one is deleted
		for (int id = 1; id <= 12; id++)
			NetWork.getServerString(info, Config.SERVER_URL + "?cmd=bagadd&comicid=" + id);
		// Twelve comics were put in the bag on the server first, so the list shows the count
		// "收藏夹(12)" and holds 12 entries.
		ListView bag = homeTab(home, 1, R.id.lv_ComicList);
		View_Bag bagView = embedded(home);
		assertTrue(texts(bag).contains("收藏夹(12)"));
		assertEquals(12, bagView.arrBag.size());
		// Row 1 opens that comic's page; context-menu item 0 on the same row deletes the entry,
		// leaving 11.
		bag.performItemClick(bag.getChildAt(1), 1, 1);
		assertEquals(Activity_Comic.class.getName(), shadowOf(bagView).getNextStartedActivity().getComponent().getClassName());
		DownloadJobTest.contextMenu(bag, 1, 0);
		waitFor(() -> bagView.arrBag.size() == 11);

		// Online marks: listed and deleted
		NetWork.getServerString(info, Config.SERVER_URL + "?cmd=markadd&comicid=1&volumeid=102&page=3");
		ListView marks = homeTab(home, 2, R.id.lv_MarkList);
		View_Mark markView = embedded(home);
		assertTrue(texts(marks).contains("在线书签") && texts(marks).contains("星海旅人"));
		DownloadJobTest.contextMenu(marks, 1, 0);
		waitFor(() -> markView.arrMark.isEmpty());
		// The deletion is checked on the server too, whose mark list comes back empty.
		assertTrue(NetWork.getServerString(info, Config.SERVER_URL + "?cmd=marklist").contains("\"marklist\":[]"));

		// Signed out from the account sub-tab
		((ViewGroup) home.findViewById(R.id.ll_MyTabContainer)).getChildAt(0).performClick();
		home.findViewById(R.id.btn_Logout).performClick();
		// Sign-out goes through a confirming dialog; afterwards the password is gone from
		// preferences and the login screen is embedded again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(Config.user);
		assertNull(saved().getString("password", null));
		assertTrue(embedded(home) instanceof View_UserLogin);

		// Another user signs in: that user's own info shows
		NetWork.getServerString(home, Config.SERVER_URL + "?cmd=userreg&loginname=second&password=abc123&email=second@example.com");
		signIn(embedded(home), "second", "abc123");
		waitFor(() -> Config.user != null);
		Activity other = embedded(home);
		waitFor(() -> texts(other).contains("second@example.com"));
		// The first user's email must not linger on the info screen.
		assertFalse(texts(other).contains("reader@example.com"));
	}

	@Test
	public void savedAccountSignsInByItself() {
		Shared shared = new Shared(RuntimeEnvironment.getApplication());
		shared.Save("loginname", "reader");
		shared.Save("password", "123456");
		((Config) RuntimeEnvironment.getApplication()).initAppData();
		Activity_Home home = accountTab(startApp());
		waitFor(() -> Config.user != null);
		assertEquals("读者", ((TextView) home.findViewById(R.id.tv_UserName)).getText().toString());
	}

	@Test
	public void registrationRefusesMismatchedPasswordsThenSignsIn() {
		Activity_Home home = accountTab(startApp());
		Activity login = embedded(home);
		login.findViewById(R.id.btn_Reg).performClick();
		Activity reg = next(login);
		fill(reg, R.id.et_LoginName, "newbie");
		fill(reg, R.id.et_PassWord, "abc123");
		fill(reg, R.id.et_RePassWord, "abc124");
		fill(reg, R.id.et_UserName, "新人");
		reg.findViewById(R.id.btn_Reg).performClick();
		// Mismatched passwords stop registration with a toast. Once they match, the screen closes
		// and the new user is signed in, with its name and login name saved.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.et_RePassWord, "abc123");
		reg.findViewById(R.id.btn_Reg).performClick();
		waitFor(reg::isFinishing);
		assertEquals("新人", Config.user.userName);
		assertEquals("newbie", saved().getString("loginname", null));
	}
}
