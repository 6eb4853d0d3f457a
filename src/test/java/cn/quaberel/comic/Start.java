/*
 * Drives the app from its launcher intent to the tab screen and records what shows, without
 * assertions. It starts the stub server, fakes a connected Wi-Fi network, then repeatedly idles
 * the main looper and builds whatever activity the current one started, until the tab screen class
 * appears or 200 rounds pass. After 20 more rounds it prints the visible texts of the window, lays
 * the decor view out at 480 by 800 and renders it to a PNG. The server is stopped in finally, so a
 * failing step does not leave it running.
 */
package cn.quaberel.comic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;

import stub.ComicServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn test -Dtest=Start`. Runs the stub comic server, launches the manifest's
 * launcher activity on a Wi-Fi network, follows the screens it starts until the tab screen shows, then prints the
 * screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ComicServer server = ComicServer.start();
		try {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Connectivity is shadowed, so the app sees a connected Wi-Fi network.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// setup() takes the launcher activity through create, start and resume before the loop
			// looks for the next screen.
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// The 200-round cap bounds the wait at about 10 seconds of sleeps (200 × 50 ms). If
			// the tab screen never appears, whichever activity is current is printed and drawn.
			for (int i = 0; i < 200 && !activity.getClass().getSimpleName().equals("Activity_TabMain"); i++) {
				idle();
				// getNextStartedActivity consumes the intent, so each started screen is built only
				// once.
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					activity = Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
				}
			}
			// Extra rounds let work started by the tab screen finish before its texts are read.
			for (int i = 0; i < 20; i++) {
				idle();
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			printTexts(root);
			// The window is measured and laid out explicitly at a fixed 480 by 800 so the bitmap
			// below has a known size to draw into.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/start.png");
		} finally {
			server.stop();
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(getMainLooper()).idle();
		// idle() runs only what is already queued; the sleep gives work on other threads time to
		// post results before the next round.
		Thread.sleep(50);
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped along with its whole subtree, so only on-screen
		// text is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
