/*
 * Feeds an endlessly scrolling gallery of recommendation pictures by mapping every position onto
 * the activity's recommendation list by remainder. A picture is loaded from the cache folder when
 * a file named after the URL's last path segment exists there. Otherwise AsyncTask_ComicPic
 * downloads it, using the URL that is stored as the image view's tag.
 */
package cn.quaberel.comic.util;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.ui.View_MainRecommend;

import java.io.File;

//首页推荐的数据适配器
public class Adapter_MainRecommend extends BaseAdapter {

	private View_MainRecommend activity;

	public Adapter_MainRecommend(View_MainRecommend activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE; // 返回很大的值使图片可以循环滑动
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

		// Wraps the huge position onto the list: with 5 recommendations, position 12 gives 12 % 5
		// = 2.
		int mPosition = position
				% this.activity.json_MainRecommend.arrMainRecommend.size();

		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
			convertView = layoutInflater.inflate(
					R.layout.mygallery_item_mainrecommend, null);
			// The tag is set only when a row is first inflated, so a reused row keeps the index it
			// was built for.
			convertView.setTag(mPosition);
		}

		ImageView iv_Pic = (ImageView) convertView.findViewById(R.id.iv_Pic);

		// AsyncTask_ComicPic reads the URL from this tag, so it has to be set before the task is
		// executed below.
		iv_Pic.setTag(this.activity.json_MainRecommend.arrMainRecommend.get(
				mPosition).picUrl);

		String fileName = this.activity.json_MainRecommend.arrMainRecommend
				.get(mPosition).picUrl
				.substring(this.activity.json_MainRecommend.arrMainRecommend
						.get(mPosition).picUrl.lastIndexOf("/") + 1);
		String cacheDirPicPath = Config.cachePicPath + "/" + fileName;

		File file = new File(cacheDirPicPath);
		if (file.exists())
			iv_Pic.setImageDrawable(Drawable.createFromPath(cacheDirPicPath));
		else
			new AsyncTask_ComicPic(this.activity).execute(iv_Pic);

		return convertView;
	}
}
