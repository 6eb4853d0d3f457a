package cn.quaberel.comic.util;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.File;

//异步获取文件大小并显示
public class AsyncTask_FileLength extends AsyncTask<View,Void,Long> {
	private View view;

	@Override
	protected Long doInBackground(View... views) {
		View view = views[0];
		// Stays 0 when the view has no tag, and then shows a formatted zero size.
		Long len=0L;
		
		try{
			if (view.getTag()!=null){
				String filePath = view.getTag().toString();
				File tmpFile = new File(filePath);
				// The view's tag must hold a file path.
				len = FileHelper.getLength(tmpFile);
			}
			this.view = view;
			
		}catch (Exception ex){
			return null;
		}
		return len;
	}

	@Override
	protected void onPostExecute(Long len) {
		// Any exception in the background work makes the result null: the size is then not shown.
		if (len == null) return;
		TextView tv = (TextView) this.view;
		tv.setText("总大小：" + Common.formatLength(len));
		this.view = null;
	}
}
