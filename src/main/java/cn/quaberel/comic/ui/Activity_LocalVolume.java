/*
 * Shows one downloaded comic with two tabs, downloaded volumes and local bookmarks, each loaded as
 * an embedded activity into the body container. The comic id and title come from the starting
 * intent's extras, which must be present. A button opens the comic's full volume list unless this
 * screen was opened from that list, and it is disabled in offline mode. The back key finishes the
 * screen.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.MyTab;

public class Activity_LocalVolume extends ActivityGroup_Base 
{	
	Intent intent;
	String fromActivityName="";
	String activityTitle="";
	int comicId;
	/**
	 * Starts at -1, which no tab equals, so the first selection of any tab loads its view;
	 * selecting the tab already shown does nothing.
	 */
	int myTabPosition=-1;
	MyTab.OnClickListener myTabOnClickListener=new MyTab.OnClickListener()
	{
		@Override
		public void onClick(int position) 
		{
			if(myTabPosition!=position)
			{
				myTabPosition=position;
				if(position==0)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("comicid", comicId);
					loadActivity(Activity_LocalVolume.this, R.id.ll_BodyContainer, View_LocalVolume.class, bundle, "downvolume", false);
				}
				else if(position==1)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("comicid", comicId);
					bundle.putBoolean("islocal", true);
					// The bookmark view is told it is local; its id is "localmark" plus the
					// position, here "localmark1".
					loadActivity(Activity_LocalVolume.this, R.id.ll_BodyContainer, View_Mark.class, bundle, "localmark"+position, false);
				}
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);	
        loadView(this, R.layout.activity_localvolume);
        Bundle bundle = this.getIntent().getExtras();
        // "fromactivityname" is optional; the empty default keeps the equals check in init from
        // failing.
        if(bundle.getString("fromactivityname")!=null)
        	fromActivityName=bundle.getString("fromactivityname");
        activityTitle=bundle.getString("activitytitle");
        comicId=bundle.getInt("comicid");  
        init();
    }
    
    public void init()
	{
		TextView tv_ActivityTitle=(TextView)findViewById(R.id.tv_ActivityTitle);
		tv_ActivityTitle.setText(activityTitle);
		final ImageButton ib_Back=(ImageButton)findViewById(R.id.ib_Back);
		ib_Back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		ImageButton ib_VolumeList=(ImageButton)findViewById(R.id.ib_VolumeList);
		if(Config.isOffline)
			ib_VolumeList.setEnabled(false);
		// Opened with "volumelist" as origin, the button is hidden; otherwise it starts
		// Activity_VolumeList with "downvolume" as origin.
		if(fromActivityName.equals("volumelist"))
			ib_VolumeList.setVisibility(View.GONE);
		else
		{
			ib_VolumeList.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					Bundle bundle = new Bundle();
					bundle.putString("fromactivityname", "downvolume");
					bundle.putInt("comicid", comicId);
					bundle.putString("activitytitle", activityTitle);
					bundle.putBoolean("isshowtopnum", true);
					startActivity(new Intent(Activity_LocalVolume.this, Activity_VolumeList.class).putExtras(bundle));
				}
			});	
		}
		
		createMyTab();
	}
	
	private void createMyTab()
	{
		MyTab myTab=new MyTab(this, MyTab.STYLE_TAB, R.id.ll_MyTabContainer, 14);
		myTab.add("下载");
		myTab.add("本地书签");
		myTab.setOnClickListener(myTabOnClickListener);	
		// Tab 0, the downloaded volumes, is selected first.
		myTab.setMyTabPosition(0);
	}
	
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {  
        // Back finishes this screen directly instead of passing the key on.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {	
         	finish();
         	return true;
        }
        else
        	return super.onKeyDown(keyCode, event);
    }  
}
