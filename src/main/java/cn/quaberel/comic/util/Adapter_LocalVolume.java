/*
 * Backs the list of a comic's local volumes, reading every row from the activity's arrLocalVolume
 * list and drawing it with a status icon, a percentage and a progress bar. The row button sends
 * start or stop commands to the download service by broadcast and changes the row's status at
 * once, or, for a finished volume, asks whether to delete it. A deletion runs the database delete
 * on a DeleteThread while a progress dialog shows. A handler then removes the volume from the list
 * and dismisses that dialog on the main thread.
 */
package cn.quaberel.comic.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.ui.View_LocalVolume;

import java.text.DecimalFormat;

//本地卷的数据适配器
public class Adapter_LocalVolume extends BaseAdapter {

	/**
	 * Used only by DeleteThread, to remove a volume's stored records.
	 */
	DALLocalVolume dalLV;
	/**
	 * One Intent is built here and reused by every click broadcast; its action is the download
	 * service's class name.
	 */
	Intent intent;
	/**
	 * Shown by the DeleteThread constructor and dismissed by the handler once the delete has
	 * finished.
	 */
	ProgressDialog pd;
	LayoutInflater inflater = null;

	private View_LocalVolume activity;

	public Adapter_LocalVolume(View_LocalVolume activity) {
		this.activity = activity;
		dalLV = new DALLocalVolume(this.activity, Config.db);
		intent = new Intent();
		intent.setAction(Service_DownloadComic.class.getName());
	}

	@Override
	public int getCount() {
		// The row count reads the activity's list directly, so each change to that list is
		// followed by notifyDataSetChanged, as the click listener and the handler do.
		return activity.arrLocalVolume.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the volume; the volume is always looked up in
		// arrLocalVolume by that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier row carries over; the bar is also zeroed below for the same reason.
		View view = LayoutInflater.from(this.activity).inflate(
				R.layout.listview_item_localvolume, null);
		view.setTag(position);

		TextView tv_Title = (TextView) view.findViewById(R.id.tv_Title);
		TextView tv_Progress = (TextView) view.findViewById(R.id.tv_Progress);

		ProgressBar pb_DownProgress = (ProgressBar) view
				.findViewById(R.id.pb_DownProgress);
		pb_DownProgress.setProgress(0);
		pb_DownProgress.setSecondaryProgress(0);

		LinearLayout ll_Start = (LinearLayout) view.findViewById(R.id.ll_Start);
		ImageView iv_Start = (ImageView) view.findViewById(R.id.iv_Start);
		ImageView iv_DownStatus = (ImageView) view
				.findViewById(R.id.iv_DownStatus);

		tv_Title.setText(activity.arrLocalVolume.get(position).volumeTitle
				+ " (" + activity.arrLocalVolume.get(position).cropFilesCount
				+ "张)");
		// Percentage of files done, to one decimal: progress 30 of 120 files gives 30/120*100 =
		// 25.0, shown as "25.0%".
		tv_Progress.setText(new DecimalFormat("0.0")
				.format((double) activity.arrLocalVolume.get(position).progress
						/ (double) activity.arrLocalVolume.get(position).cropFilesCount
						* 100)
				+ "%");

		// The bar's maximum is the file count, so progress values below are counted in files, not
		// percent.
		pb_DownProgress
				.setMax(activity.arrLocalVolume.get(position).cropFilesCount);

		// The listener keeps the position, which is used to index arrLocalVolume when the button
		// is clicked.
		ll_Start.setOnClickListener(new ButtonListener(position));

		// This writes STATUS_OVER back into the model, so a volume whose progress reaches its file
		// count is treated as complete from now on, whatever status it had.
		if (activity.arrLocalVolume.get(position).cropFilesCount == activity.arrLocalVolume
				.get(position).progress) // 已完成,隐藏进度条
			activity.arrLocalVolume.get(position).downStatus = Service_DownloadComic.STATUS_OVER;

		// Only a volume that is downloading fills the primary bar; waiting, stopped and error rows
		// show the same count as secondary progress, and a finished row hides both the bar and the
		// percentage.
		if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_START) { // 正在下载
			pb_DownProgress
					.setProgress(activity.arrLocalVolume.get(position).progress);
			iv_DownStatus.setBackgroundResource(R.drawable.small_start);
			iv_Start.setBackgroundResource(R.drawable.selector_button_stop);
		} else if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_WAIT) { // 等待中(转圈)
			pb_DownProgress
					.setSecondaryProgress(activity.arrLocalVolume.get(position).progress);
			iv_DownStatus.setBackgroundResource(R.drawable.small_wait);
			iv_Start.setBackgroundResource(R.drawable.selector_button_stop);
		} else if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_STOP) { // 已停止
			pb_DownProgress
					.setSecondaryProgress(activity.arrLocalVolume.get(position).progress);
			iv_DownStatus.setBackgroundResource(R.drawable.small_stop);
			iv_Start.setBackgroundResource(R.drawable.selector_button_start);
		} else if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_OVER) { // 下载完成
			iv_DownStatus.setBackgroundResource(R.drawable.small_over);
			iv_Start.setBackgroundResource(R.drawable.selector_button_delete);
			pb_DownProgress.setVisibility(View.GONE);
			tv_Progress.setVisibility(View.GONE);
		} else if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_ERROR) { // 下载出错
			pb_DownProgress
					.setSecondaryProgress(activity.arrLocalVolume.get(position).progress);
			iv_DownStatus.setBackgroundResource(R.drawable.small_error);
			iv_Start.setBackgroundResource(R.drawable.selector_button_start);
		}

		// 如果是离线模式,不能下载
		if (Config.isOffline) {
			// In offline mode only finished rows keep a working button, since their button deletes
			// rather than downloads.
			if (activity.arrLocalVolume.get(position).downStatus != Service_DownloadComic.STATUS_OVER) {
				ll_Start.setEnabled(false);
				iv_Start.setEnabled(false);
			}
		}

		return view;
	}

	/**
	 * Handles the row button by the volume's current status; the captured position is read against
	 * arrLocalVolume at click time.
	 */
	class ButtonListener implements View.OnClickListener {

		private int position;

		ButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.ll_Start) {
				// Status changes here are optimistic: the row is marked waiting or stopped
				// right after the broadcast, before the service replies.
				if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_STOP) { // 下载
					// When wifi-only downloading is on and the network type is not "wifi", only a
					// toast is shown and the status stays stopped.
					if (Config.isWiFiDown && !Config.currentNetWorkType.equals("wifi"))
						Toast.makeText(activity, "不是wifi环境，请在设置关闭“仅使用wifi网络时下载”。",
								Toast.LENGTH_SHORT).show();
					else {
						intent.putExtra("cmd", Service_DownloadComic.CMD_ADDDOWN);// 下载
						intent.putExtra("comicid", activity.comicId);
						// The volume id is sent as a one-element int array.
						intent.putExtra("volumeid", new int[] { activity.arrLocalVolume
								.get(position).volumeId });
						activity.sendBroadcast(intent);
						activity.arrLocalVolume.get(position).downStatus = Service_DownloadComic.STATUS_WAIT;
					}
				} else if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_START
						|| activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_WAIT) { // 停止下载
					intent.putExtra("cmd", Service_DownloadComic.CMD_STOPDOWN);
					intent.putExtra("volumeid", new int[] { activity.arrLocalVolume
							.get(position).volumeId });
					activity.sendBroadcast(intent);
					activity.arrLocalVolume.get(position).downStatus = Service_DownloadComic.STATUS_STOP;
				} else if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_ERROR) { // 继续下载
					if (Config.isWiFiDown && !Config.currentNetWorkType.equals("wifi"))
						Toast.makeText(activity, "不是wifi环境，请在设置关闭“仅使用wifi网络时下载”。",
								Toast.LENGTH_SHORT).show();
					else {
						intent.putExtra("cmd", Service_DownloadComic.CMD_ADDDOWN);// 下载
						intent.putExtra("volumeid", new int[] { activity.arrLocalVolume
								.get(position).volumeId });
						activity.sendBroadcast(intent);
						activity.arrLocalVolume.get(position).downStatus = Service_DownloadComic.STATUS_WAIT;
					}
				} else if (activity.arrLocalVolume.get(position).downStatus == Service_DownloadComic.STATUS_OVER) { // 删除
					deleteLocalVolume(position);
				}

				// Redraws the list so the status set above shows at once.
				notifyDataSetChanged();
			}
		}
	}

	// 进行删除
	private void deleteLocalVolume(final int position) {
		// Confirmation dialog; only the positive button starts a DeleteThread, and the negative
		// button just closes it.
		new AlertDialog.Builder(activity)
				.setTitle("")
				.setMessage("将同时删除已下载的卷、本地书签、阅读历史,确认吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						new DeleteThread(activity, position).start();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Receives the deleted LocalVolume as msg.obj and removes it from the list by object, not by
	 * index, then closes the progress dialog and redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			activity.arrLocalVolume.remove(msg.obj);
			pd.dismiss();
			notifyDataSetChanged();
		}
	};

	/**
	 * Deletes one volume's records off the main thread, then hands the volume to the handler.
	 */
	class DeleteThread extends Thread {

		int position;

		DeleteThread(Context context, int position) {
			this.position = position;
			// The dialog is shown from the constructor, so on the thread that creates the
			// DeleteThread, before start is called.
			pd = ProgressDialog.show(context, "", "正在删除...", true, true);
		}

		@Override
		public void run() {
			// The volume itself is handed to the handler, which removes it from the list on the
			// main thread.
			dalLV.deleteByVolumeId(
					activity.arrLocalVolume.get(position).comicId,
					activity.arrLocalVolume.get(position).volumeId);
			// The delete has finished by this point, so the list entry is removed only after its
			// records are gone.
			handler.obtainMessage(0, activity.arrLocalVolume.get(position)).sendToTarget();
		}
	}
}
