/*
 * Shows the logged-in user's account details as header rows of a MyListView, with buttons for
 * editing the profile and password. If Config.user is null at creation, a loading layout is shown
 * and "userinfo" is requested; a successful reply stores the user in Config.user and builds the
 * view. onResume builds the view directly whenever a user is already known.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_UserInfo;
import cn.quaberel.comic.jsonmodel.Json_UserLogin;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.MyListView;

import org.json.JSONException;
import org.json.JSONObject;

public class View_UserInfo extends ActivityGroup_Base {
	EditText et_LoginName;
	EditText et_PassWord;

	Json_UserLogin json_UserLogin;

	String loginName;
	String passWord;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A placeholder until user data is available.
		this.loadView(this, R.layout.loading);
		if (Config.user == null)
		{
			this.getServerData("userinfo", CONTAINER_FILL, null);
		}
	}

	@Override
	protected void onResume()
	{
		// Rebuilt on every resume, so the rows show Config.user as it stands, for example after
		// returning from the update screens.
		if (Config.user != null)
		{
			this.loadView(this, R.layout.view_userinfo);
			init();
			loadMore();
		}
		super.onResume();
	}

	private void init()
	{
		Button btn_UserUpdateInfo = (Button) this.findViewById(R.id.btn_UserUpdateInfo);
		// Disabled for QQ or Weibo logins (either id non-null); the listener is still attached but
		// cannot fire while disabled.
		if(Config.qqOpenId!=null || Config.weiBoUserId != null){
			btn_UserUpdateInfo.setEnabled(false);
		}
		btn_UserUpdateInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(View_UserInfo.this, Activity_UserUpdateInfo.class));
			}
		});

		Button btn_UserUpdatePass = (Button) this.findViewById(R.id.btn_UserUpdatePass);
		
		if(Config.qqOpenId!=null || Config.weiBoUserId != null){
			btn_UserUpdatePass.setEnabled(false);
		}
		btn_UserUpdatePass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(View_UserInfo.this, Activity_UserUpdatePass.class));
			}
		});
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData)
	{
		// Only cmd goes into the URL; containerId and extData are passed to the task without being
		// sent.
		String url;
		url = "http://api.comic.example/android30.aspx" + "?cmd=" + cmd;
		new GetStringByHttpTask(this, cmd, containerId, null, null).execute(url);
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(result);
			Json_UserInfo json_UserInfo = new Json_UserInfo(jsonObj);
			// When status is false nothing changes and the loading layout stays.
			if (json_UserInfo.status)
			{
				Config.user = json_UserInfo.user;
				loadView(this, R.layout.view_userinfo);
				init();
				loadMore();
			}

		} catch (JSONException e)
		{
			return;
		}
	}

	/**
	 * Adds four header rows in order: login account, nickname, phone and email. The account row
	 * shows a QQ label if qqOpenId is set, otherwise a Weibo label if weiBoUserId is set,
	 * otherwise Config.loginName.
	 */
	private void loadMore()
	{
		MyListView listView = (MyListView) this.findViewById(R.id.lv_UserInfo);

		View userIdView = View.inflate(this, R.layout.listview_item_userinfo, null);
		TextView tv_Title = (TextView) userIdView.findViewById(R.id.tv_Title);
		TextView tv_Context = (TextView) userIdView.findViewById(R.id.tv_Context);
		tv_Title.setText("登陆帐号");
		if(Config.qqOpenId != null)
		{
			tv_Context.setText("QQ帐号");
		}else if(Config.weiBoUserId != null)
		{
			tv_Context.setText("微博帐号");
		}else{
			tv_Context.setText(Config.loginName);
		}
		userIdView.setOnClickListener(null);
		listView.addHeaderView(userIdView);

		View nickView = View.inflate(this, R.layout.listview_item_userinfo, null);
		TextView tv_NickTitle = (TextView) nickView.findViewById(R.id.tv_Title);
		TextView tv_NickContext = (TextView) nickView.findViewById(R.id.tv_Context);
		tv_NickTitle.setText("昵称");
		tv_NickContext.setText(Config.user.userName);
		nickView.setOnClickListener(null);
		listView.addHeaderView(nickView);

		View phoneView = View.inflate(this, R.layout.listview_item_userinfo, null);
		TextView tv_PhoneTitle = (TextView) phoneView.findViewById(R.id.tv_Title);
		TextView tv_PhoneContext = (TextView) phoneView.findViewById(R.id.tv_Context);
		tv_PhoneTitle.setText("手机号");
		tv_PhoneContext.setText(Config.user.mobileNo);
		phoneView.setOnClickListener(null);
		listView.addHeaderView(phoneView);

		View emailView = View.inflate(this, R.layout.listview_item_userinfo, null);
		TextView tv_EMailTitle = (TextView) emailView.findViewById(R.id.tv_Title);
		TextView tv_EMailContext = (TextView) emailView.findViewById(R.id.tv_Context);
		tv_EMailTitle.setText("电子邮箱_EMail");
		tv_EMailContext.setText(Config.user.eMail);
		emailView.setOnClickListener(null);
		listView.addHeaderView(emailView);

		// The headers are added before setAdapter, as ListView requires on older platforms. With a
		// null adapter the list holds only these header rows.
		listView.setAdapter(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key events go to the hosting parent activity.
		return getParent().onKeyDown(keyCode, event);
		
	}

}
