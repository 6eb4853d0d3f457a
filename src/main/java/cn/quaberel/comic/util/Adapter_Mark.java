/*
 * Shows the activity's bookmark list as one row per entry, with the comic title and the volume
 * title plus page number; rows handed back for reuse are refilled rather than inflated again.
 */
package cn.quaberel.comic.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.ui.View_Mark;

//书签界面的数据适配器
public class Adapter_Mark extends BaseAdapter {

	private View_Mark activity;

	public Adapter_Mark(View_Mark activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.arrMark.size();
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
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(this.activity);
			convertView = layoutInflater.inflate(R.layout.listview_item_mark,
					null);
		}

		// The tag is set on every call, because a reused row may have been built for another
		// position.
		convertView.setTag(position);

		TextView tv_ComicTitle = (TextView) convertView
				.findViewById(R.id.tv_ComicTitle);
		TextView tv_VolumeTitle = (TextView) convertView
				.findViewById(R.id.tv_VolumeTitle);

		tv_ComicTitle.setText(this.activity.arrMark.get(position).comicTitle);
		// A bookmark on page 12 is shown as the volume title followed by " - 第12页".
		tv_VolumeTitle.setText(this.activity.arrMark.get(position).volumeTitle
				+ " - 第" + this.activity.arrMark.get(position).page + "页");

		return convertView;
	}
}
