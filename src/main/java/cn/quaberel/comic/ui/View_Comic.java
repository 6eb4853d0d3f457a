/*
 * Shows the details of one comic passed in the launching intent's "json_Comic" extra, then adds a
 * small fixed list of actions below them. onCreate loads the layout before fillInfo, because every
 * lookup in fillInfo uses findViewById on that layout. fillInfo writes the comic's fields into
 * labelled text views and then calls loadMore. loadMore builds three header rows whose Integer
 * tags select the action run on a click. Key presses go to the parent activity.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_Comic;
import cn.quaberel.comic.util.MyListView;

public class View_Comic extends ActivityGroup_Base {

	int comicId;
	/**
	 * Read from the intent in onCreate and dereferenced throughout fillInfo, so the extra must be
	 * present.
	 */
	Json_Comic json_Comic;

	String picUrl;
	String author;
	String comicTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.loadView(this, R.layout.view_comic);

		json_Comic = (Json_Comic) this.getIntent().getSerializableExtra("json_Comic");

		fillInfo();
	}

	private void fillInfo() {
		String stateName;
		// A state of 1 shows as finished; every other value, including 0, shows as serialising.
		if (json_Comic.state == 1)
			stateName = "全本";
		else
			stateName = "连载";

		TextView tv_Area = (TextView) findViewById(R.id.tv_Area);
		TextView tv_Space = (TextView) findViewById(R.id.tv_Space);
		TextView tv_Class = (TextView) findViewById(R.id.tv_Class);
		TextView tv_State = (TextView) findViewById(R.id.tv_State);
		TextView tv_VolumeCount = (TextView) findViewById(R.id.tv_VolumeCount);

		ImageView grade = (ImageView) findViewById(R.id.iv_Grade);

		TextView tv_Content = (TextView) findViewById(R.id.tv_Content);
		TextView tv_DayClickNum = (TextView) findViewById(R.id.tv_DayClickNum);
		TextView tv_WeekClickNum = (TextView) findViewById(R.id.tv_WeekClickNum);
		TextView tv_MonthClickNum = (TextView) findViewById(R.id.tv_MonthClickNum);
		TextView tv_TotalClickNum = (TextView) findViewById(R.id.tv_TotalClickNum);

		tv_Area.setText("地区: " + json_Comic.areaTitle);
		tv_Space.setText("篇幅: " + json_Comic.spaceTitle);
		tv_Class.setText("情节: " + json_Comic.classTitle);
		tv_State.setText("状态: " + stateName);
		tv_VolumeCount.setText("卷数: " + json_Comic.volumeCount);

		tv_DayClickNum.setText("日阅读: " + json_Comic.dayClickNum);
		tv_WeekClickNum.setText("周阅读: " + json_Comic.weekClickNum);
		tv_MonthClickNum.setText("月阅读: " + json_Comic.monthClickNum);
		tv_TotalClickNum.setText("总阅读: " + json_Comic.totalClickNum);
		// content must be non-null, since equals is called on it; an empty string shows the "no
		// introduction" placeholder instead.
		tv_Content.setText(json_Comic.content.equals("") ? "暂无介绍" : json_Comic.content);

		loadMore();
	}

	private void loadMore() {
		// 加载更多
		MyListView listView = (MyListView) findViewById(R.id.lv_More);
		View v = View.inflate(this, R.layout.listview_item_more, null);
		// The tag, not the click position, decides the action: 0 shares, 1 opens feedback, 2 opens
		// the comic-request entry.
		v.setTag(0);
		((TextView) v.findViewById(R.id.tv_Title)).setText("推荐给好友");
		((TextView) v.findViewById(R.id.tv_Context)).setText("把星光动漫推荐给你的好友。");
		listView.addHeaderView(v);

		v = View.inflate(this, R.layout.listview_item_more, null);
		v.setTag(1);
		((TextView) v.findViewById(R.id.tv_Title)).setText("意见反馈/报错");
		((TextView) v.findViewById(R.id.tv_Context)).setText("漫画内容错误、缺卷、图片打不开等。");
		listView.addHeaderView(v);

		v = View.inflate(this, R.layout.listview_item_more, null);
		v.setTag(2);
		((TextView) v.findViewById(R.id.tv_Title)).setText("找漫画");
		((TextView) v.findViewById(R.id.tv_Context)).setText("你想看哪本漫画？我们帮你找。");
		listView.addHeaderView(v);

		// There are no adapter rows, so the list shows only the three header views added above.
		listView.setAdapter(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// Unboxing the tag works because every clickable row here is one of the tagged
				// headers.
				int action = (Integer) v.getTag();
				Intent intent;
				if (action == 0) {
					// A plain-text ACTION_SEND inside a chooser lets the user pick the app that
					// sends the share text.
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_TEXT, "发现一个很好的APP，现在与你你共享！ 下载地址：http://dl.comicapp.example/apk/.apk");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					View_Comic.this.startActivity(Intent.createChooser(intent, "分享"));
				} else if (action == 1) {
					// Both the feedback row and the comic-request row start Activity_Feedback with
					// no extras.
					View_Comic.this.startActivity(new Intent(View_Comic.this, Activity_Feedback.class));
				} else if (action == 2) {
					View_Comic.this.startActivity(new Intent(View_Comic.this, Activity_Feedback.class));
				}
			}

		});
	}

	// 按键事件交给父Activity处理
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// getParent must be non-null, so this view only works when hosted inside a parent activity
		// group.
		return getParent().onKeyDown(keyCode, event);
	}
}
