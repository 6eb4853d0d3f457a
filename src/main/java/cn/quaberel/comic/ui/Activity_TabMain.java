/*
 * Hosts the five main tabs inside an activity group: MyTab draws the tab bar, and each click loads
 * the matching activity from TAB_ACTIVITY into the body container. A broadcast whose action is
 * this class's full name and whose cmd extra is 3 switches to the search tab. On creation it
 * compares the server version in Config.clientStart with the app's own and may show an update
 * dialog; accepting opens a second dialog that downloads the package through DownLoadUpdate, shows
 * progress and hands the file to the package installer. In offline mode only the download tab
 * stays usable.
 */
package cn.quaberel.comic.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.DownLoadUpdate;
import cn.quaberel.comic.util.MyTab;

import java.io.File;

/**
 * 主界面：首页、分类、搜索、下载、帐户五个标签
 */
public class Activity_TabMain extends ActivityGroup_Base {
	/**
	 * Order must match the tabs added in createMyTab, because a clicked tab's position indexes
	 * this array; index 3 is the download tab used in offline mode.
	 */
	static final Class<?>[] TAB_ACTIVITY = { Activity_Main.class, Activity_Class.class,
			Activity_Search.class, Activity_LocalComic.class, Activity_Home.class };
	MyTab myTab;

	// cmd 3：打开搜索标签
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Position 2 is the third tab added, the search tab; intents without cmd read -1 and
			// are ignored.
			if (intent.getIntExtra("cmd", -1) == 3) {
				myTab.setMyTabPosition(2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.activity_tabmain);
		createMyTab();
		// The receiver listens for an action equal to this class's full name and is removed again
		// in onDestroy.
		registerReceiver(receiver, new IntentFilter(Activity_TabMain.class.getName()));
		// 有新版本时提示一次
		if (!Config.isShowUpdate && Config.clientStart != null && Config.clientStart.update != null
				&& isNewer(Config.clientStart.update.version, getString(R.string.app_ver))) {
			// The flag is set before the dialog shows, so later creations of this activity skip
			// the prompt; isNewer is true only when the server version is strictly higher.
			Config.isShowUpdate = true;
			// showDialog routes to onCreateDialog below with this id.
			showDialog(Config.DIALOGTYPE_UPDATE);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void createMyTab() {
		myTab = new MyTab(this, MyTab.STYLE_TAB, R.id.ll_TabMain, 14);
		// Each add call appends one tab in order, so the order here defines the positions used by
		// TAB_ACTIVITY and the receiver.
		myTab.add("首页", null, R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled,
				R.drawable.main_tab_main_normal, R.drawable.main_tab_main_pressed, R.drawable.main_tab_main_disabled);
		myTab.add("分类", null, R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled,
				R.drawable.main_tab_class_normal, R.drawable.main_tab_class_pressed, R.drawable.main_tab_class_disabled);
		myTab.add("搜索", null, R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled,
				R.drawable.main_tab_search_normal, R.drawable.main_tab_search_pressed, R.drawable.main_tab_search_disabled);
		// The download tab uses its normal icon for the disabled state as well; it is the one tab
		// that offline mode keeps enabled.
		myTab.add("下载", null, R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled,
				R.drawable.main_tab_down_normal, R.drawable.main_tab_down_pressed, R.drawable.main_tab_down_normal);
		myTab.add("帐户", null, R.color.tab_normal, R.color.tab_selected, R.color.tab_disabled,
				R.drawable.main_tab_home_normal, R.drawable.main_tab_home_pressed, R.drawable.main_tab_home_disabled);
		myTab.setOnClickListener(new MyTab.OnClickListener() {
			@Override
			public void onClick(int position) {
				// Each tab loads its activity with an empty Bundle under the tag "tabmain" plus
				// its position, e.g. "tabmain2" for search.
				loadActivity(Activity_TabMain.this, R.id.BodyContainer, TAB_ACTIVITY[position], new Bundle(), "tabmain" + position, false);
			}
		});
		if (Config.isOffline) {
			// 离线模式只能使用下载
			for (int i = 0; i < TAB_ACTIVITY.length; i++) {
				// Every tab except index 3 is disabled, then index 3 is selected.
				if (i != 3) myTab.setEnabled(i, false);
			}
			myTab.setMyTabPosition(3);
		} else {
			myTab.setMyTabPosition(0);
		}
	}

	/**
	 * Compares dot-separated numeric parts from left to right, treating a missing part as 0. E.g.
	 * "1.2.1" against "1.2" finds 1=1, 2=2, then 1>0 and returns true; "1.2.0" against "1.2" finds
	 * every part equal and returns false. A non-numeric part ends the comparison with false.
	 */
	private static boolean isNewer(String serverVersion, String appVer) {
		try {
			String[] serverParts = serverVersion.split("\\."), appParts = appVer.split("\\.");
			for (int i = 0; i < Math.max(serverParts.length, appParts.length); i++) {
				int serverNumber = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
				int appNumber = i < appParts.length ? Integer.parseInt(appParts[i]) : 0;
				if (serverNumber != appNumber) return serverNumber > appNumber;
			}
		} catch (NumberFormatException e) {
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 opens help; onOptionsItemSelected treats every other id as about.
		menu.add(0, 0, 0, "帮助");
		menu.add(0, 1, 1, "关于");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, item.getItemId() == 0 ? Activity_Help.class : Activity_About.class));
		return true;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// The update dialog shows the server version and notes; Down dismisses it and opens the
		// download dialog, Cancel only dismisses it.
		if (id == Config.DIALOGTYPE_UPDATE) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.layout_update);
			((TextView) dialog.findViewById(R.id.tv_UpdateTitle)).setText("发现新版本：" + Config.clientStart.update.version);
			((TextView) dialog.findViewById(R.id.tv_UpdateContext)).setText(Config.clientStart.update.content);
			dialog.findViewById(R.id.btn_Down).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showDialog(Config.DIALOGTYPE_DOWNUPDATE);
				}
			});
			dialog.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		} else if (id == Config.DIALOGTYPE_DOWNUPDATE) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.layout_downupdate);
			final ProgressBar pb_Down = (ProgressBar) dialog.findViewById(R.id.pb_Down);
			final TextView tv_Per = (TextView) dialog.findViewById(R.id.tv_Per);
			final TextView tv_Progress = (TextView) dialog.findViewById(R.id.tv_Progress);
			// The download starts when this dialog is first built; showDialog reuses a dialog it
			// has already built, so only the removal on failure lets a later request start a new
			// download.
			new DownLoadUpdate(this, Config.clientStart.update.url, new DownLoadUpdate.MessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle bd = msg.getData();
					// Progress is skipped until the total length is positive, which avoids
					// dividing by zero. E.g. 512000 of 1024000 bytes gives per =
					// 512000*100/1024000 = 50, shown as "50%" and "500K/1000K". The multiplication
					// is done in long.
					if (msg.what == DownLoadUpdate.DOWNSTATUS_PROGRESS && bd.getLong("totalfilelength") > 0) {
						int per = (int) (bd.getLong("downfilelength") * 100 / bd.getLong("totalfilelength"));
						pb_Down.setProgress(per);
						tv_Per.setText(per + "%");
						tv_Progress.setText(bd.getLong("downfilelength") / 1024 + "K/" + bd.getLong("totalfilelength") / 1024 + "K");
					} else if (msg.what == DownLoadUpdate.DOWNSTATUS_OVER) {
						dialog.dismiss();
						// 安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The saved file path arrives in the message bundle under "filepath" and
						// is opened with the package-archive MIME type, so the system installer
						// handles it.
						intent.setDataAndType(Uri.fromFile(new File(bd.getString("filepath"))), "application/vnd.android.package-archive");
						startActivity(intent);
					} else if (msg.what == DownLoadUpdate.DOWNSTATUS_FAIL) {
						dialog.dismiss();
						// Removed too, so the next 立即更新 builds the dialog and downloads again
						removeDialog(Config.DIALOGTYPE_DOWNUPDATE);
						Toast.makeText(Activity_TabMain.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
			}).startDown();
			return dialog;
		}
		return super.onCreateDialog(id);
	}
}
