/*
 * Lists the volumes of one comic that are downloaded or queued, and drives their downloads through
 * broadcasts exchanged with Service_DownloadComic. On each resume the page registers DataReceiver
 * and runs AsyncTask_LoadData. That task reads the volume list from the database on a background
 * thread, then rebuilds the list on the UI thread and starts the service. ButtonListener sends
 * start-all and stop-all commands on the shared intent. DataReceiver applies the service's status
 * and progress reports to arrLocalVolume by volume id. The list carries two header rows, so the
 * context-menu code subtracts 2 from list positions to get an index into arrLocalVolume.
 */
package cn.quaberel.comic.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.util.Adapter_LocalVolume;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.Service_DownloadComic;
import cn.quaberel.comic.util.Shared;

import java.util.ArrayList;

/* 
 * 本地漫画下载
 */
public class View_LocalVolume extends ActivityGroup_Base {
	/**
	 * Read from the "comicid" extra; every database count, list query and add-download broadcast
	 * is scoped to this id.
	 */
	public int comicId;
	Adapter_LocalVolume adapter;
	/**
	 * Replaced as a whole by each load on a background thread, then changed in place by the
	 * buttons, by DataReceiver and by the delete handler.
	 */
	public ArrayList<LocalVolume> arrLocalVolume;
	ListView listView;
	DALLocalVolume dalLV;
	ImageView iv_StartAll, iv_StopAll;
	LinearLayout ll_StartAll, ll_StopAll;
	/**
	 * Taken from the "isfinish" extra (default false); when true, opening a finished volume in the
	 * reader also closes this page.
	 */
	boolean isFinish=false;//显示详情后关闭
	ProgressDialog pd;
	private Service_DownloadComic myService;
	
	/**
	 * Runs on the UI thread after DeleteThread finishes and removes the volume it hands over; it
	 * expects pd to have been created by that thread's constructor.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			// remove(Object) drops the first entry equal to the handed-over volume, so the row
			// goes away by identity rather than by index.
			arrLocalVolume.remove(msg.obj);
			pd.dismiss();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadView(this, R.layout.view_localvolume);

		Bundle bundle = this.getIntent().getExtras();
		// The extras must be present; a missing bundle throws here, and a missing "comicid" gives
		// 0.
		comicId = bundle.getInt("comicid");
		isFinish = bundle.getBoolean("isfinish",false);
		
		dalLV = new DALLocalVolume(this, Config.db);

		// The action is the service's class name; ButtonListener reuses this one intent and
		// overwrites its extras before each send.
		intent = new Intent();
		intent.setAction(Service_DownloadComic.class.getName());

		init();
	}

	@Override
	protected void onResume() {
		/** 注册接收器 */
		dataReceiver = new DataReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Activity_LocalVolume.class.getName());
		this.registerReceiver(dataReceiver, iFilter);
		// Reloads on every resume; -1 as the container id means no loading placeholder is shown.
		getServerData(null, -1, null);
		super.onResume();
	}

	@Override
	public void onPause() {
		/** 取消注册，否则有异常 **/
		unregisterReceiver(dataReceiver);
		super.onPause();
	}

	public void init() {
	}

	/**
	 * Only containerId is used, and only to decide whether a loading view appears; cmd and extData
	 * are ignored.
	 */
	public void getServerData(String cmd, int containerId, Object extData) {
		new AsyncTask_LoadData(this, containerId).execute();
	}

	private void addHeaderTitleView() {
		// A status of -1 counts every volume of the comic and STATUS_OVER finished ones, so
		// "downloading" is the difference, e.g. 10 total and 4 done shows 6.
		int totalCount = dalLV.getCount(comicId, -1);
		int overDownCount = dalLV.getCount(comicId, Service_DownloadComic.STATUS_OVER);
		View view = View.inflate(this, R.layout.listview_item_localvolume_title, null);
		view.setOnClickListener(null);
		TextView tv_DowningCount = (TextView) view.findViewById(R.id.tv_DowningCount);
		TextView tv_OverDownCount = (TextView) view.findViewById(R.id.tv_OverDownCount);
		tv_DowningCount.setText("下载中: " + (totalCount - overDownCount));
		tv_OverDownCount.setText("已完成: " + overDownCount);
		Button btn_Sort = (Button) view.findViewById(R.id.btn_Sort);
		// Order 0 shows the "down" sort drawable; any other value shows the "up" one.
		if (Config.volumeListOrderBy == 0) btn_Sort.setBackgroundResource(R.drawable.btn_title_sort_down_normal);
		else btn_Sort.setBackgroundResource(R.drawable.btn_title_sort_up_normal);
		LinearLayout ll_Sort = (LinearLayout) view.findViewById(R.id.ll_Sort);
		ll_Sort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Shared shared = new Shared(View_LocalVolume.this);
				// Toggles between 0 and 1, saves the choice under "volumelistorderby", then
				// reloads so the database returns the list in the new order.
				if (Config.volumeListOrderBy == 0) {
					Config.volumeListOrderBy = 1;
					shared.Save("volumelistorderby", 1);
				} else {
					Config.volumeListOrderBy = 0;
					shared.Save("volumelistorderby", 0);
				}
				getServerData(null, -1, null);
			}
		});
		listView.addHeaderView(view);
	}

	/**
	 * 添加全部开始暂停标题
	 */
	private void addHeaderStartAllView() {
		View view = View.inflate(this, R.layout.listview_item_localvolume_startall, null);
		view.setOnClickListener(null);
		ll_StartAll = (LinearLayout) view.findViewById(R.id.ll_StartAll);
		ll_StopAll = (LinearLayout) view.findViewById(R.id.ll_StopAll);
		iv_StartAll = (ImageView) view.findViewById(R.id.iv_StartAll);
		iv_StopAll = (ImageView) view.findViewById(R.id.iv_StopAll);

		ll_StartAll.setOnClickListener(new ButtonListener());
		ll_StopAll.setOnClickListener(new ButtonListener());
		// Both start-all and stop-all are disabled when offline, or when no volume of this comic
		// is stored as STATUS_STOP; for example, a comic whose volumes are all finished gets both
		// disabled.
		if (Config.isOffline) {
			ll_StartAll.setEnabled(false);
			ll_StopAll.setEnabled(false);
			iv_StartAll.setEnabled(false);
			iv_StopAll.setEnabled(false);
		} else if (dalLV.getCount(comicId, Service_DownloadComic.STATUS_STOP) == 0) {
			ll_StartAll.setEnabled(false);
			ll_StopAll.setEnabled(false);
			iv_StartAll.setEnabled(false);
			iv_StopAll.setEnabled(false);
		}
		listView.addHeaderView(view);
	}

	/**
	 * 填充列表
	 */
	private void fillListView() {
		// Each fill loads the layout again and looks up the list afresh, then adds the title
		// header and the start/stop header in that order; this is the two-row offset used by the
		// context-menu code.
		this.loadView(this, R.layout.view_localvolume);
		listView = (ListView) findViewById(R.id.lv_VolumeList);
		addHeaderTitleView();
		addHeaderStartAllView();
		// The empty-state footer is added only when the loaded list has no volumes.
		if (arrLocalVolume.size() == 0) {
			listView.addFooterView(this.getEmptyView(this, "暂无，请在漫画目录页添加"));
		}

		adapter = new Adapter_LocalVolume(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				try {
					// The index comes from the row view's tag, not from the click position. Any
					// exception, for example from a view without an Integer tag, is swallowed, and
					// the tap does nothing.
					LocalVolume volume = arrLocalVolume.get((Integer) v.getTag());
					// Only finished volumes open in the reader; taps on other rows are
					// ignored.
					if(volume.downStatus==Service_DownloadComic.STATUS_OVER){
						Bundle bundle = new Bundle();
						bundle.putString("activitytitle", volume.volumeTitle);
						bundle.putBoolean("islocal", true);
						bundle.putInt("comicid", volume.comicId);
						bundle.putInt("volumeid", volume.volumeId);
						bundle.putInt("page", 1);
						startActivity(new Intent(View_LocalVolume.this,Activity_Preview.class).putExtras(bundle));
						if(isFinish) finish();
					}
				} catch (Exception ex) {}
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Skips the two header rows; list position 2 maps to index 0.
				int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 2;
				menu.setHeaderTitle(arrLocalVolume.get(position).volumeTitle);
				menu.add(0, 0, 0, "删除");
			}
		});
	}

	/**
	 * 上下文菜单
	 */
	public boolean onContextItemSelected(final MenuItem item) {
		// Same two-row offset as the menu title. It is final so the dialog callback can capture
		// it.
		final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 2;

		switch (item.getItemId()) {
		case 0: {
			/* 下载中、等待中不能删除 */
			if (arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_START || arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_WAIT) {
				Toast.makeText(this, "请先暂停下载", Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage("将同时删除已下载的卷、本地书签、阅读历史,确认吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The delete starts only after confirmation. The thread's
								// constructor shows the progress dialog here on the UI thread
								// before the work moves off it.
								new DeleteThread(View_LocalVolume.this, position).start();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
			}
			break;
		}
		}
		// The superclass result is returned even when the delete item was handled above.
		return super.onContextItemSelected(item);
	}

	/**
	 * 按键交给父Activity处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Needs a parent activity; when the page is not hosted in one, getParent() is null and
		// this throws.
		return getParent().onKeyDown(keyCode, event);
	}

	/**
	 * 填充列表线程
	 */
	public class AsyncTask_LoadData extends AsyncTask<String, Integer, String> {
		private Context context;
		private int containerId;

		public AsyncTask_LoadData(Context context, int containerId) {
			this.context = context;
			this.containerId = containerId;
		}

		protected String doInBackground(String... params) {
			// Runs off the UI thread. A null result from the database becomes an empty list, so
			// later size() calls and the empty-footer check still work.
			arrLocalVolume = dalLV.getModelList(comicId, Config.volumeListOrderBy);
			if (arrLocalVolume == null) arrLocalVolume = new ArrayList<LocalVolume>();
			return "";
		}

		protected void onPreExecute() {
			// Only positive container ids show a loading view; the calls in this class pass -1.
			if (containerId > 0) loadLoading(context, containerId, null, 0);
		}

		protected void onPostExecute(String result) {
			// The list is rebuilt first, and then the service is started on every load. The
			// "actionname" extra carries the same action name DataReceiver filters on.
			fillListView();
			
			//启动本地下载服务
			Intent serviceIntent = new Intent(getApplication(),Service_DownloadComic.class);
			serviceIntent.putExtra("actionname", Activity_LocalVolume.class.getName());
			getApplicationContext().startService(serviceIntent);
		}
	}

	/**
	 * 删除线程
	 */
	class DeleteThread extends Thread {
		int position;

		DeleteThread(Context context, int position) {
			this.position = position;
			// The dialog is indeterminate and cancelable; the handler dismisses it once the
			// database delete is done.
			pd = ProgressDialog.show(context, "", "正在删除...", true, true);
		}

		@Override
		public void run() {
			// The database delete runs here; the volume is handed to the handler, so the list
			// change, the dialog dismissal and the redraw happen on the UI thread.
			dalLV.deleteByVolumeId(arrLocalVolume.get(position).comicId, arrLocalVolume.get(position).volumeId);
			// Message what is 0 and obj is the volume; the handler only uses obj.
			handler.obtainMessage(0, arrLocalVolume.get(position)).sendToTarget();
		}
	}

	/**************************************************
	 * 下载相关
	 *************************************************/

	DataReceiver dataReceiver;// 进度广播接收对象
	Intent intent;

	class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			/** 全部开始 **/
			if (v.getId() == R.id.ll_StartAll) {
				if (arrLocalVolume != null) {
					// The id array has one slot per list entry, and skipped entries are 0; for
					// example, [STOP id 7, OVER id 8] sends [7, 0].
					int[] arrVolumeId = new int[arrLocalVolume.size()];
					for (int i = 0; i < arrLocalVolume.size(); i++) {
						// Paused and failed volumes are queued again and marked as
						// waiting.
						if (arrLocalVolume.get(i).downStatus == Service_DownloadComic.STATUS_STOP || arrLocalVolume.get(i).downStatus == Service_DownloadComic.STATUS_ERROR) {
							arrVolumeId[i] = arrLocalVolume.get(i).volumeId;
							arrLocalVolume.get(i).downStatus = Service_DownloadComic.STATUS_WAIT;// 等待
						} else {
							arrVolumeId[i] = 0;
						}
					}
					// Start-all carries the comic id, while stop-all sends only the volume ids.
					intent.putExtra("cmd", Service_DownloadComic.CMD_ADDDOWN);
					intent.putExtra("comicid", comicId);
					intent.putExtra("volumeid", arrVolumeId);
					sendBroadcast(intent);
				}

			}
			/** 全部暂停 **/
			else if (v.getId() == R.id.ll_StopAll) {
				if (arrLocalVolume != null) {
					int[] arrVolumeId = new int[arrLocalVolume.size()];
					for (int i = 0; i < arrLocalVolume.size(); i++) {
						// Active and waiting volumes go back to paused.
						if (arrLocalVolume.get(i).downStatus == Service_DownloadComic.STATUS_START || arrLocalVolume.get(i).downStatus == Service_DownloadComic.STATUS_WAIT) {
							arrVolumeId[i] = arrLocalVolume.get(i).volumeId;
							arrLocalVolume.get(i).downStatus = Service_DownloadComic.STATUS_STOP;
						} else {
							arrVolumeId[i] = 0;
						}
					}
					intent.putExtra("cmd", Service_DownloadComic.CMD_STOPDOWN);
					intent.putExtra("volumeid", arrVolumeId);
					sendBroadcast(intent);
					// A second stop command follows, with a one-element array whose only entry is
					// 0.
					intent.putExtra("cmd", Service_DownloadComic.CMD_STOPDOWN);
					intent.putExtra("volumeid", new int[1]);
					sendBroadcast(intent);

					// Redraws with the statuses set in the loop above.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private class DataReceiver extends BroadcastReceiver {
		/**
		 * Each report names one volume in the first slot of the "volumeid" array; the first list
		 * entry with that id is updated and the search stops.
		 */
		public void onReceive(Context context, Intent intent) {
			int cmd, progress;
			int[] arrVolumeId;
			// 读取广播中的数据
			try {
				cmd = intent.getIntExtra("cmd", -1);
				// The comic id is read, but its value is discarded.
				intent.getIntExtra("comicid", -1);
				arrVolumeId = intent.getIntArrayExtra("volumeid");
				// Absent progress reads as -1. It is used by the update-progress and finish
				// commands.
				progress = intent.getIntExtra("progress", -1);
				if (cmd == Service_DownloadComic.CMD_UPDATEPROGRESS) {
					for (int i = 0; i < arrLocalVolume.size(); i++) {
						// A null or empty id array throws here; the catch below then skips both
						// the update and the redraw.
						if (arrLocalVolume.get(i).volumeId == arrVolumeId[0]) {
							arrLocalVolume.get(i).progress = progress;
							break;
						}
					}
				} else if (cmd == Service_DownloadComic.CMD_STARTDOWN) {
					for (int i = 0; i < arrLocalVolume.size(); i++) {
						if (arrLocalVolume.get(i).volumeId == arrVolumeId[0]) {
							arrLocalVolume.get(i).downStatus = Service_DownloadComic.STATUS_START;
							break;
						}
					}
				} else if (cmd == Service_DownloadComic.CMD_WAITDOWN) {
					for (int i = 0; i < arrLocalVolume.size(); i++) {
						if (arrLocalVolume.get(i).volumeId == arrVolumeId[0]) {
							arrLocalVolume.get(i).downStatus = Service_DownloadComic.STATUS_WAIT;
							break;
						}
					}
				} else if (cmd == Service_DownloadComic.CMD_OVERDOWN) {
					for (int i = 0; i < arrLocalVolume.size(); i++) {
						if (arrLocalVolume.get(i).volumeId == arrVolumeId[0]) {
							arrLocalVolume.get(i).downStatus = Service_DownloadComic.STATUS_OVER;
							arrLocalVolume.get(i).progress = progress;
							break;
						}
					}
				} else if (cmd == Service_DownloadComic.CMD_ERROR) {// 下载出错
					for (int i = 0; i < arrLocalVolume.size(); i++) {
						// An error is applied only to a volume currently in STATUS_START; waiting,
						// paused or finished entries keep their status.
						if (arrLocalVolume.get(i).volumeId == arrVolumeId[0] && arrLocalVolume.get(i).downStatus == Service_DownloadComic.STATUS_START) {
							arrLocalVolume.get(i).downStatus = Service_DownloadComic.STATUS_ERROR;
							break;
						}
					}
				}
				// Redraws after every command, including ones that match no branch.
				adapter.notifyDataSetChanged();
			} catch (Exception ex) {}

		}
	}
}
