/*
 * Shows a four-tab home screen whose body swaps between views. The MyTab strip built in
 * createMyTab reports the chosen index to myTabOnClickListener. The listener loads the matching
 * view class into ll_BodyContainer with loadActivity, tagged "main" plus the index. onCreate must
 * build dalHistory before createMyTab, because the starting tab depends on how many history rows
 * exist. The search button does not open a screen itself: it sends a broadcast addressed to
 * Activity_TabMain.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.MyTab;

public class Activity_Main extends ActivityGroup_Base {
 
	/**
	 * Read by createMyTab to choose the starting tab, so onCreate constructs it first.
	 */
	DALHistory dalHistory;
	
	String fromActivityName="";
	
	/**
	 * Starts at -1, which matches no tab, so the first selection always loads a view. After that,
	 * a tap on the tab already shown is ignored.
	 */
	int myTabPosition=-1;
	
	
	//点击myTab切换内容
	MyTab.OnClickListener myTabOnClickListener=new MyTab.OnClickListener() {
		@Override
		public void onClick(int position) {
			if(myTabPosition!=position){
				myTabPosition=position;

				if(position==0){//最近阅读
					loadActivity(Activity_Main.this, R.id.ll_BodyContainer, View_History.class, new Bundle(), "main"+position, false);
				}else if(position==1){//推荐漫画
					loadActivity(Activity_Main.this, R.id.ll_BodyContainer, View_Main.class, new Bundle(), "main"+position, false);
				}else if(position==2){//新上线
					// The new-arrivals list gets its options through the bundle: top numbers
					// shown, orderby 2 and 50 items per page.
					Bundle bundle=new Bundle();
					bundle.putBoolean("isshowtopnum", true);
					bundle.putInt("orderby", 2);
					bundle.putInt("pagesize", 50);
					loadActivity(Activity_Main.this, R.id.ll_BodyContainer, View_ComicList.class, bundle, "main"+position, false);
				}else if(position==3){//排行榜
					loadActivity(Activity_Main.this, R.id.ll_BodyContainer, View_TopList.class, new Bundle(), "main"+position, false);
				}
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so the translucent full-screen theme is in place before any
		// view is built.
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		
		loadView(Activity_Main.this, R.layout.activity_main);
		
		dalHistory=new DALHistory(Activity_Main.this, Config.db);
		
		createMyTab();
		
		init();
	}
	
	private void init(){
		ImageButton ib_Search=(ImageButton)this.findViewById(R.id.ib_Search);
		ib_Search.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				// The broadcast's action is Activity_TabMain's class name, and the command travels
				// as the integer extra "cmd".
				intent.setAction(Activity_TabMain.class.getName());
				intent.putExtra("cmd", 3);
				sendBroadcast(intent);
			}
		});
		
	
	}


	private void createMyTab() {
		MyTab myTab=new MyTab(Activity_Main.this, MyTab.STYLE_TAB, R.id.ll_MyTabContainer, 14);
		
		myTab.add("最近阅读");
		myTab.add("推荐");
		myTab.add("新上线");
		myTab.add("排行榜");
		
		myTab.setOnClickListener(myTabOnClickListener);
		
		// With an empty history the screen opens on the recommended tab (index 1). Otherwise it
		// opens on recent reading (index 0).
		if(dalHistory.getCount()==0){
			myTab.setMyTabPosition(1);			
		}else {
			myTab.setMyTabPosition(0);
		}
	}
	
	
	
}
