/*
 * Shows a titled list of comics filtered by area, space, class or keyword, with one tab per sort
 * order from Config.clientStart. onCreate reads the filters from the Intent extras, builds the
 * tabs and selects the last-used order saved in Config.comicListOrderByPosition. Each selection
 * restyles the tabs, resets page to 1 and loads View_ComicList into ll_ComicListContainer with the
 * filters and the chosen order value. The search button closes this screen and broadcasts cmd 3 to
 * the action named after Activity_TabMain.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.util.Config;

import java.util.ArrayList;

public class Activity_ComicList extends ActivityGroup_Base {
	String fromActivityName = "";
	String activityTitle = "";
	int areaID;
	int spaceID;
	String classID = "";
	String keyword = "";
	int page;
	int orderBy;

	ArrayList<TextView> arrMyTab;
	int myTabPosition;
	boolean isLoadNextPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadView(this, R.layout.activity_comiclist);

		Bundle bundle = this.getIntent().getExtras();
		activityTitle = bundle.getString("activitytitle");
		// areaid and spaceid arrive as strings and are parsed; a missing one leaves the field at
		// 0, and non-numeric text throws NumberFormatException.
		if (bundle.getString("areaid") != null)
			areaID = Integer.parseInt(bundle.getString("areaid"));
		if (bundle.getString("spaceid") != null)
			spaceID = Integer.parseInt(bundle.getString("spaceid"));
		classID = bundle.getString("classid");
		// A missing classid becomes empty and keyword keeps its empty default, so the bundle sent
		// to View_ComicList never holds null for them.
		if (classID == null)
			classID = "";
		page = 1;
		if (bundle.getString("keyword") != null)
			keyword = bundle.getString("keyword");
		orderBy = bundle.getInt("orderby");

		TextView tv_ActivityTitle = (TextView) findViewById(R.id.tv_ActivityTitle);
		tv_ActivityTitle.setText(activityTitle);

		// Tabs are built only when client start data is present. Without it no list loads at all,
		// because setMyTabPosition is what loads View_ComicList.
		if (Config.clientStart != null) {
			createMyTab();
			setMyTabPosition(Config.comicListOrderByPosition);
		}
		init();
	}

	public void init() {
		ImageButton ib_Back = (ImageButton) findViewById(R.id.ib_Back);
		ib_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton ib_Search = (ImageButton) findViewById(R.id.ib_Search);
		ib_Search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭本窗口
				finish();
				// 通知主窗口
				Intent intent = new Intent();
				// The action string is Activity_TabMain's class name, so only receivers registered
				// for that action get the cmd extra.
				intent.setAction(Activity_TabMain.class.getName());
				intent.putExtra("cmd", 3);
				sendBroadcast(intent);
			}
		});
	}

	View.OnClickListener myTabOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag set in createMyTab is the tab's index, unboxed here to select that tab.
			int position = (Integer) v.getTag();
			setMyTabPosition(position);
		}
	};

	private void createMyTab() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_MyTabContainer);
		ll.removeAllViews();
		arrMyTab = new ArrayList<TextView>();

		// One equal-weight tab is added per order entry, in list order, so a tab's index matches
		// its entry in arrComicListOrderBy.
		for (int i = 0; i < Config.clientStart.arrComicListOrderBy.size(); i++) {
			TextView tv = new TextView(getApplicationContext());
			tv.setTag(i);
			tv.setText(Config.clientStart.arrComicListOrderBy.get(i).name);
			tv.setTextSize(14);
			tv.setGravity(Gravity.CENTER);
			ll.addView(tv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tv.setOnClickListener(myTabOnClickListener);
			arrMyTab.add(tv);
		}
	}

	private void setMyTabPosition(int position) {
		// Every tab is reset to the normal style first, so only the chosen one looks selected.
		for (int i = 0; i < arrMyTab.size(); i++) {
			arrMyTab.get(i).setTextColor(
					getResources().getColor(R.color.tab_normal));
			arrMyTab.get(i).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.tab_normal));
		}
		arrMyTab.get(position).setTextColor(
				getResources().getColor(R.color.tab_selected));
		arrMyTab.get(position).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.tab_selected));

		myTabPosition = position;
		// A new order restarts at page 1, and the position is saved in Config so the next list
		// screen opens on the same order.
		page = 1;
		Config.comicListOrderByPosition = position;

		Bundle bundle = new Bundle();
		bundle.putInt("areaid", areaID);
		bundle.putInt("spaceid", spaceID);
		bundle.putString("classid", classID);
		bundle.putInt("page", page);
		bundle.putString("keyword", keyword);
		bundle.putInt("orderby",
				Config.clientStart.arrComicListOrderBy
						.get(Config.comicListOrderByPosition).value);

		// The id is comiclist plus the position, e.g. comiclist2 for the third tab, so each order
		// gets its own child activity.
		loadActivity(this, R.id.ll_ComicListContainer, View_ComicList.class,
				bundle, "comiclist" + position, false);
	}

	@Override
	public boolean onKeyDown(int numKeyCode, KeyEvent event) {
		if (numKeyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(numKeyCode, event);
	}

}
