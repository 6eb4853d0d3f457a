/*
 * Lists downloaded comics from the activity's arrLocalComic. Each row shows the cover, title,
 * storage place, a status icon, counts of volumes still downloading and finished, and the disk
 * space used. The counts come from DALLocalVolume queries made in getView, and the status icons
 * from the Service_DownloadComic constants. The space figure comes from AsyncTask_FileLength
 * working on a TextView whose tag holds the comic's download folder, and the cover from the
 * picture cache or AsyncTask_ComicPic. A new row is inflated on every call.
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
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.ui.Activity_LocalComic;

import java.io.File;

public class Adapter_LocalComic extends BaseAdapter{
	
	DALLocalVolume dalLocalVolume;
	DALLocalComic dalLocalComic;
	ProgressDialog pd;
	private Activity_LocalComic activity;	
	
	public Adapter_LocalComic(Activity_LocalComic activity)
	{
		this.activity = activity;	
		// Both data access objects share the database handle in Config.db and are built once per
		// adapter, not per row.
		dalLocalVolume = new DALLocalVolume(activity, Config.db);
		dalLocalComic = new DALLocalComic(activity, Config.db);
	}

	@Override
	public int getCount() {
		return activity.arrLocalComic.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the LocalComic.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.listview_item_localcomic, null);
		view.setTag(position);
		
		LocalComic downComic = activity.arrLocalComic.get(position);
		final ImageView iv_Pic = (ImageView)view.findViewById(R.id.iv_Pic);
		final ImageView iv_DownStatus = (ImageView)view.findViewById(R.id.iv_DownStatus);
		TextView tv_Title = (TextView)view.findViewById(R.id.tv_Title);
		TextView tv_SavePath = (TextView)view.findViewById(R.id.tv_SavePath);
		TextView tv_DowningCount = (TextView)view.findViewById(R.id.tv_DowningCount);
		TextView tv_OverDownCount = (TextView)view.findViewById(R.id.tv_OverDownCount);
		TextView tv_FileLength = (TextView)view.findViewById(R.id.tv_FileLength);
		
		iv_Pic.setTag(downComic.picUrl);		
		// Counts are queried on every getView call; -1 (any status) and STATUS_OVER are passed and
		// compared below as total and finished.
		int totalCount = dalLocalVolume.getCount(downComic.comicId, -1);
		int overDownCount = dalLocalVolume.getCount(downComic.comicId, Service_DownloadComic.STATUS_OVER);
		// Equal counts mean every volume is finished; with 10 volumes and 7 done this branch is
		// skipped. A comic with no volumes gives 0 and 0 and also shows the finished icon.
		if (totalCount == overDownCount) {
			//全部下载完毕显示完成图标
			iv_DownStatus.setImageResource(R.drawable.small_over);
		}
		else {
			// A started comic shows the start icon and a waiting one the wait icon; any other shows stop.
			if (downComic.downStatus == Service_DownloadComic.STATUS_START) {
				iv_DownStatus.setImageResource(R.drawable.small_start);
			}
			else if (downComic.downStatus == Service_DownloadComic.STATUS_WAIT) {
				iv_DownStatus.setImageResource(R.drawable.small_wait);
			}
			else {
				iv_DownStatus.setImageResource(R.drawable.small_stop);
			}
		}		
		tv_Title.setText(downComic.comicTitle);
		
		if (downComic.isSaveInSDCard) {
			//保存在SD卡
			tv_SavePath.setText("SD卡");
			tv_SavePath.setTextColor(activity.getResources().getColor(R.color.orange));
		}
		else {
			//保存在手机存储
			tv_SavePath.setText("手机存储");
			tv_SavePath.setTextColor(activity.getResources().getColor(R.color.blue));
		}
				
		// Downloading is total minus finished, so 10 and 7 give 3 downloading and 7 finished.
		tv_DowningCount.setText("下载中: " + (totalCount - overDownCount) + "卷" );
		tv_OverDownCount.setText("已完成: " + overDownCount + "卷");
		//异步计算该漫画下载目录的占用空间
		tv_FileLength.setTag(ActivityGroup_Base.getDownPath(activity.arrLocalComic.get(position).isSaveInSDCard) + 
				"/" + activity.arrLocalComic.get(position).comicId + "/");
		// The task gets the TextView itself; the folder path travels in its tag as the download
		// root, then /comicId/.
		new AsyncTask_FileLength().execute(tv_FileLength);
				
		//加载图片
		if (!downComic.picUrl.equals("")) {//空URL不加载
			//在手机缓存目录寻找
			String picName = downComic.picUrl.substring(downComic.picUrl.lastIndexOf("/")+1);
			// The cover file name is the URL's last path segment, as in the other adapters; an
			// empty URL skips loading, so the layout's own image stays.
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
