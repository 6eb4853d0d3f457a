/*
 * Logs a user in by sending login name and password as URL-encoded query parameters and, on
 * success, storing the user and credentials through loginSuccess. onCreate loads the layout from
 * getLayoutId, wires the fields in init, then tries an automatic login when it is enabled, nobody
 * is logged in and both saved credentials exist. Credentials travel as a two-element String array
 * in extData, so the result handler saves exactly what was sent. Activity_UserLogin overrides the
 * layout hook, and Activity_UserReg calls loginSuccess.
 */
package cn.quaberel.comic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_UserLogin;
import cn.quaberel.comic.model.User;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.Shared;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录（嵌入帐户页；Activity_UserLogin 以自己的布局单独使用）
 */
public class View_UserLogin extends ActivityGroup_Base {
	EditText et_LoginName;
	EditText et_PassWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayoutId can be overridden; init must run after the layout loads because it looks up
		// views in it.
		loadView(this, getLayoutId());
		init();
		// 自动登录
		if (Config.isAutoLogin && Config.user == null && Config.loginName != null && Config.passWord != null) {
			// Uses the saved credentials directly without filling the input fields, so the
			// password field stays empty.
			getServerData("userlogin", CONTAINER_PROGRESSDIALOG, new String[] { Config.loginName, Config.passWord });
		}
	}

	protected int getLayoutId() {
		return R.layout.view_userlogin;
	}

	public void init() {
		et_LoginName = (EditText) findViewById(R.id.et_LoginName);
		et_PassWord = (EditText) findViewById(R.id.et_PassWord);
		// Only the login name is prefilled; the password is not put into the field.
		et_LoginName.setText(Config.loginName);
		findViewById(R.id.btn_Login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginName = et_LoginName.getText().toString();
				String passWord = et_PassWord.getText().toString();
				// An empty login name or password stops here with a toast, and no request is sent.
				if (loginName.equals("") || passWord.equals("")) {
					Toast.makeText(View_UserLogin.this, "请填写帐号和密码", Toast.LENGTH_SHORT).show();
				} else {
					getServerData("userlogin", CONTAINER_PROGRESSDIALOG, new String[] { loginName, passWord });
				}
			}
		});
		findViewById(R.id.btn_Reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(View_UserLogin.this, Activity_UserReg.class));
			}
		});
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		// extData must be a String array holding the login name and then the password.
		String[] credentials = (String[]) extData;
		String url = Config.SERVER_URL + "?cmd=" + Config.SERVER_CMD_USERLOGIN + "&loginname=" + URLEncoder.encode(credentials[0])
				+ "&password=" + URLEncoder.encode(credentials[1]);
		new GetStringByHttpTask(this, cmd, containerId, "正在登录...", extData).execute(url);
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			Json_UserLogin json_UserLogin = new Json_UserLogin(new JSONObject(result));
			if (Boolean.TRUE.equals(json_UserLogin.status)) {
				String[] credentials = (String[]) extData;
				// The credentials come from the request's extData, not from the fields.
				loginSuccess(this, json_UserLogin.user, credentials[0], credentials[1]);
			}
		} catch (JSONException e) {
			// An unparsable reply leaves the user logged out with no message.
			return;
		}
	}

	/**
	 * 登录成功：保存帐号，嵌入时刷新帐户页，否则关闭本窗口
	 */
	static void loginSuccess(Activity activity, User user, String loginName, String passWord) {
		// The Config fields are set before the preferences are written, so other screens see the
		// login at once.
		Config.user = user;
		Config.loginName = loginName;
		Config.passWord = passWord;
		Shared shared = new Shared(activity);
		shared.Save("loginname", loginName);
		shared.Save("password", passWord);
		if (activity.getParent() instanceof Activity_Home) {
			((Activity_Home) activity.getParent()).onResume();
		} else {
			activity.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When embedded, every key goes to the parent; only a standalone instance handles back
		// itself, by finishing.
		if (getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
