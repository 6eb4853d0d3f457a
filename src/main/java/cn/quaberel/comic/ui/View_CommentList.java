/*
 * Shows the paged comment list for one comic and lets a logged-in user post a new comment.
 * onCreate reads the comic id and page size from the intent extras, then getServerData builds a
 * request URL for each command and runs GetStringByHttpTask, whose result returns through
 * resultStringByHttpTask with the same cmd and container id. The first page rebuilds the whole
 * view through fillListView, while later pages, started from the scroll listener, are appended to
 * json_CommentList and shown by refreshing the shared adapter. The page counter and the
 * isLoadNextPage flag block another next-page request until the previous one has been merged, and
 * stop at totalPage.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_CommentList;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.model.Comment;
import cn.quaberel.comic.util.Adapter_CommentList;
import cn.quaberel.comic.util.Config;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class View_CommentList extends ActivityGroup_Base {

	ListView listView;
	View headerView;
	View footerView;

	Adapter_CommentList adapter;
	EditText et_Content;
	TextView tv_Content;

	/**
	 * One-based; it is incremented before each next-page request so that getServerData sends the
	 * new number.
	 */
	int page;// 页号
	int pageSize = 0;// 每页项数

	int comicId;
	int orderBy;

	/**
	 * Set when a next-page request starts and cleared once its result has been merged.
	 */
	boolean isLoadNextPage = false;

	public Json_CommentList json_CommentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.view_commentlist);

		Bundle bundle = this.getIntent().getExtras();
		// A missing or zero extra becomes -1, so a bundle without "comicid" requests comicid=-1.
		comicId = (bundle.getInt("comicid") == 0 ? -1 : bundle.getInt("comicid"));
		// A zero or missing page size falls back to Config.comicListPageSize.
		pageSize = (bundle.getInt("pagesize") == 0 ? Config.comicListPageSize : bundle.getInt("pagesize"));
		page = 1;

		init();
		getServerData("commentlist", CONTAINER_FILL, null);
	}

	public void init() {}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		if (cmd == "commentlist") {
			String url = "http://api.comics.example/android30.aspx?cmd=" + cmd + "&pagesize=" + pageSize + "&comicid=" + comicId
					+ "&page=" + page;
			new GetStringByHttpTask(this, cmd, containerId, null, extData).execute(url);
		} else if (cmd == "commentadd") {
			// The comment text is URL-encoded so that spaces and non-ASCII characters survive in
			// the query string.
			String url = "http://api.comics.example/android30.aspx?cmd=" + cmd + "&comicid=" + comicId + "&content="
					+ URLEncoder.encode((String) extData);
			new GetStringByHttpTask(this, cmd, containerId, "正在发表...", extData).execute(url);
		}
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			// CONTAINER_FILL marks the first load, which rebuilds the view; the footer container
			// id marks an appended page.
			if (cmd == "commentlist" && containerId == CONTAINER_FILL) {
				JSONObject jsonObj = new JSONObject(result);
				json_CommentList = new Json_CommentList(jsonObj);
				fillListView();
			} else if (cmd == "commentlist" && containerId == R.id.ListViewFooterContainer) {
				JSONObject jsonObj = new JSONObject(result);
				Json_CommentList thisCommentList = new Json_CommentList(jsonObj);

				// 源表中添加新表中条目，不改变源表其它属性
				if (json_CommentList != null) json_CommentList.arrCommentList.addAll(thisCommentList.arrCommentList);

				// The footer is removed before the refresh and re-added only while pages remain,
				// so it stays last and disappears after the final page.
				listView.removeFooterView(footerView);
				adapter.notifyDataSetChanged();
				addFooterView();
				isLoadNextPage = false;
			} else if (cmd == "commentadd") {
				JSONObject jsonObj = new JSONObject(result);
				Json_Common common = new Json_Common(jsonObj);
				// On success, the comment is built locally from the logged-in user and the device
				// clock instead of being reloaded from the server.
				if (common.status == true) {
					Comment comment = new Comment();
					comment.userId = Config.user.Id;
					comment.userName = Config.loginName;
					comment.comicId = comicId;
					comment.content = (String) extData;
					comment.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					// json_CommentList already holds the first page here, because the send button
					// only exists after fillListView has run; index 0 puts the new comment at the
					// top.
					json_CommentList.arrCommentList.add(0, comment);
					adapter.notifyDataSetChanged();
					et_Content.setText("");
				}
			}
		} catch (JSONException e) {}
	}

	/**
	 * Also called from onResume, so a user who logged in meanwhile gets the send form without
	 * reloading the list.
	 */
	private void setHeaderViewSend() {
		loadXmlToLinearLayout(this, R.id.ListViewHeaderContainer,
				R.layout.listview_item_commentlist_headerview_send, Gravity.CENTER);
		et_Content = (EditText) findViewById(R.id.et_Content);
		findViewById(R.id.btn_Send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text shows a toast instead of sending a request.
				if (!et_Content.getText().toString().equals("")) getServerData("commentadd", CONTAINER_PROGRESSDIALOG, et_Content.getText().toString());
				else Toast.makeText(View_CommentList.this, "请填写评论内容.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void addFooterView() {
		// Adds a footer only while more pages remain; for example, page 3 of 3 adds none.
		if (page < json_CommentList.totalPage) {
			footerView = View.inflate(this, R.layout.listview_item_commentlist_footerview, null);
			footerView.setOnClickListener(null);
			listView.addFooterView(footerView, null, true);
		}
	}

	private void fillListView() {
		// Reloads the layout, replacing whatever was shown while loading, before the list is
		// looked up.
		loadView(this, R.layout.view_commentlist);
		listView = (ListView) findViewById(R.id.lv_CommentList);

		headerView = View.inflate(this, R.layout.listview_item_commentlist_headerview, null);
		listView.addHeaderView(headerView);

		if (Config.user != null) setHeaderViewSend();

		addFooterView();

		if (json_CommentList.arrCommentList.size() == 0) listView.addFooterView(getEmptyView(this, "暂无，期待您的评论。"));

		adapter = new Adapter_CommentList(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the plain header opens the login screen.
				if (view == headerView) {
					Intent intent = new Intent(getApplication(), Activity_UserLogin.class);
					startActivity(intent);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts near the end of the list: if comicListPageSize were 20, it starts
				// once the last visible position passes count − 10, and only with no request
				// pending and pages left.
				if (view.getLastVisiblePosition() > view.getCount() - Config.comicListPageSize / 2
						&& isLoadNextPage == false && page < json_CommentList.totalPage) {
					page++;
					isLoadNextPage = true;
					getServerData("commentlist", R.id.ListViewFooterContainer, null);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}

	@Override
	protected void onResume() {
		// A non-null listView means the first page has been shown, so the header container exists.
		if (listView != null && Config.user != null) setHeaderViewSend();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are passed to the parent activity group.
		return getParent().onKeyDown(keyCode, event);
	}
}
