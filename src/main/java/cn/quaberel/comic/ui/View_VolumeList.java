/*
 * Shows a comic's volume list one server page at a time inside a tab group. onCreate asks for page
 * 1 with CONTAINER_FILL. A reply with that id replaces the whole list and rebuilds the screen,
 * while a reply for R.id.ListViewFooterContainer appends the next page. Scrolling near the end
 * bumps page and requests the next page, and isLoadNextPage guards that request. The header's sort
 * toggle flips the global order and refills the list from page 1, and tapping a volume opens the
 * online reader at its first page.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_VolumeList;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.Volume;
import cn.quaberel.comic.util.Adapter_VolumeList;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.Shared;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卷列表（目录）
 */
public class View_VolumeList extends ActivityGroup_Base {
	ListView listView;
	/**
	 * Kept so the current loading footer can be removed before the next page is appended.
	 */
	View footerView;
	Adapter_VolumeList adapter;
	public Json_VolumeList json_VolumeList;
	public LocalComic localComic;

	int comicId;
	boolean isFinish = false;// 打开阅读后关闭
	/**
	 * Set while a next-page request is out, so further scroll events don't send it again; it is
	 * cleared once that page has been appended.
	 */
	boolean isLoadNextPage = false;
	/**
	 * Last page requested, counted from 1; a full refill resets it to 1.
	 */
	int page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.view_volumelist);
		Bundle bundle = getIntent().getExtras();
		comicId = bundle.getInt("comicid");
		isFinish = bundle.getBoolean("isfinish", false);
		page = 1;
		getServerData("volumelist", CONTAINER_FILL, null);
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		// The current page and order go into the query, so page and Config.volumeListOrderBy must
		// be set before this is called.
		String url = Config.SERVER_URL + "?cmd=" + Config.SERVER_CMD_VOLUMELIST + "&comicid=" + comicId
				+ "&pagesize=" + Config.volumeListPageSize + "&page=" + page + "&orderby=" + Config.volumeListOrderBy;
		new GetStringByHttpTask(this, cmd, containerId, null, null).execute(url);
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			Json_VolumeList thisVolumeList = new Json_VolumeList(new JSONObject(result));
			// containerId selects the case: CONTAINER_FILL replaces everything and rebuilds the
			// screen, and the footer id marks an appended page.
			if (containerId == CONTAINER_FILL) {
				json_VolumeList = thisVolumeList;
				// A fresh LocalComic for each full load, carrying the comic's id, title and cover
				// and whether media is saved to the SD card.
				localComic = new LocalComic();
				localComic.comicId = json_VolumeList.comicId;
				localComic.comicTitle = json_VolumeList.comicTitle;
				localComic.picUrl = json_VolumeList.picUrl;
				localComic.isSaveInSDCard = Config.saveMedia.equals("sdcard");
				fillListView();
			} else if (containerId == R.id.ListViewFooterContainer) {
				json_VolumeList.arrVolumeList.addAll(thisVolumeList.arrVolumeList);
				// The old footer goes before notifying, and addFooterView adds a new one only if
				// pages remain; e.g. with totalPage 2, no footer comes back after page 2.
				listView.removeFooterView(footerView);
				adapter.notifyDataSetChanged();
				addFooterView();
				isLoadNextPage = false;
			}
		} catch (JSONException e) {
			return;
		}
	}

	private void addHeaderView() {
		View titleView = View.inflate(this, R.layout.listview_item_volumelist_headerview_title, null);
		titleView.setOnClickListener(null);
		((TextView) titleView.findViewById(R.id.tv_ComicTitle)).setText(json_VolumeList.comicTitle + " 共" + json_VolumeList.volumeCount + "卷");
		titleView.findViewById(R.id.btn_Sort).setBackgroundResource(
				Config.volumeListOrderBy == 0 ? R.drawable.btn_title_sort_down_normal : R.drawable.btn_title_sort_up_normal);
		titleView.findViewById(R.id.ll_Sort).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is 0 or 1. The toggle is saved so it survives a restart, and then the
				// list reloads from page 1 in the new order.
				Config.volumeListOrderBy = Config.volumeListOrderBy == 0 ? 1 : 0;
				new Shared(View_VolumeList.this).Save("volumelistorderby", Config.volumeListOrderBy);
				page = 1;
				getServerData("volumelist", CONTAINER_FILL, null);
			}
		});
		listView.addHeaderView(titleView);
	}

	private void addFooterView() {
		if (page < json_VolumeList.totalPage) {
			footerView = View.inflate(this, R.layout.listview_item_volumelist_footerview, null);
			footerView.setOnClickListener(null);
			listView.addFooterView(footerView, null, true);
		}
	}

	private void fillListView() {
		// Reloading the layout gives a fresh ListView, so a refill after a sort toggle doesn't
		// stack a second header and footer on the old list.
		loadView(this, R.layout.view_volumelist);
		listView = (ListView) findViewById(R.id.lv_VolumeList);
		addHeaderView();
		addFooterView();
		// With no volumes, an empty-state view is appended as an extra footer.
		if (json_VolumeList.arrVolumeList.size() == 0) {
			listView.addFooterView(getEmptyView(this, null));
		}
		adapter = new Adapter_VolumeList(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					// The tapped row's tag, not position, is taken as the index into
					// arrVolumeList; position also counts the header row.
					Volume volume = json_VolumeList.arrVolumeList.get((Integer) v.getTag());
					Bundle bundle = new Bundle();
					bundle.putBoolean("islocal", false);
					bundle.putInt("comicid", comicId);
					bundle.putInt("volumeid", volume.id);
					bundle.putInt("page", 1);
					startActivity(new Intent(View_VolumeList.this, Activity_Preview.class).putExtras(bundle));
					// With isfinish set, this screen closes once the reader has been opened.
					if (isFinish) finish();
				} catch (Exception e) {
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once the last visible row is within half a page of the end; e.g. page size
				// 30 and 32 rows (header and footer included) need a last position above 17.
				if (view.getLastVisiblePosition() > view.getCount() - Config.volumeListPageSize / 2
						&& !isLoadNextPage && page < json_VolumeList.totalPage) {
					page++;
					isLoadNextPage = true;
					getServerData("volumelist", R.id.ListViewFooterContainer, null);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the parent activity that hosts this embedded screen.
		return getParent().onKeyDown(keyCode, event);
	}
}
