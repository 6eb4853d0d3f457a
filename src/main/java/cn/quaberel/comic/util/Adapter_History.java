/*
 * Shows the activity's reading history from arrHistory in recycled rows. Each row has the cover,
 * comic title, last volume read, date, and a label marking whether the comic was read locally or
 * online. The cover is taken from the picture cache when a file named after the URL's last path
 * segment exists there. Otherwise AsyncTask_ComicPic is started on the image view carrying the URL
 * as its tag.
 */
package cn.quaberel.comic.util;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.ui.View_History;

import java.io.File;

public class Adapter_History extends BaseAdapter{
	
	private View_History activity;	
	
	public Adapter_History(View_History activity)
	{
		this.activity = activity;		
	}

	@Override
	public int getCount() {
		return activity.arrHistory.size();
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
		if (convertView==null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listview_item_history, null);
		}
		// Set on every call, outside the inflate branch, so a recycled row's tag always matches
		// its current position.
		convertView.setTag(position);
		
		History history = activity.arrHistory.get(position);
		final ImageView iv_Pic = (ImageView)convertView.findViewById(R.id.iv_Pic);
		TextView tv_Title = (TextView)convertView.findViewById(R.id.tv_Title);
		TextView tv_VolumeTitle = (TextView)convertView.findViewById(R.id.tv_VolumeTitle);
		TextView tv_Datetime = (TextView)convertView.findViewById(R.id.tv_Datetime);
		TextView tv_Local = (TextView)convertView.findViewById(R.id.tv_Local);
		
		//给各个控件设置值
		iv_Pic.setTag(history.picUrl);
		tv_Title.setText(history.comicTitle);
		tv_VolumeTitle.setText("上次看到 " + history.volumeTitle);
		tv_Datetime.setText(history.datetime);
		// Local entries get an orange label and online ones blue; both branches set text and
		// colour, so a recycled row never keeps the other state.
		if (history.isLocal) {
			tv_Local.setText("本地");
			tv_Local.setTextColor(activity.getResources().getColor(R.color.orange));
		}
		else {
			tv_Local.setText("在线");
			tv_Local.setTextColor(activity.getResources().getColor(R.color.blue));
		}		
		
		//图片
		String picName = history.picUrl.substring(history.picUrl.lastIndexOf("/")+1);
		String picPath = Config.cachePicPath + "/" + picName;
		File file = new File(picPath);
		if (file.exists()) {
			Drawable drawable = Drawable.createFromPath(picPath);
			iv_Pic.setImageDrawable(drawable);
		}
		else {
			//加载图片的异步任务
			final AsyncTask_ComicPic asyncComicPic = new AsyncTask_ComicPic(activity);
			asyncComicPic.execute(iv_Pic);
		}
		
		return convertView;
	}
}
