/*
 * Supplies the cover gallery of recommended comics from activity.json_ComicList.arrComicList. It
 * reports Integer.MAX_VALUE items so the gallery can scroll without end, and wraps each position
 * back onto the real list. Rows are recycled, and each call resets the title, the cover tag and
 * the cover. The cover is taken from the picture cache, or AsyncTask_ComicPic is started.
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
import cn.quaberel.comic.ui.View_Comic_Recommend;

import java.io.File;

public class Adapter_Comic_Recommend extends BaseAdapter{
	
	private View_Comic_Recommend activity;	
	
	public Adapter_Comic_Recommend(View_Comic_Recommend activity)
	{
		this.activity = activity;		
	}

	@Override
	public int getCount() {
		// An empty list has no items to wrap onto.
		return activity.json_ComicList.arrComicList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the unwrapped gallery position, which can be far past the list size.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Wraps the huge gallery position onto the real list; with 4 items, position 10 becomes 2.
		position = position % activity.json_ComicList.arrComicList.size();
		
		if (convertView==null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.gallery_item_comic_recommend, null);
			// The tag is set only when the row is first inflated, so it keeps the wrapped position
			// of that first use.
			convertView.setTag(position);
		}		
		
		//获取控件
		final ImageView iv_Pic = (ImageView)convertView.findViewById(R.id.iv_Pic);
		TextView tv_Title = (TextView)convertView.findViewById(R.id.tv_Title);
		
		//设置控件内容
		iv_Pic.setTag(activity.json_ComicList.arrComicList.get(position).picUrl);//设置路径Tag
		tv_Title.setText(activity.json_ComicList.arrComicList.get(position).title);		
		
		//加载图片
		//在手机缓存目录寻找
		String picName = activity.json_ComicList.arrComicList.get(position).picUrl.substring(activity.json_ComicList.arrComicList.get(position).picUrl.lastIndexOf("/")+1);
		// Same cache naming as the list adapters: the URL's last path segment under
		// Config.cachePicPath.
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
