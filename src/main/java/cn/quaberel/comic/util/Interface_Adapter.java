/*
 * execute receives the image URL, the row's view and the row's position.
 */
package cn.quaberel.comic.util;

import android.view.View;

//使用Adapter时动态加载图片自定义实现此接口
public interface Interface_Adapter { 
  
 	public void execute(String url,View convertView,int position);  

}
