/*
 * Hosts the recent-updates page: it switches to a translucent theme without a title bar, loads its
 * layout, and embeds a View_ComicList in ll_ComicListContainer under the tag "newcomiclist".
 */
package cn.quaberel.comic.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;

/* 
 * 最近更新
 */
public class View_Main extends ActivityGroup_Base {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies before any view is built.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);	
		super.onCreate(savedInstanceState);
		this.loadView(this, R.layout.view_main);
		
		init();
	}

	private void init() {
		// 最新
		Bundle bundle = new Bundle();
		bundle.putBoolean("isshowtopnum", true);
		bundle.putBoolean("isshowgallery", true);
		bundle.putBoolean("isshowtitleinfo", false);
		bundle.putInt("ismainrecommend", 1);
		// The embedded list shows top numbers and the gallery, hides title info, uses
		// main-recommend flag 1 and asks for 15 items per page.
		bundle.putInt("pagesize", 15);
		this.loadActivity(this, R.id.ll_ComicListContainer,View_ComicList.class, bundle, "newcomiclist", true);
	}
	
	/**
	 * 按键交给父Activity处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.getParent().onKeyDown(keyCode, event);
	}
}
