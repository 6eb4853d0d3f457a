// Stand-in for the push-notification SDK, which cannot be had here: it connects to nothing and
// receives nothing; it only lets the app's call run.
package com.PushService.android;

import android.content.Context;

public class PushService {

	public static void onStart(Context context) {
	}
}
