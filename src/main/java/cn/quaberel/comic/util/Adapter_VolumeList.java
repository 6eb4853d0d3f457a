/*
 * Lists a comic's remote volumes from the activity's json_VolumeList, each with its title, file
 * count and a download button. Before drawing a row, getView asks DALLocalVolume whether that
 * volume id is already stored locally, and disables the button if it is. A click inserts a
 * LocalVolume record built from the remote volume into the database and redraws the list. That
 * redraw makes the same lookup find the new record, so the row's button becomes disabled.
 */
package cn.quaberel.comic.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.ui.View_VolumeList;

import java.util.ArrayList;

//卷列表的数据适配器
public class Adapter_VolumeList extends BaseAdapter {

	View_VolumeList activity;
	DALLocalVolume dalLocalVolume;
	ArrayList<LocalVolume> arrLocalVolume;
	/**
	 * Holds only the last lookup made in getView; it is overwritten for each row drawn.
	 */
	LocalVolume modelLocalVolume;

	public Adapter_VolumeList(View_VolumeList activity) {
		this.activity = activity;
		dalLocalVolume = new DALLocalVolume(this.activity, Config.db);
	}

	@Override
	public int getCount() {
		return this.activity.json_VolumeList.arrVolumeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, so a disabled button on one row never carries over
		// to another.
		View view = LayoutInflater.from(this.activity).inflate(
				R.layout.listview_item_volumelist, null);
		view.setTag(position);

		TextView tv_Title = (TextView) view.findViewById(R.id.tv_Title);
		TextView tv_CropFilesCount = (TextView) view
				.findViewById(R.id.tv_CropFilesCount);
		LinearLayout ll_Down = (LinearLayout) view.findViewById(R.id.ll_Down);
		ImageView iv_Down = (ImageView) view.findViewById(R.id.iv_Down);

		// 已加入本地卷的不能再次下载
		modelLocalVolume = dalLocalVolume
				.getModel(this.activity.json_VolumeList.arrVolumeList
						.get(position).id);
		// The lookup uses the remote volume id; null means the volume is not stored locally, so
		// its button stays active.
		if (modelLocalVolume == null)
			ll_Down.setOnClickListener(new ButtonListener(position));
		else {
			ll_Down.setOnClickListener(null);
			ll_Down.setEnabled(false);
			iv_Down.setEnabled(false);
		}

		tv_Title.setText(this.activity.json_VolumeList.arrVolumeList
				.get(position).title);

		tv_CropFilesCount
				.setText(this.activity.json_VolumeList.arrVolumeList
						.get(position).filesCount + " 张 ");

		return view;
	}

	class ButtonListener implements View.OnClickListener {

		private int position;

		ButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Storage set to "sdcard" with no card present blocks the insert and shows a toast.
			if (Config.saveMedia.equals("sdcard") && !Config.isHaveSDCard) {
				Toast.makeText(activity,
						"未检测到SD卡,请进入\"设置\"更改为手机存储", Toast.LENGTH_LONG).show();
			} else {
				// If localComic is null the click does nothing except refresh the list.
				if (activity.localComic != null) {
					// The local record copies the comic id, the remote volume's id and title, and
					// its file count, which becomes cropFilesCount.
					LocalVolume model = new LocalVolume();
					model.comicId = activity.localComic.comicId;
					model.volumeId = activity.json_VolumeList.arrVolumeList
							.get(position).id;
					model.volumeTitle = activity.json_VolumeList.arrVolumeList
							.get(position).title;
					model.cropFilesCount = activity.json_VolumeList.arrVolumeList
							.get(position).filesCount;
					dalLocalVolume.insert(activity.localComic, model);
				}
				// The redraw makes getView find the inserted volume, which disables its button.
				notifyDataSetChanged();
			}
		}
	}
}
