package cn.quaberel.comic;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import cn.quaberel.comic.ui.Activity_UserLogin;
import cn.quaberel.comic.util.Config;
import stub.ComicServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stub comic server through the proxy setting, a Wi-Fi network, and the
 * app's static state as a fresh start leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * A new stub server for each test, stopped after it.
	 */
	protected ComicServer server;

	@Before
	public void startServer() {
		server = ComicServer.start();
		// Every test starts on Wi-Fi.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Config's static fields would otherwise carry values from an earlier test.
		Config.clientStart = null;
		Config.user = null;
		Config.sessionId = null;
		Config.isOffline = false;
		Config.isInitServerData = false;
		Config.isInitServerDataing = false;
		Config.isShowUpdate = false;
		Config.currentNetWorkType = null;
		Config.comicListOrderByPosition = 0;
		// initAppData takes the static values as its defaults: a fresh start's values
		Config.comicListPageSize = 15;
		Config.volumeListPageSize = 30;
		Config.volumeListOrderBy = 0;
		Config.readAheadPageSize = 5;
		Config.saveMedia = "sdcard";
		Config.isWiFiDown = true;
		Config.isShowNetWorkTips = true;
		Config.Preview_BackgroundColor = R.color.white;
		Config.screenBrightness = 5;
		Config.screenOrientation = 0;
		Config.picZoom = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The device's network: a ConnectivityManager type, or -1 for none. */
	protected static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type leaves no active network, meaning no connection.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs the main looper, while background work goes on, until the condition holds; a condition
	 * that throws (a view not loaded yet) does not hold.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// Waits at most 15 s, then fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs posted main-thread work, such as task results, on every round.
			shadowOf(getMainLooper()).idle();
			if (holds(condition)) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Gives background threads time between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Runs the main looper for a moment. */
	protected static void settle() {
		// Keeps the looper running for about 300 ms.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds the activity that the given one started last, as the system would. */
	protected static Activity next(Activity from) {
		// Takes the started intent off the queue, so a second next() for one start fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			// The intent must name its component class.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The app from its launcher activity to the tab screen. */
	protected static ActivityGroup startApp() {
		Activity splash = start(cn.quaberel.comic.ui.Activity_Splash.class, null);
		// peek leaves the intent queued for next() to take.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return (ActivityGroup) next(splash);
	}

	/** Signs in with the stub's seeded account through the app's login screen. */
	protected static void signIn() {
		Activity login = start(Activity_UserLogin.class, null);
		((EditText) login.findViewById(R.id.et_LoginName)).setText("reader");
		((EditText) login.findViewById(R.id.et_PassWord)).setText("123456");
		login.findViewById(R.id.btn_Login).performClick();
		waitFor(() -> Config.user != null);
	}

	/** The activity embedded last in a group. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T embedded(Activity group) {
		// The cast is unchecked; a wrong T fails with ClassCastException in the caller.
		return (T) ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	/** All texts shown under a view, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder sb) {
		// Hidden views and everything under them are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Buttons and edit texts are TextViews too, so their text is listed.
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
