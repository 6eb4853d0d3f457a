/*
 * Lists recently read comics from the local DALHistory store and lets the user resume, view
 * details, or delete entries. Each onResume reloads the records through AsyncTask_LoadData, whose
 * doInBackground fills arrHistory off the UI thread and whose onPostExecute rebuilds the list
 * through fillListView. The adapter, the click handler and the context menu all index the shared
 * arrHistory, so deletions update the store first, then the list, then notify the adapter.
 * Context-menu positions are shifted by one to skip the header row.
 */
package cn.quaberel.comic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.util.Adapter_History;
import cn.quaberel.comic.util.Config;

import java.util.ArrayList;

/**
 * 最近阅读
 */
public class View_History extends ActivityGroup_Base {

	ListView listView;
	Adapter_History adapter;
	DALHistory dalH;
	int comicId;
	public ArrayList<History> arrHistory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.view_history);

		Bundle bundle = this.getIntent().getExtras();
		comicId = bundle.getInt("comicid");
		dalH = new DALHistory(this, Config.db);

		init();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume picks up progress recorded elsewhere; containerId -1 makes
		// onPreExecute skip the loading indicator.
		getServerData(null, -1, null);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void init() {}

	@Override
	public void getServerData(String cmd, int containerId, Object extData) {
		new AsyncTask_LoadData(this, containerId).execute();
	}

	private void addHeaderView() {
		View headerView = View.inflate(this, R.layout.listview_item_history_title, null);
		headerView.setOnClickListener(null);
		listView.addHeaderView(headerView);
	}

	private void fillListView() {
		// The layout is reloaded on every fill, so the header is inflated and added again to the
		// new ListView.
		loadView(this, R.layout.view_history);
		listView = (ListView) findViewById(R.id.lv_ComicList);
		addHeaderView();

		// With no history, a placeholder footer is shown instead of rows.
		if (arrHistory.size() == 0) listView.addFooterView(getEmptyView(this, null));

		adapter = new Adapter_History(this);
		listView.setAdapter(adapter);

		// 列表项的单击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				try {
					// The row's tag is used as the arrHistory index; the listener's index is not
					// used, since it counts the header row.
					int position = (Integer) view.getTag();
					Bundle bundle = new Bundle();
					bundle.putBoolean("islocal", arrHistory.get(position).isLocal);
					bundle.putInt("comicid", arrHistory.get(position).comicId);
					bundle.putInt("volumeid", arrHistory.get(position).volumeId);
					bundle.putInt("page", arrHistory.get(position).page);
					startActivity(new Intent(View_History.this, Activity_Preview.class).putExtras(bundle));
				} catch (Exception e) {}
			}
		});

		// 注册ContextMenu上下文菜单
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// Subtracts one for the header, so the first history row at list position 1 maps
				// to index 0.
				int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
				menu.setHeaderTitle(arrHistory.get(position).comicTitle);
				menu.add(0, 0, 0, "继续阅读");
				menu.add(0, 1, 0, "简介");
				menu.add(0, 2, 0, "清除");
				menu.add(0, 3, 0, "清除所有");
			}
		});
	}

	// 上下文菜单的监听
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
		Intent intent;
		Bundle bundle = new Bundle();

		// Ids 0 to 3 match the items added in onCreateContextMenu.
		switch (item.getItemId()) {
			case 0:
				bundle.putBoolean("islocal", arrHistory.get(position).isLocal);
				bundle.putInt("comicid", arrHistory.get(position).comicId);
				bundle.putInt("volumeid", arrHistory.get(position).volumeId);
				bundle.putInt("page", arrHistory.get(position).page);
				startActivity(new Intent(this, Activity_Preview.class).putExtras(bundle));
				break;
			case 1:
				bundle.putInt("comicid", arrHistory.get(position).comicId);
				intent = new Intent(this, Activity_Comic.class).putExtras(bundle);
				startActivity(intent);
				break;
			case 2:
				// The record is deleted from the store before the list entry is removed, so both
				// stay in step until the next reload.
				dalH.deleteByComicId(arrHistory.get(position).comicId);
				arrHistory.remove(position);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				// Clears the store and the in-memory list; the placeholder footer only appears
				// after the next fill.
				dalH.deleteAll();
				arrHistory.clear();
				adapter.notifyDataSetChanged();
				break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return getParent().onKeyDown(keyCode, event);
	}

	public class AsyncTask_LoadData extends AsyncTask<String, Integer, String> {

		private Context context;
		private int containerId;

		public AsyncTask_LoadData(Context context, int containerId) {
			this.context = context;
			this.containerId = containerId;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread; a null result from the store becomes an empty list so
			// that fillListView can call size().
			arrHistory = dalH.getModelList();
			if (arrHistory == null) arrHistory = new ArrayList<History>();
			return "";
		}

		@Override
		protected void onPreExecute() {
			// Only a positive container id shows the loading view, so onResume's -1 reloads
			// silently.
			if (containerId > 0) loadLoading(context, containerId, null, 0);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the records are loaded, so it can rebuild the views.
			fillListView();
		}
	}
}
