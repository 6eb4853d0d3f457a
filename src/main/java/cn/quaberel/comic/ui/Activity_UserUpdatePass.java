/*
 * Changes the password: it checks that the new password is non-empty and entered the same twice,
 * then sends it to the server. On success it stores the new value in Config.passWord and in shared
 * preferences, then closes. The password is carried through the request as extData, so the value
 * saved is the one that was sent.
 */
package cn.quaberel.comic.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.Shared;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class Activity_UserUpdatePass extends ActivityGroup_Base {
	EditText et_PassWord;
	EditText et_RePassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userupdatepass);
		init();
	}

	public void init() {
		findViewById(R.id.ib_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_PassWord = (EditText) findViewById(R.id.et_PassWord);
		et_RePassWord = (EditText) findViewById(R.id.et_RePassWord);
		findViewById(R.id.btn_Update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String passWord = et_PassWord.getText().toString();
				// An empty password or a mismatch stops here with a toast, and no request is sent.
				if (passWord.equals("")) {
					Toast.makeText(Activity_UserUpdatePass.this, "请填写新密码", Toast.LENGTH_SHORT).show();
				} else if (!passWord.equals(et_RePassWord.getText().toString())) {
					Toast.makeText(Activity_UserUpdatePass.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					// The password is passed as extData so the result handler saves exactly the
					// value that was sent, not whatever the field holds later.
					getServerData("userupdatepass", CONTAINER_PROGRESSDIALOG, passWord);
				}
			}
		});
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		// extData must be a String here, or the cast fails.
		String url = Config.SERVER_URL + "?cmd=" + Config.SERVER_CMD_USERUPDATEPASS + "&password=" + URLEncoder.encode((String) extData);
		new GetStringByHttpTask(this, cmd, containerId, "正在提交...", extData).execute(url);
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			Json_Common common = new Json_Common(new JSONObject(result));
			if (Boolean.TRUE.equals(common.status)) {
				// Both the in-memory value and the stored "password" preference are updated, so
				// the automatic login in View_UserLogin uses the new password.
				Config.passWord = (String) extData;
				new Shared(this).Save("password", Config.passWord);
				finish();
			}
		} catch (JSONException e) {
			// An unparsable reply leaves the old password in place and the window open.
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
