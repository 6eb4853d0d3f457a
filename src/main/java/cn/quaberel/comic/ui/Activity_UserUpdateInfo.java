/*
 * Lets a logged-in user edit display name, phone and email. The fields are prefilled from
 * Config.user, the edited values are sent as URL-encoded query parameters, and only a reply with
 * status true copies them back into Config.user and closes the window.
 */
package cn.quaberel.comic.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_UserInfo;
import cn.quaberel.comic.util.Config;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料
 */
public class Activity_UserUpdateInfo extends ActivityGroup_Base {
	EditText et_UserName;
	EditText et_MobileNo;
	EditText et_EMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userupdateinfo);
		init();
	}

	public void init() {
		findViewById(R.id.ib_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_LoginName)).setText(Config.loginName);
		et_UserName = (EditText) findViewById(R.id.et_UserName);
		et_MobileNo = (EditText) findViewById(R.id.et_MobileNo);
		et_EMail = (EditText) findViewById(R.id.et_EMail);
		// Config.user must be non-null before this window opens, because the fields are prefilled
		// from it.
		et_UserName.setText(Config.user.userName);
		et_MobileNo.setText(Config.user.mobileNo);
		et_EMail.setText(Config.user.eMail);
		findViewById(R.id.btn_Update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// extData is null; the edited values are read from the fields when the URL is
				// built.
				getServerData("userupdateinfo", CONTAINER_PROGRESSDIALOG, null);
			}
		});
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		// No user id or credentials are added to the query.
		String url = Config.SERVER_URL + "?cmd=" + Config.SERVER_CMD_USERUPDATEINFO
				+ "&username=" + URLEncoder.encode(et_UserName.getText().toString())
				+ "&mobileno=" + URLEncoder.encode(et_MobileNo.getText().toString())
				+ "&email=" + URLEncoder.encode(et_EMail.getText().toString());
		new GetStringByHttpTask(this, cmd, containerId, "正在提交...", extData).execute(url);
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			Json_UserInfo json_UserInfo = new Json_UserInfo(new JSONObject(result));
			// The local copy changes only after the server reports success, using the field texts
			// at that moment, and then the window closes.
			if (Boolean.TRUE.equals(json_UserInfo.status)) {
				Config.user.userName = et_UserName.getText().toString();
				Config.user.mobileNo = et_MobileNo.getText().toString();
				Config.user.eMail = et_EMail.getText().toString();
				finish();
			}
		} catch (JSONException e) {
			// An unparsable reply keeps the window open and leaves Config.user unchanged.
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes this window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
