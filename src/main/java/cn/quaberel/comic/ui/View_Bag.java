/*
 * Shows the user's saved comics fetched from the server and lets the user open or delete them.
 * onResume requests the list each time the page returns; the reply replaces arrBag, and
 * fillListView rebuilds the layout with a header showing the count and a reload link. Deleting
 * from the context menu sends the comic id and, on success, requests the list again, so the view
 * is refreshed from the server instead of being edited locally.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_BagList;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.model.Bag;
import cn.quaberel.comic.util.Adapter_Bag;
import cn.quaberel.comic.util.Config;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏夹
 */
public class View_Bag extends ActivityGroup_Base {
	ListView listView;
	Adapter_Bag adapter;
	/**
	 * Set from each list reply; list positions run one higher than indexes here because of the
	 * header row.
	 */
	public ArrayList<Bag> arrBag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.view_bag);
	}

	@Override
	protected void onResume() {
		// The list is fetched again on every resume, so returning from Activity_Comic also
		// refreshes it.
		getServerData("baglist", CONTAINER_FILL, null);
		super.onResume();
	}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		if (cmd == "baglist") {
			String url = Config.SERVER_URL + "?cmd=" + Config.SERVER_CMD_BAGLIST;
			// The list request shows no progress text and carries no extData.
			new GetStringByHttpTask(this, cmd, containerId, null, null).execute(url);
		} else if (cmd == "bagdel") {
			// extData must be an Integer comic id; it is also passed on to the task.
			String url = Config.SERVER_URL + "?cmd=" + Config.SERVER_CMD_BAGDEL + "&comicid=" + (Integer) extData;
			new GetStringByHttpTask(this, cmd, containerId, "删除中...", extData).execute(url);
		}
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {
			if (cmd == "baglist") {
				arrBag = new Json_BagList(new JSONObject(result)).arrBag;
				fillListView();
			} else if (cmd == "bagdel") {
				// Only a status of true triggers a refetch; a failure leaves the list unchanged
				// with no message.
				if (Boolean.TRUE.equals(new Json_Common(new JSONObject(result)).status)) {
					getServerData("baglist", CONTAINER_FILL, null);
				}
			}
		} catch (JSONException e) {
			return;
		}
	}

	private void fillListView() {
		loadView(this, R.layout.view_bag);
		listView = (ListView) findViewById(R.id.lv_ComicList);

		View titleView = View.inflate(this, R.layout.listview_item_bag_title, null);
		titleView.setOnClickListener(null);
		((TextView) titleView.findViewById(R.id.tv_Context)).setText("收藏夹(" + arrBag.size() + ")");
		titleView.findViewById(R.id.ll_Reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getServerData("baglist", CONTAINER_FILL, null);
			}
		});
		listView.addHeaderView(titleView);
		// An empty list gets a placeholder footer below the header.
		if (arrBag.size() == 0) {
			listView.addFooterView(getEmptyView(this, null));
		}

		adapter = new Adapter_Bag(null, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					Bundle bundle = new Bundle();
					// position - 1 skips the header row, so tapping the first comic gives position
					// 1 and index 0. Tapping the header, or the footer of an empty list, makes the
					// index invalid; the catch swallows that and nothing opens.
					bundle.putInt("comicid", arrBag.get(position - 1).comicId);
					startActivity(new Intent(View_Bag.this, Activity_Comic.class).putExtras(bundle));
				} catch (Exception e) {
				}
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Same header offset as the click handler.
				int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
				menu.setHeaderTitle(arrBag.get(position).comicTitle);
				menu.add(0, 0, 0, "删除");
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
		// Item id 0, delete, is the only entry the menu adds.
		if (item.getItemId() == 0) {
			getServerData("bagdel", CONTAINER_PROGRESSDIALOG, arrBag.get(position).comicId);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to the parent activity group, so this view must be hosted in one.
		return getParent().onKeyDown(keyCode, event);
	}
}
