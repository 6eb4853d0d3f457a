/*
 * Runs the login logic inherited from View_UserLogin as a standalone window with its own layout
 * and a back button that closes it.
 */
package cn.quaberel.comic.ui;

import android.view.View;

import cn.quaberel.comic.R;

/**
 * 登录窗口（登录代码见 View_UserLogin）
 */
public class Activity_UserLogin extends View_UserLogin {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_userlogin;
	}

	@Override
	public void init() {
		// The inherited setup runs first, then the back button is wired.
		super.init();
		findViewById(R.id.ib_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
