/*
 * Shows a paged comic list fetched from the server and filtered by area, space, class,
 * recommendation flags, keyword and sort order taken from intent extras. onCreate reads the extras
 * and requests page 1 with CONTAINER_FILL. The asynchronous GetStringByHttpTask reports back
 * through resultStringByHttpTask. A fill result replaces json_ComicList and fillListView rebuilds
 * the layout with optional headers and a paging footer. Scrolling near the end raises page and
 * requests with the footer container id, and that result is appended to the existing data. A
 * long-press menu opens a comic's details or sends a "bagadd" request to add it to the favourites.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_ComicList;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.model.ComicList;
import cn.quaberel.comic.util.Adapter_ComicList;
import cn.quaberel.comic.util.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class View_ComicList extends ActivityGroup_Base {

	int areaID;
	int spaceID;
	String classID = "";
	int isMainRecommend;
	int isClassRecommend;
	String keyword = "";
	int page;
	int pageSize = 0;

	int orderBy;
	boolean isShowGallery; // 是否显示推荐图片
	boolean isShowTopNum; // 是否显示前几项的漫画
	boolean isShowScrollBar;
	boolean isShowTitleInfo;

	Adapter_ComicList adapter;
	public Json_ComicList json_ComicList;
	EditText et_Keyword;
	ListView listView;
	boolean isLoadNextPage;
	View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle bundle = this.getIntent().getExtras();
		// A missing or zero extra is sent to the server as -1; for example, an absent areaid
		// produces "areaid=-1" in the query.
		areaID = bundle.getInt("areaid") == 0 ? -1 : bundle.getInt("areaid"); // 地区ID
		spaceID = bundle.getInt("spaceid") == 0 ? -1 : bundle.getInt("spaceid");
		classID = bundle.getString("classid");
		if (classID == null)
			classID = "";
		isMainRecommend = bundle.getInt("ismainrecommend") == 0 ? -1 : bundle.getInt("ismainrecommend"); // 是否主推
		isClassRecommend = bundle.getInt("isclassrecommend") == 0 ? -1 : bundle.getInt("isclassrecommend");// 类推
		isShowGallery = bundle.getBoolean("isshowgallery", false);
		isShowTopNum = bundle.getBoolean("isshowtopnum", false);
		isShowScrollBar = bundle.getBoolean("isshowscrollbar", true);
		isShowTitleInfo = bundle.getBoolean("isshowtitleinfo", true);
		// All extras are read, and the theme set, before super.onCreate, so the theme is in place
		// before any view is created.
		if (!isShowScrollBar)
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		// 取pageSize、page
		pageSize = bundle.getInt("pagesize") == 0 ? Config.comicListPageSize : bundle.getInt("pagesize");
		page = 1;
		keyword = bundle.getString("keyword");
		if (keyword == null)
			keyword = "";
		orderBy = bundle.getInt("orderby");
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.view_comiclist);

		init();
		// CONTAINER_FILL marks the initial load, which rebuilds the whole list.
		getServerData("comiclist", CONTAINER_FILL, null);
	}

	public void init() {

	}

	/**
	 * containerId为-2代表不需要跟新界面或需要action来处理界面与action返回无关的界面操作
	 */
	@Override
	public void getServerData(String cmd, int containerId, Object extData) {

		String url;
		// The query uses the current field values, so page reflects any increment made by the
		// scroll listener.
		if (cmd == "comiclist") {
			String message = null;
			String urlKeyword = "";
			// Only a non-empty keyword shows a progress message and is UTF-8 URL-encoded; if
			// encoding throws, the keyword parameter stays empty.
			if (!keyword.equals("")) {
				message = "搜索“" + keyword + "”...";
				try {
					urlKeyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
			url = "http://comic.api.comicapp.example/android30.aspx?cmd=" + cmd + "&pagesize=" + pageSize
					+ "&areaid=" + areaID + "&spaceid=" + spaceID + "&classid=" + classID + "&ismainrecommend="
					+ isMainRecommend + "&isclassrecommend=" + isClassRecommend + "&page=" + page + "&keyword="
					+ urlKeyword + "&orderBy=" + orderBy;
			new GetStringByHttpTask(this, cmd, containerId, message, null).execute(url);
		} else if (cmd == "bagadd") {
			// Adding to favourites requires a logged-in Config.user; otherwise a toast is shown
			// and no request is sent.
			if (Config.user == null) {
				Toast.makeText(this.getApplication(), "您的操作需要先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			String comicId = (String) extData;
			url = "http://comic.api.comicapp.example/android30.aspx?cmd=" + cmd + "&comicid=" + comicId;
			new GetStringByHttpTask(this, cmd, containerId, "添加到收藏夹...", null).execute(url);
		}
	}

	/**
	 * 如果初始化返回的结果是json，则解析并判断。如果containerId不等于-2则根据containerId的结果，选择性的更新界面
	 */
	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			if (cmd == "comiclist") {
				JSONObject jsonObj = new JSONObject(result);
				Json_ComicList thisComicList = new Json_ComicList(jsonObj);

				// CONTAINER_FILL replaces the data and rebuilds the view. The footer container
				// id appends the next page to the existing list.
				if (containerId == CONTAINER_FILL) {
					json_ComicList = thisComicList;
					fillListView();
				} else if (containerId == R.id.ListViewFooterContainer) {
					// Appending keeps the adapter over the same list. The footer is removed and
					// re-added only while pages remain, and isLoadNextPage is cleared so the
					// scroll listener can ask again. If the JSON fails to parse, the flag stays
					// set and no further page is requested.
					if (json_ComicList != null)
						json_ComicList.arrComicList.addAll(thisComicList.arrComicList);
					listView.removeFooterView(footerView);
					adapter.notifyDataSetChanged();
					addFooterView();
					isLoadNextPage = false;
				}
			} else if (cmd == "bagadd") {
				JSONObject jsonObj = new JSONObject(result);
				Json_Common common = new Json_Common(jsonObj);
				// A successful or failed status both leave the screen unchanged.
				if (common.status)
					return;
			}
		} catch (JSONException e) {
		}

	}

	private void addHeaderViewGallery() {
		// Runs View_MainRecommend as an embedded child activity and uses its window's decor view
		// as the list header.
		View recommend = getLocalActivityManager().startActivity("", new Intent(this, View_MainRecommend.class))
				.getDecorView();
		recommend.setOnClickListener(null);
		listView.addHeaderView(recommend);
	}

	private void addHeaderViewTitleInfo() {
		View titleView = View.inflate(this, R.layout.listview_item_comiclist_headerview_title, null);
		titleView.setOnClickListener(null);
		TextView tv_Content = (TextView) titleView.findViewById(R.id.tv_Content);
		// Top-N mode states pageSize. A search states the match count for the keyword. Otherwise
		// the total comic count is shown.
		if (isShowTopNum)
			tv_Content.setText("显示前 " + pageSize + " 本");
		else if (!keyword.equals(""))
			tv_Content.setText("共有 " + json_ComicList.comicCount + " 项符合“" + keyword + "”的搜索结果");
		else
			tv_Content.setText("当前共有 " + json_ComicList.comicCount + " 本");
		listView.addHeaderView(titleView);

	}

	private void addHeaderView3() {
		View titleView = View.inflate(this, R.layout.view_search, null);
		titleView.setOnClickListener(null);
		Button btn_Search = (Button) titleView.findViewById(R.id.btn_Search);
		// Kept in a field so onResume can clear the search box's focus.
		et_Keyword = (EditText) titleView.findViewById(R.id.et_Keyword);
		btn_Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		listView.addHeaderView(titleView);
	}

	private void addFooterView() {
		// A footer appears only while more pages exist; for example, on page 3 of 3 none is added.
		if (page < json_ComicList.totalPage) {
			footerView = View.inflate(this, R.layout.listview_item_comiclist_footerview, null);
			footerView.setOnClickListener(null);
			listView.addFooterView(footerView, null, true);
		}
	}

	private void fillListView() {

		// Reloading the layout gives a fresh ListView, so headers and footers from an earlier fill
		// are not duplicated.
		loadView(this, R.layout.view_comiclist);
		listView = (ListView) findViewById(R.id.lv_ComicList);

		listView.setVerticalScrollBarEnabled(isShowScrollBar);
		if (isShowGallery) {
			addHeaderViewGallery();
		}
		if (isShowTitleInfo) {
			addHeaderViewTitleInfo();
		}
		if (!isShowTopNum) {
			addFooterView();
		}
		// An empty result adds the shared empty-state view as a footer.
		if (json_ComicList.arrComicList.size() == 0) {
			listView.addFooterView(getEmptyView(this, null));
		}
		adapter = new Adapter_ComicList(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					// The row's tag indexes arrComicList, because position is offset by header
					// rows. Clicks on untagged headers or footers throw and are silently ignored.
					ComicList comic = json_ComicList.arrComicList.get((Integer) v.getTag());
					Bundle bundle = new Bundle();
					bundle.putInt("comicid", comic.id);
					View_ComicList.this.startActivity(new Intent(View_ComicList.this, Activity_Comic.class).putExtras(bundle));
				} catch (Exception e) {
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
				// 下载下一页
				if (v.getLastVisiblePosition() > v.getCount() - Config.comicListPageSize / 2
						&& !isLoadNextPage
						&& !isShowTopNum
						&& page < json_ComicList.totalPage) {
					// page is raised before the request so the URL asks for the next page;
					// isLoadNextPage blocks repeat requests until the result arrives.
					page++;
					isLoadNextPage = true;
					getServerData("comiclist", R.id.ListViewFooterContainer, null);
				}
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				try {
					v = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView;
					// Menu item ids 0 and 1 match the cases handled in onContextItemSelected.
					menu.setHeaderTitle(json_ComicList.arrComicList.get(((Integer) v.getTag()).intValue()).title);
					menu.add(0, 0, 0, "简介");
					menu.add(0, 1, 0, "加收藏");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		View v = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).targetView;
		Bundle bundle = new Bundle();
		ComicList comic = json_ComicList.arrComicList.get((Integer) v.getTag());
		switch (item.getItemId()) {
		case 0:
			bundle.putInt("comicid", comic.id);
			startActivity(new Intent(this, Activity_Comic.class).putExtras(bundle));
			return true;
		case 1:
			// A progress dialog shows while adding; the list needs no update.
			getServerData("bagadd", CONTAINER_PROGRESSDIALOG, String.valueOf(comic.id));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	// 按键事件交给父Activity处理
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {

		// 清除搜索框焦点
		if (et_Keyword != null)
			et_Keyword.clearFocus();
		super.onResume();
	}
}
