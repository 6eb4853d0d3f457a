// Stand-in for the Umeng analytics SDK, which cannot be had here: it records nothing and sends
// nothing; it only lets the app's calls run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
