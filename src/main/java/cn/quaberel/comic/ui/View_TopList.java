/*
 * Shows one tab button for each entry of Config.clientStart.arrTopListOrderBy and loads
 * View_ComicList into ll_ComicListContainer for the selected tab, using that entry's orderby
 * value. No tabs are built when Config.clientStart is null.
 */
package cn.quaberel.comic.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_ComicList;
import cn.quaberel.comic.util.Adapter_ComicList;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.MyTab;

public class View_TopList extends ActivityGroup_Base {
	/**
	 * Starts at -1 so the first selection never matches and always loads.
	 */
	int myTabPosition = -1;

	ListView listView;
	View footerView;
	Adapter_ComicList adapter;
	Json_ComicList json_ComicList;

	boolean isLoadNextPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Requested before super.onCreate and before loadView sets any content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.view_toplist);

		if (Config.clientStart != null)
		{
			createMyTabButton();
		}
	}

	private void createMyTabButton()
	{
		MyTab myTab = new MyTab(this, MyTab.STYLE_TABBUTTON, R.id.ll_MyTabContainer,14);
		// The first entry gets left-end drawables, the last right-end and the others centre; all
		// use the left normal drawable as the third drawable. A single entry takes the i == 0
		// branch.
		for (int i = 0; i < Config.clientStart.arrTopListOrderBy.size(); i++)
		{
			if (i == 0)
			{
				myTab.add(Config.clientStart.arrTopListOrderBy.get(i).name, "", R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled, R.drawable.tabbutton_left_normal,
						R.drawable.tabbutton_left_pressed, R.drawable.tabbutton_left_normal);
			} else if (i == (Config.clientStart.arrTopListOrderBy.size() - 1))
			{
				myTab.add(Config.clientStart.arrTopListOrderBy.get(i).name, "", R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled, R.drawable.tabbutton_right_normal,
						R.drawable.tabbutton_right_pressed, R.drawable.tabbutton_left_normal);
			} else
			{
				myTab.add(Config.clientStart.arrTopListOrderBy.get(i).name, "", R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled, R.drawable.tabbutton_center_normal,
						R.drawable.tabbutton_center_pressed, R.drawable.tabbutton_left_normal);
			}
		}
		myTab.setOnClickListener(myTabOnClickListener);
		// Marks the first tab as the selected one.
		myTab.setMyTabPosition(0);
	}

	MyTab.OnClickListener myTabOnClickListener = new MyTab.OnClickListener() {
		@Override
		public void onClick(int position)
		{
			// Clicking the tab that is already current does nothing.
			if (myTabPosition == position)
			{
				return;
			} else
			{
				myTabPosition = position;

				Bundle bundle = new Bundle();
				bundle.putBoolean("isshowtopnum", true);
				bundle.putInt("pagesize", 50);
				bundle.putInt("orderby", Config.clientStart.arrTopListOrderBy.get(position).value);
				// Each tab gets its own tag "comiclist" + position and asks for top numbering with
				// 50 items per page.
				loadActivity(View_TopList.this, R.id.ll_ComicListContainer, View_ComicList.class, bundle, "comiclist" + position, true);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key events go to the hosting parent activity.
		return getParent().onKeyDown(keyCode, event);
	}
}
