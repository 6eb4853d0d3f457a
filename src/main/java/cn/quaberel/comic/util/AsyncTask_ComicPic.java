package cn.quaberel.comic.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import cn.quaberel.comic.net.NetWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

//异步下载图片并显示
public class AsyncTask_ComicPic extends AsyncTask<View,Void,Drawable> {
	private View view;
	private Context mContext;

	public AsyncTask_ComicPic(Context context){
		mContext = context;
	}

	@Override
	protected Drawable doInBackground(View... views) {
		// The view's tag must hold the picture URL; only http URLs are fetched, and anything else
		// leaves drawable null and shows nothing.
		View view = views[0];
		Drawable drawable=null;
		
		try{
			if (view.getTag()!=null){
				String picURL = view.getTag().toString();

				if (URLUtil.isHttpUrl(picURL)) {
						InputStream is = NetWork.downFile(
								mContext, picURL);
						drawable = Drawable.createFromStream(is, "src");
						is.close();

						// 保存到缓存文件夹
						String fileName = picURL.substring(picURL
								.lastIndexOf("/") + 1);
						String cacheDirPicPath = Config.cachePicPath
								+ "/" + fileName;
						// Written under a name of this thread's own, then renamed, so a screen that
						// finds the cached file never reads it half written.
						File file = new File(cacheDirPicPath + "." + Thread.currentThread().getId());
						// The picture is saved again as JPEG at quality 80 through
						// drawable2Bitmap, which assumes the decoded drawable is a BitmapDrawable.
						file.createNewFile();
						byte[] b = Common
								.bitmap2byte(Common.drawable2Bitmap(drawable));
						FileOutputStream fos = new FileOutputStream(
								file);
						try {
							fos.write(b);
						} finally {
							fos.close();
						}
						file.renameTo(new File(cacheDirPicPath));
				}
			}
			this.view = view;

		}catch (Exception ex){
			// A failed download leaves drawable null and the image view unchanged; a picture that
			// failed only to be cached is still shown.
			this.view = view;
			return drawable;
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		if (drawable != null) {
			ImageView iv = (ImageView) this.view;
			iv.setImageDrawable(drawable);
			this.view = null;
		}
	}
}
