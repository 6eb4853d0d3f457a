/*
 * Binds the activity's arrBag list into list rows. Each row shows the cover, title, author and
 * date from one Bag. The cover comes from the picture cache directory when the file is there;
 * otherwise AsyncTask_ComicPic is started. The adapter reads arrBag live on every call, so changes
 * to that list show once the adapter is notified.
 */
package cn.quaberel.comic.util;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.model.Bag;
import cn.quaberel.comic.ui.View_Bag;

import java.io.File;

public class Adapter_Bag extends BaseAdapter{
	
	ProgressDialog pd;
	private Interface_Adapter interface_Adapter;
	private View_Bag activity;
	
	public Adapter_Bag(Interface_Adapter il, View_Bag activity)
	{
		this.interface_Adapter = il;
		this.activity = activity;		
	}

	@Override
	public int getCount() {
		return activity.arrBag.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the Bag, so callers must look the item up in
		// arrBag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing row is inflated; a recycled row keeps its views and every field is
		// overwritten below.
		if (convertView==null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.listview_item_bag, null);
		}		
		
		Bag bag = activity.arrBag.get(position);
		final ImageView iv_Pic = (ImageView)convertView.findViewById(R.id.iv_Pic);
		
		TextView tv_Title = (TextView)convertView.findViewById(R.id.tv_Title);
		TextView tv_Author = (TextView)convertView.findViewById(R.id.tv_Author);
		TextView tv_Datetime = (TextView)convertView.findViewById(R.id.tv_Datetime);
		
		//给各个控件设置值
		iv_Pic.setTag(bag.picUrl);
		tv_Title.setText(bag.comicTitle);
		tv_Author.setText(bag.author);	
		tv_Datetime.setText(bag.datetime);
		
		//图片
		String picName = bag.picUrl.substring(bag.picUrl.lastIndexOf("/")+1);
		// The cache file name is the URL's last path segment, e.g. covers/12.jpg gives 12.jpg; a
		// URL with no slash is used whole, since lastIndexOf returns -1 and +1 makes 0.
		String picPath = Config.cachePicPath + "/" + picName;
		File file = new File(picPath);
		if (file.exists()) {
			Drawable drawable = Drawable.createFromPath(picPath);
			iv_Pic.setImageDrawable(drawable);
		}
		else {
			iv_Pic.setImageDrawable(null); // a reused row drops the cover of the comic it showed before
			//加载图片的异步任务
			final AsyncTask_ComicPic asyncComicPic = new AsyncTask_ComicPic(activity);
			asyncComicPic.execute(iv_Pic);
		}
		
		return convertView;
	}
}
