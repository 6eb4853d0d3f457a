/*
 * Fetches up to ten comics for an area, space, class and sort order, and shows them in a
 * horizontal Gallery sized to the screen width. onCreate loads a placeholder layout, reads the
 * extras and starts one request. resultStringByHttpTask parses the reply, and fillGallery reloads
 * the layout and binds the adapter. Tapping an item opens Activity_Comic for that comic, and
 * rotation resizes the filled gallery.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_ComicList;
import cn.quaberel.comic.model.ComicList;
import cn.quaberel.comic.util.Adapter_Comic_Recommend;
import cn.quaberel.comic.util.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class View_Comic_Recommend extends ActivityGroup_Base {

	int areaID;
	int spaceID;
	String classID = "";
	int page;

	int orderBy;
	
	Adapter_Comic_Recommend adapter;
	public Json_ComicList json_ComicList;
	Gallery gallery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.view_comic_recommend);

		Bundle bundle = this.getIntent().getExtras();
		// Zero or missing ids are sent to the server unchanged here, not mapped to -1 as in the
		// list screen.
		areaID = bundle.getInt("areaid") ; // 地区ID
		spaceID = bundle.getInt("spaceid"); 
		classID = bundle.getString("classid");
		if (classID == null)
			classID = "";
		page = 1;
		orderBy= bundle.getInt("orderby");
		init();
		getServerData("comiclist", CONTAINER_FILL, null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		// The gallery, once filled, is resized to the current screen width after rotation.
		if (gallery != null)
			gallery.setLayoutParams(new LinearLayout.LayoutParams(Config.screenWidth, LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	public void init() {

	}

	/**
	 * containerId为-2代表不需要跟新界面或需要action来处理界面与action返回无关的界面操作
	 */
	@Override
	public void getServerData(String cmd, int containerId, Object extData) {

		String url;

		String message = null;
		// The query always asks for page 1 with ten items and no keyword; the page field is not
		// used.
		url = "http://comic.api.comicapp.example/android30.aspx?cmd=" + cmd + "&areaid=" + areaID + "&spaceid=" + spaceID + "&classid=" + classID + 
				"&page=1&pagesize=10&keyword=&orderBy=" + orderBy;
		
		new GetStringByHttpTask(this, cmd, containerId, message, null).execute(url);

	}

	/**
	 * 如果初始化返回的结果是json，则解析并判断。如果containerId不等于-2则根据containerId的结果，选择性的更新界面
	 */
	@Override
	public void resultStringByHttpTask(String cmd, int containerId, String result, Object extData) {
		try {

			// Every reply is parsed the same way whatever cmd was sent; a parse failure leaves the
			// earlier view in place.
			JSONObject jsonObj = new JSONObject(result);
			json_ComicList = new Json_ComicList(jsonObj);
			fillGallery();
		} catch (JSONException e) {
		}
	}

	private void fillGallery() {
		// Reloading the layout replaces the placeholder shown by onCreate with a fresh gallery.
		loadView(this, R.layout.view_comic_recommend);
		gallery = (Gallery) findViewById(R.id.g_ComicList);
		gallery.setLayoutParams(new LinearLayout.LayoutParams(Config.screenWidth, LinearLayout.LayoutParams.FILL_PARENT));
		adapter = new Adapter_Comic_Recommend(this);
		gallery.setAdapter(adapter);
		// 从中间位置开始，便于向两侧循环滑动
		gallery.setSelection(Integer.MAX_VALUE / 2);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					// The item's tag, not the gallery position, indexes arrComicList; an untagged
					// view throws and the click is ignored.
					ComicList comic = json_ComicList.arrComicList.get((Integer) v.getTag());
					Bundle bundle = new Bundle();
					bundle.putInt("comicid", comic.id);
					View_Comic_Recommend.this.startActivity(new Intent(View_Comic_Recommend.this, Activity_Comic.class).putExtras(bundle));
				} catch (Exception e) {
				}
			}
		});
	}

	// 按键事件交给父Activity处理
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return getParent().onKeyDown(keyCode, event);
	}

}
