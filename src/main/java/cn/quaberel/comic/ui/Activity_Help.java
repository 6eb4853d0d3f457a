/*
 * Shows a static help layout that can be closed either with the on-screen back button or the
 * hardware back key.
 */
package cn.quaberel.comic.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;

public class Activity_Help extends ActivityGroup_Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		init();
	}

	public void init() {
		// The back button is the only view this screen wires up; everything else in the layout is
		// passive.
		ImageButton ib_Back = (ImageButton) findViewById(R.id.ib_Back);
		ib_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the key from also reaching the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
