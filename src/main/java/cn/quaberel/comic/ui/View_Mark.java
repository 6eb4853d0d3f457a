/*
 * Shows a comic's bookmarks in a ListView, reading them from the local database through DALMark or
 * from the server, depending on the "islocal" extra. onResume calls loadData. In server mode,
 * loadData first requires Config.user and then asks getServerData for the first page.
 * resultStringByHttpTask parses each reply and, depending on the request, rebuilds the whole list,
 * appends a further page or removes a deleted bookmark. Paging state (page, pageSize,
 * isLoadingNextPage and json_MarkList.totalPage) is shared by the scroll listener, getServerData
 * and the result handler. The sort order is kept in Config.markListOrderBy and saved through
 * Shared whenever the header toggles it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALMark;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.jsonmodel.Json_MarkList;
import cn.quaberel.comic.model.Mark;
import cn.quaberel.comic.util.Adapter_Mark;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.Shared;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class View_Mark extends ActivityGroup_Base {
	ListView listView;
	View footerView;
	Adapter_Mark adapter;

	/**
	 * isFinish makes opening a bookmark also finish this activity; isLocal selects database or
	 * server mode for every load, delete and paging path.
	 */
	boolean isFinish = false;
	boolean isLocal = false;
	int comicId;

	/**
	 * Set once a first-page server request has gone out, so later resumes don't fetch again. It is
	 * cleared when login is required or the sort order changes.
	 */
	boolean isInit = false;
	DALMark dalM;
	/**
	 * In server mode this becomes the very list held by json_MarkList, so pages appended to
	 * json_MarkList.arrMarkList also appear here.
	 */
	public ArrayList<Mark> arrMark;
	Json_MarkList json_MarkList;

	boolean isLoadingNextPage = false;// 是否正在加载下一页
	/**
	 * One-based. It is reset to 1 for each first-page request and incremented by the scroll
	 * listener before a next-page request.
	 */
	int page;// 列表的当前页码
	/**
	 * Zero means unset; onCreate then replaces it with Config.markPageSize.
	 */
	int pageSize = 0;// 本列表的pagesize

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		loadView(this, R.layout.view_mark);

		Bundle bundle = this.getIntent().getExtras();
		comicId = bundle.getInt("comicid", -1);
		isFinish = bundle.getBoolean("isfinish", false);
		isLocal = bundle.getBoolean("islocal", false);

		dalM = new DALMark(this, Config.db);
		init();
		if (pageSize == 0)
		{
			pageSize = Config.markPageSize;
		}
	}

	@Override
	protected void onResume()
	{
		// Runs on every resume: local lists are reread each time, server lists only until isInit
		// is set.
		loadData(false);
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * isCompulsory forces a server request even after isInit is set; local mode always rereads, so
	 * it ignores the flag.
	 */
	private void loadData(boolean isCompulsory)
	{
		if (isLocal)
		{
			arrMark = dalM.getModelList(comicId, Config.markListOrderBy);
			// A null result from the DAL becomes an empty list, so fillListView can call size().
			if (arrMark == null)
			{
				arrMark = new ArrayList<Mark>();
			}
			fillListView();
		} else
		{
			if (Config.user == null)
			{
				// With no logged-in user, the login view fills the container and isInit is reset,
				// so the list is fetched on a later resume once a user exists.
				this.loadUserLogin(this, CONTAINER_FILL);
				isInit = false;
			} else
			{
				if (!isInit || isCompulsory)
				{
					this.getServerData("marklist", CONTAINER_FILL, null);
					isInit = true;
				}
			}
		}
	}

	public void init()
	{
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData)
	{
		// The cmd and containerId pair picks the request: CONTAINER_FILL asks for the first page,
		// the footer container asks for the next page, and "markdel" deletes the id in extData.
		// The same pair comes back to resultStringByHttpTask to route the reply.
		if ((cmd == "marklist") && (containerId == CONTAINER_FILL))// 载入数据初始化书签列表
		{
			page = 1;// 重置页码
			String url = "http://api.comic.example/android30.aspx" + "?cmd=" + cmd + "&comicid=" + comicId + "&pagesize=" + pageSize + "&orderby=" + Config.markListOrderBy;
			new GetStringByHttpTask(this, cmd, containerId, null, null).execute(url);
		} else if ((cmd == "marklist") && (containerId == R.id.ListViewFooterContainer))// 点击滚动到底部，读取下一页
		{
			// page has already been advanced by the scroll listener, so this asks for the page
			// after the one shown.
			String url = "http://api.comic.example/android30.aspx" + "?cmd=" + cmd + "&comicid=" + comicId + "&pagesize=" + pageSize + "&page=" + page + "&orderby=" + Config.markListOrderBy;
			new GetStringByHttpTask(this, cmd, containerId, null, null).execute(url);
		} else if (cmd == "markdel")
		{
			String url = "http://api.comic.example/android30.aspx" + "?cmd=" + cmd + "&markid=" + extData;
			// extData carries the bookmark id so the reply handler knows which entry to remove.
			new GetStringByHttpTask(this, cmd, containerId, "删除中...", extData).execute(url);
		}
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData)
	{
		try
		{

			// A first page replaces both json_MarkList and arrMark and rebuilds the whole view.
			if ((cmd == "marklist") && (containerId == CONTAINER_FILL))// 载入数据初始化书签列表
			{
				JSONObject jsonObj = new JSONObject(result);
				json_MarkList = new Json_MarkList(jsonObj);
				arrMark = json_MarkList.arrMarkList;
				fillListView();
			} else if ((cmd == "marklist") && (containerId == R.id.ListViewFooterContainer))// 点击滚动到底部，读取下一页
			{
				JSONObject jsonObj = new JSONObject(result);
				Json_MarkList thisMarkList = new Json_MarkList(jsonObj);
				// The footer is removed and added again so that it stays only while page <
				// totalPage. Clearing isLoadingNextPage lets scrolling request the next page.
				if (json_MarkList != null)
				{
					json_MarkList.arrMarkList.addAll(thisMarkList.arrMarkList);
				}

				listView.removeFooterView(footerView);
				adapter.notifyDataSetChanged();
				addFooterView();
				isLoadingNextPage = false;
			} else if (cmd == "markdel")
			{
				// Unboxes the Integer id that onContextItemSelected passed through getServerData.
				int markId = (Integer) extData;
				JSONObject jsonObj = new JSONObject(result);
				Json_Common common = new Json_Common(jsonObj);
				// The local list changes only when the server reports success.
				if (common.status)
				{
					for (int i = 0; i < arrMark.size(); i++)
					{
						if (arrMark.get(i).Id == markId)
						{
							arrMark.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e)
		{
			return;
		}
	}

	/**
	 * Builds the title row: a local or online label, a sort arrow (order 0 shows the down icon,
	 * any other value the up icon), and sort and reload controls.
	 */
	private void addHeaderView()
	{
		View titleView = View.inflate(this, R.layout.listview_item_mark_title, null);
		titleView.setOnClickListener(null);
		TextView tv_Context = (TextView) titleView.findViewById(R.id.tv_Context);
		if (isLocal)
		{
			tv_Context.setText("本地书签");
		} else
		{
			tv_Context.setText("在线书签");
		}

		Button btn_Sort = (Button) titleView.findViewById(R.id.btn_Sort);
		if (Config.markListOrderBy == 0)
		{
			btn_Sort.setBackgroundResource(R.drawable.btn_title_sort_down_normal);
		} else
		{
			btn_Sort.setBackgroundResource(R.drawable.btn_title_sort_up_normal);
		}

		LinearLayout ll_Sort = (LinearLayout) titleView.findViewById(R.id.ll_Sort);
		ll_Sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Shared shared = new Shared(View_Mark.this);
				// Toggles the order between 0 and 1 and saves it under "marklistorderby". It then
				// forces a reload, so both the server URL and the DAL query use the new order.
				if (Config.markListOrderBy == 0)
				{
					Config.markListOrderBy = 1;
					shared.Save("marklistorderby", Config.markListOrderBy);
				} else
				{
					Config.markListOrderBy = 0;
					shared.Save("marklistorderby", Config.markListOrderBy);
				}

				isInit = false;
				loadData(true);
			}
		});

		LinearLayout ll_Reload = (LinearLayout) titleView.findViewById(R.id.ll_Reload);
		ll_Reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				loadData(true);
			}
		});

		// The header takes list position 0, which is why the context menu code subtracts 1.
		this.listView.addHeaderView(titleView);
	}

	/**
	 * Server mode only. For example, page 1 of totalPage 3 gets a footer and page 3 of 3 does not.
	 * It reads json_MarkList, so a server page must already have been parsed.
	 */
	private void addFooterView()
	{
		if (isLocal)
		{
			return;// 如果是本地的书签
		}
		if (page < json_MarkList.totalPage)
		{
			footerView = View.inflate(this, R.layout.listview_item_mark_footerview, null);
			footerView.setOnClickListener(null);
			this.listView.addFooterView(footerView, null, true);
		}
	}

	private void fillListView()
	{
		// Reloads the layout and looks up the ListView from it, then attaches the header, footers,
		// adapter and listeners to that list.
		loadView(this, R.layout.view_mark);
		this.listView = (ListView) this.findViewById(R.id.lv_MarkList);

		addHeaderView();
		addFooterView();

		// An empty result shows the base class's empty view as a footer.
		if (arrMark.size() == 0)
		{
			this.listView.addFooterView(this.getEmptyView(this, null));
		}
		adapter = new Adapter_Mark(this);

		this.listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				try
				{
					// The clicked row's tag serves as the index into arrMark. Any exception while
					// opening Activity_Preview is swallowed.
					Mark mark = arrMark.get((Integer) v.getTag());
					Bundle bundle = new Bundle();
					bundle.putBoolean("islocal", isLocal);// 是否本地书签
					bundle.putInt("comicid", mark.comicId);
					bundle.putInt("volumeid", mark.volumeId);
					bundle.putInt("page", mark.page);
					startActivity(new Intent(View_Mark.this, Activity_Preview.class).putExtras(bundle));
					if (isFinish)
					{
						finish();
					}
				} catch (Exception e)
				{
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (isLocal)
				{
					return;// 如果是本地的书签
				}
				// Fires when the last visible position is within half a page of the end. For
				// example, with markPageSize 20 and count 22 (header, 20 rows, footer), the
				// threshold is 22 - 10 = 12. It is skipped while a page is still loading.
				if ((view.getLastVisiblePosition() > view.getCount() - Config.markPageSize / 2) && !isLoadingNextPage)
				{
					if (page < json_MarkList.totalPage)
					{
						page++;
						isLoadingNextPage = true;
						getServerData("marklist", R.id.ListViewFooterContainer, null);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		this.listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// Subtracting 1 skips the header row to get the arrMark index.
				int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
				menu.setHeaderTitle(arrMark.get(position).volumeTitle + " - 第" + arrMark.get(position).page + "页");
				menu.add(0, 0, 0, "删除");
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Same header offset as the menu. A local delete removes the bookmark from the database
		// and the list at once; a server delete waits for the reply.
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
		/* 根据id判断用户选择的是哪个菜单项 */
		switch (item.getItemId())
		{
		case 0:
			if (isLocal)
			{
				dalM.delete(arrMark.get(position).Id);// 删除书签
				arrMark.remove(position);
				adapter.notifyDataSetChanged();
			} else
			{
				getServerData("markdel", CONTAINER_PROGRESSDIALOG, arrMark.get(position).Id);
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key events go to the parent activity that hosts this view.
		return getParent().onKeyDown(keyCode, event);
	}
}
