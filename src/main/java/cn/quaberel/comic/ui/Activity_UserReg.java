/*
 * Collects the registration fields and checks locally that login name and password are filled and
 * that both password entries match. It then sends every field as a URL-encoded query parameter in
 * one request through GetStringByHttpTask. When the reply's status is true, the returned user and
 * the typed credentials go to View_UserLogin.loginSuccess, which stores them and refreshes or
 * closes the window. Any other status or an unparsable reply leaves the form open.
 */
package cn.quaberel.comic.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_UserReg;
import cn.quaberel.comic.util.Config;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册，成功后即登录
 */
public class Activity_UserReg extends ActivityGroup_Base {
	EditText et_LoginName;
	EditText et_PassWord;
	EditText et_RePassWord;
	EditText et_UserName;
	EditText et_MobileNo;
	EditText et_EMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userreg);
		init();
	}

	public void init() {
		findViewById(R.id.ib_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_LoginName = (EditText) findViewById(R.id.et_LoginName);
		et_PassWord = (EditText) findViewById(R.id.et_PassWord);
		et_RePassWord = (EditText) findViewById(R.id.et_RePassWord);
		et_UserName = (EditText) findViewById(R.id.et_UserName);
		et_MobileNo = (EditText) findViewById(R.id.et_MobileNo);
		et_EMail = (EditText) findViewById(R.id.et_EMail);
		findViewById(R.id.btn_Reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only login name and password are required; name, phone and email may be blank
				// and are then sent as empty parameters.
				if (text(et_LoginName).equals("") || text(et_PassWord).equals("")) {
					Toast.makeText(Activity_UserReg.this, "请填写帐号和密码", Toast.LENGTH_SHORT).show();
				} else if (!text(et_PassWord).equals(text(et_RePassWord))) {
					Toast.makeText(Activity_UserReg.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					// extData is null because getServerData reads the fields directly.
					getServerData("userreg", CONTAINER_PROGRESSDIALOG, null);
				}
			}
		});
	}

	private static String text(EditText et) {
		return et.getText().toString();
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		// Each value is URL-encoded so spaces or "&" in the input cannot break the query; e.g. "a
		// b" becomes "a+b".
		String url = Config.SERVER_URL + "?cmd=" + Config.SERVER_CMD_USERREG
				+ "&loginname=" + URLEncoder.encode(text(et_LoginName))
				+ "&password=" + URLEncoder.encode(text(et_PassWord))
				+ "&username=" + URLEncoder.encode(text(et_UserName))
				+ "&mobileno=" + URLEncoder.encode(text(et_MobileNo))
				+ "&email=" + URLEncoder.encode(text(et_EMail));
		// The cmd, container id and extData given here go to the task, matching the parameters
		// that resultStringByHttpTask receives.
		new GetStringByHttpTask(this, cmd, containerId, "正在注册...", extData).execute(url);
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			Json_UserReg json_UserReg = new Json_UserReg(new JSONObject(result));
			// Boolean.TRUE.equals also treats a null status as failure.
			if (Boolean.TRUE.equals(json_UserReg.status)) {
				// The credentials are read from the fields again at this point and saved as the
				// login.
				View_UserLogin.loginSuccess(this, json_UserReg.user, text(et_LoginName), text(et_PassWord));
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON is dropped without any message.
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this window directly instead of passing the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
