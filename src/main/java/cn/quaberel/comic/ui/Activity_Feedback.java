/*
 * Lets the user pick a feedback category, enter contact details and a message, and submit them to
 * a remote endpoint. Choosing a category swaps the hint in the message box. The send button calls
 * getServerData, which packs the category label, contact and content into URL-encoded query
 * parameters and starts a background HTTP task. The response is read in resultStringByHttpTask,
 * which closes the screen only when the server reports success.
 */
package cn.quaberel.comic.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_Common;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Feedback extends ActivityGroup_Base {
	
	/**
	 * Both text fields are assigned in init after the radio listener is registered; the listener
	 * reads et_Content only when a selection changes.
	 */
	EditText et_Contact;
	EditText et_Content;
	RadioGroup rg_Title;
	RadioButton rb_Title0;
	RadioButton rb_Title1;
	RadioButton rb_Title2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}

	public void init() {
		ImageButton ib_Back = (ImageButton) findViewById(R.id.ib_Back);
		ib_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rg_Title = (RadioGroup) findViewById(R.id.rg_Title);
		rb_Title0 = (RadioButton) findViewById(R.id.rb_Title0);
		rb_Title1 = (RadioButton) findViewById(R.id.rb_Title1);
		rb_Title2 = (RadioButton) findViewById(R.id.rb_Title2);
		rg_Title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup view, int checkedId) {
				// The id is read from the group rather than from checkedId, then matched against
				// the three buttons; any other id leaves the hint unchanged.
				int Id = view.getCheckedRadioButtonId();
				if (Id == rb_Title0.getId()) {
					et_Content.setHint("请填写建议...");
				} else if (Id == rb_Title1.getId()) {
					et_Content.setHint("请填写出现错误的位置和详细情况...");
				} else if (Id == rb_Title2.getId()) {
					et_Content.setHint("请填写要寻找的漫画名称...");
				}
			}
		});
		
		et_Contact = (EditText) findViewById(R.id.et_Contact);
		et_Content = (EditText) findViewById(R.id.et_Content);
		findViewById(R.id.btn_Send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission goes ahead when at least one of the two fields is non-empty, so a
				// filled contact with an empty message is still sent.
				if ( !et_Contact.getText().toString().equals("") || !et_Content.getText().toString().equals("")) {
					getServerData("feedbackadd",CONTAINER_PROGRESSDIALOG,et_Content.getText().toString());
				} else {
					Toast.makeText(Activity_Feedback.this,"请填写联系信息和内容",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void getServerData(String cmd,int containerId,Object extData) {
		// The title sent is the visible label of the checked button, not its id, so the server
		// receives the displayed text.
		String title=((RadioButton)findViewById(rg_Title.getCheckedRadioButtonId())).getText().toString();
		String url = "http://comic.api.host.example/android30.aspx?cmd="+cmd
		+"&title="+URLEncoder.encode(title)
		+"&contact="+URLEncoder.encode(et_Contact.getText().toString())
		+"&content="+URLEncoder.encode(et_Content.getText().toString());
		// The progress message is shown while the request runs, and cmd, containerId and extData
		// are handed to the task with the URL.
		new GetStringByHttpTask(this,cmd,containerId,"正在提交...",extData).execute(url);
	}

	@Override
	public void resultStringByHttpTask(String cmd,int containerId,String result,Object extData) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			Json_Common common = new Json_Common(jsonObj);
			// On a false status nothing happens and the screen stays open for a retry; the screen
			// is finished first and the toast still shows after it.
			if (common.status) {
				finish();
				if (!common.message.equals("")) {				
					Toast.makeText(this, common.message, Toast.LENGTH_SHORT).show();
				}
			}			
		} catch (JSONException e) {
			// A response that is not valid JSON is ignored silently, leaving the form as it was.
			return;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed here and closes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
