/*
 * Shows the locally downloaded comics, read from the database on a background task each time the
 * screen resumes, under a header with free phone and SD card space. Once loaded, it starts the
 * download service with this class's name as "actionname", and a receiver registered from onResume
 * to onPause keeps per-volume download states from the service's broadcasts and rolls them up into
 * each comic's downStatus. Tapping a comic opens its volumes. Long-pressing offers details, moving
 * its files between phone storage and SD card, or deleting it. Move and delete run on worker
 * threads and finish through handlers that close the shared dialog pd and redraw the list.
 */
package cn.quaberel.comic.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.util.Adapter_LocalComic;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.ExitApplication;
import cn.quaberel.comic.util.FileHelper;
import cn.quaberel.comic.util.MemoryStatus;
import cn.quaberel.comic.util.Service_DownloadComic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Activity_LocalComic extends ActivityGroup_Base 
{
	/**
	 * Rows of the list, replaced by each load; a ListView position minus one for the header
	 * indexes into it.
	 */
	public ArrayList<LocalComic> arrLocalComic;
	/**
	 * Volumes the service has reported as started or waiting, with one entry per volumeId; it is
	 * emptied on each resume and only used to derive each comic's downStatus.
	 */
	ArrayList<LocalVolume> arrLocalVolume;
	ListView listView;
	Adapter_LocalComic adapter;
	DALLocalComic dalLC;
	/**
	 * Single progress dialog shared by move and delete: the worker's constructor opens it on the
	 * main thread and the matching handler dismisses it.
	 */
	ProgressDialog pd;
	Intent intent;
	DataReceiver dataReceiver;
	private static final int MOVE_OK=1;
	private static final int MOVE_FAIL=3;
	/**
	 * Created on the main thread, so results posted by MoveThread are handled there; whatever the
	 * code, the dialog is closed and the list redrawn, since a successful move flips
	 * isSaveInSDCard.
	 */
	private Handler moveHandler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg) 
		{ 
			switch(msg.what)
			{
			case MOVE_OK:
				Toast.makeText(Activity_LocalComic.this, "移动完成", Toast.LENGTH_SHORT).show();
				break;
			case MOVE_FAIL:
				Toast.makeText(Activity_LocalComic.this, "移动失败,请重试", Toast.LENGTH_SHORT).show();
				break; 
			}
			pd.dismiss();
			adapter.notifyDataSetChanged();
		} 
	};
	
	private static final int DELETE_OK=1;
	private static final int DELETE_FAIL=3;
	/**
	 * DeleteThread posts the deleted comic here; the message code is not inspected, the entry is
	 * removed, the dialog closed and the list redrawn.
	 */
	private Handler deleteHandler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg) 
		{ 		
			arrLocalComic.remove(msg.obj);
			pd.dismiss();
			adapter.notifyDataSetChanged();
		} 
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		loadView(this, R.layout.activity_localcomic_parent);
		dalLC=new DALLocalComic(this, Config.db);
		intent = new Intent();    
		intent.setAction(Service_DownloadComic.class.getName()); 
		init();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		//启动内部广播接收器  
		dataReceiver = new DataReceiver();  
        IntentFilter filter=new IntentFilter();  
        filter.addAction(Activity_LocalComic.class.getName());  
        registerReceiver(dataReceiver, filter); 
        arrLocalVolume=new ArrayList<LocalVolume>();
		// The comic list is reloaded from the database on every resume.
		getServerData(null, R.id.BodyContainer, null);
		super.onResume();
	}	

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	@Override
	public void onPause() 
	{
		unregisterReceiver(dataReceiver); //解除注册    
		super.onPause();
	}
	
	/**
	 * 初始化
	 */
	public void init()
	{
		// In offline mode the title is changed and a button for leaving offline mode is shown.
		if(Config.isOffline){
			TextView tv_Title=(TextView)findViewById(R.id.tv_Title);
			tv_Title.setText("下载管理(离线模式)");
			ImageButton ib_CancelOffline=(ImageButton)findViewById(R.id.ib_CancelOffline);		
			ib_CancelOffline.setVisibility(View.VISIBLE);
			ib_CancelOffline.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					new AlertDialog.Builder(Activity_LocalComic.this)
					.setTitle("提示")
					.setMessage("要取消离线模式？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();	
							// Calls ExitApplication.finishAll and then starts Activity_Splash.
							ExitApplication.getInstance().finishAll();
							startActivity(new Intent(Activity_LocalComic.this, Activity_Splash.class));
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					}).show();					
				}
			});		
		}


		ImageButton ib_Setting=(ImageButton)findViewById(R.id.ib_Setting);
		ib_Setting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
		    	startActivity(new Intent(Activity_LocalComic.this, PreferenceActivity_Setting.class));
			}
		});	
	}
	 
	@Override  
	public void getServerData(String cmd, int containerId, Object extData) 
	{  
		// cmd and extData are ignored; containerId only decides whether a loading view is shown.
		new AsyncTask_LoadData(this, containerId).execute();			
	}
	
	
	public class AsyncTask_LoadData extends AsyncTask<String, Integer, String>
	{
		private Context context;
		private int containerId;
		
		public AsyncTask_LoadData(Context context, int containerId)
		{
			this.context=context;
			this.containerId=containerId;
		}
		
		@Override
		protected String doInBackground(String... params) 
		{ 			
			// The database read runs off the main thread; a null result becomes an empty list so
			// fillListView and the receiver can call size() on it.
			arrLocalComic=dalLC.getModelList();
			if(arrLocalComic==null)
				arrLocalComic=new ArrayList<LocalComic>();
			return "";
		}		

		@Override  
		protected void onPreExecute() 
		{ 			
			if(containerId>0)
				loadLoading(context, containerId, null, 0);
		} 

		@Override  
		protected void onPostExecute(String result) 
		{ 	
			// Runs on the main thread after the load. The service is started with this class's
			// name as "actionname", the same action the DataReceiver filter listens for.
			fillListView(); 
			Intent intent=new Intent(Activity_LocalComic.this, Service_DownloadComic.class);
			intent.putExtra("actionname", Activity_LocalComic.class.getName());		
			startService(intent); 
		} 
	}   
	
	private void addHeaderTitleView()
	{
		View titleView=View.inflate(this, R.layout.listview_item_localcomic_title, null);
		titleView.setOnClickListener(null);
		TextView tv_DowningCount=(TextView)titleView.findViewById(R.id.tv_DowningCount);
		TextView tv_OverDownCount=(TextView)titleView.findViewById(R.id.tv_OverDownCount);
		tv_DowningCount.setText("手机存储可用:"+MemoryStatus.fileSize(MemoryStatus.getAvailableInternalMemorySize()));
		tv_OverDownCount.setText("SD卡可用:"+MemoryStatus.fileSize(MemoryStatus.getAvailableExternalMemorySize()));
		listView.addHeaderView(titleView);  
	}
	
	private void fillListView()
	{ 		
		// The list layout is loaded into the body container on each load, and the new ListView
		// gets its own header, footer and adapter.
		loadXmlToLinearLayout(this, R.id.BodyContainer, R.layout.activity_localcomic_listview, Gravity.TOP);
		listView=(ListView)findViewById(R.id.lv_ComicList);
		addHeaderTitleView(); //ListView添加HeaderView
		// The empty-state footer is only added when no comic was loaded.
		if (arrLocalComic.size()==0)
			listView.addFooterView(getEmptyView(this, "暂无，请在漫画目录页添加"));	
		adapter = new Adapter_LocalComic(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override 
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// The comic index is taken from the row view's tag, not from position, which
				// counts the header.
				LocalComic localComic=arrLocalComic.get(((Integer)v.getTag()));
				
				// A comic kept on the SD card cannot be opened while no card is present.
				if(localComic.isSaveInSDCard&&!Config.isHaveSDCard) 
				{
					Toast.makeText(Activity_LocalComic.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				
					Bundle bundle = new Bundle();
					bundle.putString("activitytitle", localComic.comicTitle);
					bundle.putInt("comicid", localComic.comicId);
					startActivity(new Intent(Activity_LocalComic.this, Activity_LocalVolume.class).putExtras(bundle));
		    } 
		});

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() 
		{ 
		    @Override 
		    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
		    { 
				// Position 0 of the ListView is the header added by addHeaderTitleView, so the
				// menu position is shifted by one to index arrLocalComic; position 3 maps to
				// arrLocalComic.get(2). The header and the empty-list footer get no menu.
				int position=((AdapterView.AdapterContextMenuInfo)menuInfo).position-1;
				if(position<0||position>=arrLocalComic.size())return;
				LocalComic localComic=arrLocalComic.get(position);
		    	menu.setHeaderTitle(arrLocalComic.get(position).comicTitle);  
		        menu.add(0, 0, 0, "简介");  
		        if(localComic.isSaveInSDCard)
		        	menu.add(0, 1, 0, "移至手机存储");
		        else
		        	menu.add(0, 1, 0, "移至SD卡");
		        menu.add(0, 2, 0, "删除");
		    } 
		});
	}

	@Override  
	public boolean onContextItemSelected(MenuItem item) 
	{ 		
		// Shifted by one for the header, as in onCreateContextMenu; item ids 0, 1 and 2 are the
		// details, move and delete entries added there.
		int position=((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position-1;
		
		Bundle bundle=new Bundle();
		
	    switch (item.getItemId()) 
	    { 
	    case 0:
	    	// Details are refused in offline mode.
	    	if(Config.isOffline)
	    	{
	    		Toast.makeText(this, "请先取消离线模式", Toast.LENGTH_SHORT).show();
	    	}
	    	else
	    	{
	    		bundle.putInt("comicid", arrLocalComic.get(position).comicId);
	    		startActivity(new Intent(this, Activity_Comic.class).putExtras(bundle));
	    	}
	    	break;
	    case 1: 
	    	moveLocalComic(position);
	        break;
	    case 2: 
	    	deleteLocalComic(position);
	        break; 
	    } 
	    return super.onContextItemSelected(item); 
	} 
	
	private void moveLocalComic(int position)
	{
		MoveThread moveThread=new MoveThread(this, position);
		// The MoveThread constructor runs on the main thread, performs every check and shows
		// toasts and the dialog; the thread is only started when canMove is still true.
		if(moveThread.canMove)
			moveThread.start();
	}
	
	private void deleteLocalComic(int position)
	{	
		// A comic with a running or queued download must be paused
		// before it can be deleted.
		if(arrLocalComic.get(position).downStatus==Service_DownloadComic.STATUS_START||arrLocalComic.get(position).downStatus==Service_DownloadComic.STATUS_WAIT)
		{
			Toast.makeText(Activity_LocalComic.this, "请先暂停下载再删除", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this)
	     .setTitle("")
	     .setMessage("将同时删除已下载的卷、本地书签、阅读历史,确认吗？")
	     .setPositiveButton("是", new DialogInterface.OnClickListener() 
	     {
	         public void onClick(DialogInterface dialog, int id) 
	         {
	        	 dialog.dismiss();
	        	 // DeleteThread's constructor shows the progress dialog on the main thread before
	        	 // the worker starts.
	        	 new DeleteThread(Activity_LocalComic.this, position).start();
	         }
	     }).setNegativeButton("否", new DialogInterface.OnClickListener() 
	     {
	         public void onClick(DialogInterface dialog, int id) 
	         {
	        	 dialog.dismiss();
	         }
	     }).show();
	}
	
	/**
	 * Moves one comic's folder between storages: the constructor decides whether the move may run,
	 * run() copies on a worker thread. Each folder is the download path plus the comic id, for
	 * comicId 42 getDownPath(true)+"/42/" on the card and getDownPath(false)+"/42/" on the phone.
	 */
	class MoveThread extends Thread 
	{         		
		int position; 
		File SDCardDir;
		File mobileDir;
		boolean canMove;
		
        MoveThread(Context context, int position) 
        {   
    		this.position=position;
    		
			SDCardDir=new File(getDownPath(true)+"/"+arrLocalComic.get(position).comicId+"/");
			mobileDir=new File(getDownPath(false)+"/"+arrLocalComic.get(position).comicId+"/");	

			// A comic whose download is running or queued is not moved, and canMove stays false.
			if(arrLocalComic.get(position).downStatus==Service_DownloadComic.STATUS_START||arrLocalComic.get(position).downStatus==Service_DownloadComic.STATUS_WAIT)
			{
				Toast.makeText(context, "请先暂停下载再移动", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{	
				if(!Config.isHaveSDCard)
					Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
				else							
				{
					// canMove is set as soon as the card is present, and cleared again when the
					// target has too little free space.
					pd=ProgressDialog.show(context, "", "正在移动中,请勿取消或拨出SD卡...", true,true); 
					canMove=true;
					if(arrLocalComic.get(position).isSaveInSDCard)
					{
						// The size of the current folder on the card is compared with free phone
						// storage, the destination.
						if(FileHelper.getLength(SDCardDir)>MemoryStatus.getAvailableInternalMemorySize())					
						{
							Toast.makeText(context, "手机存储空间不足", Toast.LENGTH_SHORT).show(); 
							canMove=false;
							pd.dismiss();
						}
					}
					else
					{
						if(FileHelper.getLength(mobileDir)>MemoryStatus.getAvailableExternalMemorySize())					
						{
							Toast.makeText(context, "SD卡空间不足", Toast.LENGTH_SHORT).show(); 
							canMove=false;
							pd.dismiss();
						}
					}
				}
			} 
        } 
         
        @Override 
        public void run() 
        {         
        	try
        	{ 
        		// Direction follows isSaveInSDCard; on success the flag is flipped and saved with
        		// dalLC.update before MOVE_OK is posted. A false return from moveFilesTo or an
        		// IOException ends at MOVE_FAIL.
        		if(arrLocalComic.get(position).isSaveInSDCard)
        		{
            		if(FileHelper.moveFilesTo(SDCardDir, mobileDir))
            		{
            			arrLocalComic.get(position).isSaveInSDCard=false;
        				dalLC.update(arrLocalComic.get(position));	
        				moveHandler.sendEmptyMessage(MOVE_OK); 
        				return;
        			}
        		
        		}
        		else
        		{
        			if(FileHelper.moveFilesTo(mobileDir, SDCardDir))
            		{        		
            			arrLocalComic.get(position).isSaveInSDCard=true;
        				dalLC.update(arrLocalComic.get(position));	
        				moveHandler.sendEmptyMessage(MOVE_OK); 
						return;
        			}          		
        		}
        	} 
        	catch (IOException e) {  }
        	moveHandler.sendEmptyMessage(MOVE_FAIL); 
        } 
	} 
	
	/**
	 * Deletes one comic's records on a worker thread; the constructor opens the progress dialog.
	 */
	class DeleteThread extends Thread 
	{         		
		int position; 
		
        DeleteThread(Context context, int position) 
        {   
    		this.position=position;
        	pd=ProgressDialog.show(context, "", "正在删除...", true,true); 
        } 
         
        @Override 
        public void run() 
        { 
        	// Removes the database records first; the in-memory entry is removed and the list
        	// redrawn through deleteHandler on the main thread.
        	dalLC.deleteByComicId(arrLocalComic.get(position).comicId);	
        	// The message carries the LocalComic itself, so deleteHandler removes that object
        	// rather than an index.
        	deleteHandler.obtainMessage(-1, arrLocalComic.get(position)).sendToTarget();
        } 
	}
	
    /**
     * Handles the download service's broadcasts; each carries "cmd", "comicid" and a "volumeid"
     * array of which only the first element is read.
     */
    private class DataReceiver extends BroadcastReceiver 
    {         
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	try
        	{
        		int cmd=intent.getIntExtra("cmd", -1);
        		int comicId=intent.getIntExtra("comicid", -1);
        		int[] arrVolumeId=intent.getIntArrayExtra("volumeid");
            	// Progress updates change no status, so they return before the redraw.
            	if(cmd==Service_DownloadComic.CMD_UPDATEPROGRESS)
            		return;
            	
            	// An existing entry for the volume is set to STATUS_START; otherwise a new entry
            	// is added, keeping one entry per volume.
            	if(cmd==Service_DownloadComic.CMD_STARTDOWN)//卷添加到开始下载状态列表
            	{
                	boolean isHave=false;
            		for(int i=0;i<arrLocalVolume.size();i++)
            		{
            			if(arrLocalVolume.get(i).volumeId==arrVolumeId[0])
            			{
            				arrLocalVolume.get(i).downStatus=Service_DownloadComic.STATUS_START;
            				isHave=true;
            				break;
            			}
            		}
            		if(!isHave)
            		{
                    	LocalVolume model=new LocalVolume();
                    	model.comicId=comicId;
                    	model.volumeId=arrVolumeId[0];
                    	model.downStatus=Service_DownloadComic.STATUS_START;
                    	arrLocalVolume.add(model);	
            		}
            	}
            	else if(cmd==Service_DownloadComic.CMD_WAITDOWN)//卷的下载状态置为2
            	{
                	boolean isHave=false;
            		for(int i=0;i<arrLocalVolume.size();i++)
            		{
            			if(arrLocalVolume.get(i).volumeId==arrVolumeId[0])
            			{
            				arrLocalVolume.get(i).downStatus=Service_DownloadComic.STATUS_WAIT;
            				isHave=true;
            				break;
            			}
            		}
            		if(!isHave)
            		{
                    	LocalVolume model=new LocalVolume();
                    	model.comicId=comicId;
                    	model.volumeId=arrVolumeId[0];
                    	model.downStatus=Service_DownloadComic.STATUS_WAIT;
                    	arrLocalVolume.add(model);	
            		}
            	}
            	else if(cmd==Service_DownloadComic.CMD_OVERDOWN)//卷从所有下载列表中删除
            	{             		
            		// The volume's entry is dropped, so it no longer counts toward its comic's
            		// status.
            		for(int i=0;i<arrLocalVolume.size();i++)
            		{
            			if(arrLocalVolume.get(i).volumeId==arrVolumeId[0])
                			arrLocalVolume.remove(i);
            		}	            	
            	}
            	else if(cmd==Service_DownloadComic.CMD_STOPDOWN)//卷从所有下载列表中删除
            	{             		
            		for(int i=0;i<arrLocalVolume.size();i++)
            		{
            			if(arrLocalVolume.get(i).volumeId==arrVolumeId[0])
                			arrLocalVolume.remove(i);
            		}	            	
            	}
            	else if(cmd==Service_DownloadComic.CMD_ERROR)
                {    
                	return; 
                }
        	}
        	catch (Exception e) {}
        	
    		// Each comic takes the status of its first started or waiting volume, or STATUS_STOP; a
    		// report before the first load only keeps the volume's status for it.
    		if(adapter==null)return;
    		// Example: comic 7 with volumes in the order WAIT then START stops at the first match
    		// and gets STATUS_WAIT; a comic with no listed volume gets STATUS_STOP.
    		for(int i=0;i<arrLocalComic.size();i++)
    		{
    			arrLocalComic.get(i).downStatus=Service_DownloadComic.STATUS_STOP;
    			for(int j=0;j<arrLocalVolume.size();j++)
                {            			
                	if(arrLocalVolume.get(j).comicId==arrLocalComic.get(i).comicId)
                	{
                		if(arrLocalVolume.get(j).downStatus==Service_DownloadComic.STATUS_START)
                		{
                			arrLocalComic.get(i).downStatus=Service_DownloadComic.STATUS_START;
                			break;
                		}
                		else if(arrLocalVolume.get(j).downStatus==Service_DownloadComic.STATUS_WAIT)
                		{
                			arrLocalComic.get(i).downStatus=Service_DownloadComic.STATUS_WAIT;	
                			break;
                		}                		
                	}
                } 
    		}   
        	adapter.notifyDataSetChanged();
        }
    } 
}
