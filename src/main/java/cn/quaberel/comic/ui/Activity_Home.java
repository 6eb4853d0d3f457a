/*
 * Account home screen that switches between a login view and a signed-in view with three tabs,
 * based on the global Config.user each time it resumes. onResume compares Config.user.Id with
 * currentUserId, so the header and tab bar are rebuilt only when a different user is shown. Tab
 * clicks load one of three views into the body container, tagged by tab position and user id.
 * Logout clears the global credentials and the saved ones, then reruns onResume so the login view
 * takes over.
 */
package cn.quaberel.comic.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.MyTab;
import cn.quaberel.comic.util.Shared;

public class Activity_Home extends ActivityGroup_Base {
	Button btn_Logout;
	LinearLayout ll_LoginContainer;
	LinearLayout ll_MyTabContainer;
	LinearLayout ll_BodyContainer;
	TextView tv_UserName;
	/**
	 * -1 means no tab view is loaded yet; the tab listener skips a click on the position already
	 * stored here.
	 */
	int myTabPosition = -1;
	/**
	 * 0 means no signed-in user is shown; any other value is the id whose tabs are currently
	 * built.
	 */
	int currentUserId = 0;
	
	Shared shared;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home);
		super.onCreate(savedInstanceState);
		shared=new Shared(this);
		init();	
	}

	@Override
	protected void onResume() {
		if (Config.user==null) {
			// The login view goes into its own container, and the other containers are hidden so
			// only the login form is visible.
			loadActivity(this, R.id.ll_LoginContainer, View_UserLogin.class, new Bundle(), "view_userlogin", false);
			tv_UserName.setVisibility(android.view.View.GONE);
			btn_Logout.setVisibility(android.view.View.GONE);
			ll_LoginContainer.setVisibility(android.view.View.VISIBLE);
			ll_MyTabContainer.setVisibility(android.view.View.GONE);
			ll_BodyContainer.setVisibility(android.view.View.GONE);
			// Reset so the next login rebuilds the tabs and loads the first tab's view, even when
			// the same user signs in again.
			currentUserId = 0;
			myTabPosition = -1;
		} else {
			// Returning from another screen with the same user skips this block, keeping the
			// chosen tab and its loaded view.
			if (currentUserId != Config.user.Id) {
				tv_UserName.setVisibility(android.view.View.VISIBLE);
				if (Config.user.userName != null) {
					// The QQ prefix wins when both third-party ids are set; with neither set the
					// plain user name is shown.
					if (Config.qqOpenId != null) {
						tv_UserName.setText("QQ帐号：" + Config.user.userName);
					} else if (Config.weiBoUserId != null) {
						tv_UserName.setText("微博帐号：" + Config.user.userName);
					} else {
						tv_UserName.setText(Config.user.userName);
					}
				} else {
					// If userName is null and loginName is also null, the label keeps whatever
					// text it had.
					if (Config.loginName!=null) {
						tv_UserName.setText(Config.loginName);
					}
				}
				btn_Logout.setVisibility(android.view.View.VISIBLE);
				ll_LoginContainer.setVisibility(android.view.View.GONE);
				ll_MyTabContainer.setVisibility(android.view.View.VISIBLE);
				ll_BodyContainer.setVisibility(android.view.View.VISIBLE);
				currentUserId = Config.user.Id;
				// The tab bar is rebuilt only after currentUserId is updated, so its tags carry
				// the new user id.
				createMyTab();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void init() {
		tv_UserName = (TextView) findViewById(R.id.tv_UserName);
		btn_Logout = (Button) findViewById(R.id.btn_Logout);
		btn_Logout.setOnClickListener(buttonOnClickListener);
		ll_LoginContainer = (LinearLayout) findViewById(R.id.ll_LoginContainer);
		ll_MyTabContainer = (LinearLayout) findViewById(R.id.ll_MyTabContainer);
		ll_BodyContainer = (LinearLayout) findViewById(R.id.ll_BodyContainer);
	}

	View.OnClickListener buttonOnClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_Logout) {
				logout();
			}			
		}
	};
	
	private void logout() {
		new AlertDialog.Builder(this)
		.setTitle("").setMessage("确认退出吗？")
		.setPositiveButton("是",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Config.loginName is not cleared here, so the saved login name survives logout.
				Config.passWord = null;
				Config.sessionId = null;
				Config.qqOpenId = null;
				Config.weiBoUserId = null;
				Config.user = null;
				shared.Save("password", null);	
				shared.Save("qqopenid", null);	
				shared.Save("weibouserid", null);	
				dialog.dismiss();
				// onResume is called directly; with Config.user now null its first branch shows
				// the login view and resets both trackers.
				onResume();
			}
		})
		.setNegativeButton("否",new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		        }
		    })
		.show();
	}
	
	MyTab.OnClickListener myTabOnClickListener = new MyTab.OnClickListener() {
		@Override
		public void onClick(int position) {
			if (myTabPosition != position) {
				myTabPosition = position;
				if (position == 0) {
					// The tag joins the position and user id with no separator, e.g. position 1
					// and user 42 give "home142"; because positions are single digits 0 to 2,
					// different tabs of one user never share a tag.
					loadActivity(Activity_Home.this, R.id.ll_BodyContainer, View_UserInfo.class, new Bundle(), "home"+position+currentUserId, false);
				} else if (position == 1) {
					loadActivity(Activity_Home.this, R.id.ll_BodyContainer, View_Bag.class, new Bundle(), "home"+position+currentUserId, false);
				} else if (position == 2) {
					loadActivity(Activity_Home.this, R.id.ll_BodyContainer, View_Mark.class, new Bundle(), "home"+position+currentUserId, false);
				}
			}
		}
	};
	
	private void createMyTab() {
		// A new MyTab is created on every rebuild. Tabs are added in order, so "帐户", "收藏夹" and
		// "书签" become positions 0, 1 and 2 in the click listener.
		MyTab myTab = new MyTab(this, MyTab.STYLE_TAB, R.id.ll_MyTabContainer, 14);
		myTab.add("帐户");
		myTab.add("收藏夹");
		myTab.add("书签");
		myTab.setOnClickListener(myTabOnClickListener);
		// Tab 0 is selected initially; after a reset, myTabPosition is -1, so the listener's check
		// does not block position 0.
		myTab.setMyTabPosition(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
