/*
 * Shows a bundled HTML page in a WebView under a back button. The back button and the hardware
 * Back key both close the screen.
 */
package cn.quaberel.comic.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;

public class Activity_About extends ActivityGroup_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		init();
	}

	public void init() {
		ImageButton ib_Back = (ImageButton) findViewById(R.id.ib_Back);
		// The back button only finishes this screen and passes no result to the caller.
		ib_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.wv_About);
		// A transparent page lets the layout background show through.
		webView.setBackgroundColor(Color.TRANSPARENT);
		// WebView turns JavaScript off by default, so scripts in about.html run only because it is
		// switched on here.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl("file:///android_asset/about.html");
	}

	@Override
	public boolean onKeyDown(int numKeyCode, KeyEvent event) {
		// Back is consumed here and finishes the screen; every other key falls through to the base
		// class.
		if (numKeyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(numKeyCode, event);
	}

}
