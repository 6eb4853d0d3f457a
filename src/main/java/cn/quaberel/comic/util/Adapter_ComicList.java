/*
 * Fills each comic list row from activity.json_ComicList.arrComicList with text fields, a state
 * label, a rating image chosen by grade, a recommend badge and the cover. Every call inflates a
 * fresh row and ignores convertView, so no field carries over from another comic. The cover comes
 * from the picture cache directory when a file named after the URL's last segment exists.
 * Otherwise AsyncTask_ComicPic is started on the image view whose tag holds the URL.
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
import cn.quaberel.comic.ui.View_ComicList;

import java.io.File;

public class Adapter_ComicList extends BaseAdapter{
	
	private View_ComicList activity;	
	
	public Adapter_ComicList(View_ComicList activity)
	{
		this.activity = activity;		
	}

	@Override
	public int getCount() {
		return activity.json_ComicList.arrComicList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the comic entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.listview_item_comiclist, null);
		view.setTag(position);
	
		//获取控件
		final ImageView iv_Pic = (ImageView)view.findViewById(R.id.iv_Pic);
		TextView tv_Title = (TextView)view.findViewById(R.id.tv_Title);
		TextView tv_Author = (TextView)view.findViewById(R.id.tv_Author);
		TextView tv_VolumeCount = (TextView)view.findViewById(R.id.tv_VolumeCount);
		TextView tv_State = (TextView)view.findViewById(R.id.tv_State);
		TextView tv_ExtData = (TextView)view.findViewById(R.id.tv_ExtData);
		ImageView iv_Grade = (ImageView)view.findViewById(R.id.iv_Grade);
		ImageView iv_Recommend = (ImageView)view.findViewById(R.id.iv_Recommend);
		
		//设置控件内容
		iv_Pic.setTag(activity.json_ComicList.arrComicList.get(position).picUrl);//设置路径Tag
		tv_Title.setText(activity.json_ComicList.arrComicList.get(position).title);
		tv_Author.setText(activity.json_ComicList.arrComicList.get(position).author);
		tv_VolumeCount.setText("共 " + activity.json_ComicList.arrComicList.get(position).volumeCount + " 卷");
		String state = "";
		// State 1 shows the finished label; any other value, including 0, shows the ongoing label.
		if (activity.json_ComicList.arrComicList.get(position).state==1) {
			state = "全本";
		}
		else {
			state = "连载中";	
		}
		tv_State.setText(state);
		tv_ExtData.setText(activity.json_ComicList.arrComicList.get(position).extData);
		
		//评级图像
		switch (activity.json_ComicList.arrComicList.get(position).grade) {
			// Grades 1 to 5 pick the matching rating image; any other grade, such as 0 or 6, falls
			// to rating0.
			case 1:
				iv_Grade.setImageResource(R.drawable.rating1);
				break;
			case 2:
				iv_Grade.setImageResource(R.drawable.rating2);
				break;
			case 3:
				iv_Grade.setImageResource(R.drawable.rating3);
				break;
			case 4:
				iv_Grade.setImageResource(R.drawable.rating4);
				break;
			case 5:
				iv_Grade.setImageResource(R.drawable.rating5);
				break;
			default:
				iv_Grade.setImageResource(R.drawable.rating0);
				break;
		}		
		
		//是否推荐
		if (activity.json_ComicList.arrComicList.get(position).isRecommend) {
			// The badge is only ever turned on here, which is enough because the row is freshly
			// inflated and starts from the layout's own visibility.
			iv_Recommend.setVisibility(View.VISIBLE);
		}		
		
		//加载图片
		if (!activity.json_ComicList.arrComicList.get(position).picUrl.equals("")) {//空URL不加载
			//在手机缓存目录寻找
			String picName = activity.json_ComicList.arrComicList.get(position).picUrl.substring(activity.json_ComicList.arrComicList.get(position).picUrl.lastIndexOf("/")+1);
			// E.g. a picUrl ending in /12.jpg is looked up as 12.jpg in the cache directory.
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
		}
		
		return view;
	}
}
