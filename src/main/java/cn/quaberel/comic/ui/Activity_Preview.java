/*
 * Shows one comic volume page by page, loading page bitmaps on a background thread either from
 * local download files or over the network. A worker Runnable first obtains the volume config,
 * then the current page, then keeps read-ahead pages in arrRightFiles or arrLeftFiles depending on
 * isGoForward, and posts messages to downImageViewHandler so the UI changes happen on the main
 * thread. Taps on the image view call clickLeft or clickRight, which move pages between the lists
 * and currentFiles under the activity's monitor, or set waitingFor so the handler finishes the
 * move once the needed page arrives. Jumping to a page or moving to the next volume clears every
 * list and sets page or volumeId so the worker refills them. Brightness, background, orientation
 * and zoom choices are written to Config and saved through Shared.
 */
package cn.quaberel.comic.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.dal.DALMark;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.jsonmodel.Json_VolumeConfig;
import cn.quaberel.comic.model.Files;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.model.Mark;
import cn.quaberel.comic.net.NetWork;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.FileHelper;
import cn.quaberel.comic.util.MyImageView;
import cn.quaberel.comic.util.MyPageView;
import cn.quaberel.comic.util.Service_DownloadComic;
import cn.quaberel.comic.util.Shared;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Preview extends ActivityGroup_Base {
	DALLocalVolume dalLV;
	DALLocalComic dalLC;
	/**
	 * Loop flag of the worker thread; cleared in onDestroy and when the volume config cannot be
	 * loaded, and while false setMyImageView draws nothing.
	 */
	volatile boolean isRun=true;
	/**
	 * Direction the user asked to move while the neighbouring list was empty; the handler replays
	 * that click when a page for that side arrives.
	 */
	int waitingFor=WAITING_FOR_NOTHING;
	Shared shared;
	
	int comicId;
	int volumeId;
	/**
	 * Page number the worker downloads next; written by both the UI thread (jump, next volume) and
	 * the worker, so it is volatile.
	 */
	volatile int page;
	int totalPage;
	LocalComic localComic;
	/**
	 * Null means the worker must fetch the config before any page; showNextImage sets it to null
	 * to force loading the next volume's config.
	 */
	volatile Json_VolumeConfig json_VolumeConfig;
	/**
	 * Pages behind the current one in ascending page order; showNextImage trims it to one entry
	 * and the worker only fills it while it is empty.
	 */
	volatile ArrayList<Files> arrLeftFiles;
	/**
	 * Read-ahead pages after the current one in ascending order; the worker fills it up to
	 * Config.readAheadPageSize while moving forward.
	 */
	volatile ArrayList<Files> arrRightFiles;
	/**
	 * Page on screen; null tells the worker to download the page numbered by page and make it
	 * current.
	 */
	volatile Files currentFiles;
	LinearLayout ll_Pic;
	LinearLayout ll_WaitPic;
	LinearLayout ll_TopMenu;
	LinearLayout rl_FooterMenu;
	LinearLayout ll_TopInfo;
	LinearLayout ll_AddMark;
	LinearLayout ll_MarkList;
	LinearLayout ll_VolumeList;
	LinearLayout ll_Brightness;
	LinearLayout ll_Orientation;
	LinearLayout ll_Zoom;
	LinearLayout ll_JumpPage;
	SeekBar sb_Brightness;
	LinearLayout ll_Brightness_Close;
	LinearLayout ll_Brightness_White;
	LinearLayout ll_Brightness_Black;
	LinearLayout ll_Orientation_Close;
	LinearLayout ll_Orientation_Auto;
	LinearLayout ll_Orientation_Portrait;
	LinearLayout ll_Orientation_Landscape;
	LinearLayout ll_Zoom_Close;
	LinearLayout ll_Zoom_Auto;
	LinearLayout ll_Zoom_Lock;
	LinearLayout ll_Zoom_Original;
	SeekBar sb_JumpPage;
	TextView tv_JumpPage_Page;
	TextView tv_TopInfo_Title;
	TextView tv_TopInfo_Page;
	TextView tv_VolumeTitle;
	MyPageView mpv_ReadAheadLeft;
	MyPageView mpv_ReadAheadRight;
	
	int currentX=0;
	int currentY=0;
	int upX;
	int upY;
	int downX;
	int downY;
	/**
	 * Direction of the last move; decides whether the worker fills arrRightFiles or arrLeftFiles.
	 */
	volatile boolean isGoForward=true;
	boolean isPlayForward=false;
	/**
	 * Set when a page jump clears the lists so a download still in flight for the old position is
	 * dropped; the worker resets it on its next pass.
	 */
	volatile boolean isClearing=false;
	boolean isImageMoveing=false;
	boolean isLocal=false;
	/**
	 * Number of pages shown since the last report; sent and reset to zero by the updatecomicclick
	 * request.
	 */
	int clickcount=0;
	
	MyImageView myImageView;
	
	/**
	 * Arguments to showImage; PAGE_CURRENT is also passed as a page number by the handler.
	 */
	static final int PAGE_CURRENT=1;
	static final int PAGE_NEXT=2;
	static final int PAGE_PREV=3;
	static final int WAITING_FOR_NEXT=1;
	static final int WAITING_FOR_PREV=3;
	/**
	 * Sentinel that matches neither waiting direction.
	 */
	static final int WAITING_FOR_NOTHING=-99;
	/**文件下载完成后，如果是当前页，发出该消息*/
	static final int MESSAGE_CURRENT_DOWN_OVER = 1;
	/**文件下载完成后，如果是向右的预下载，发出该消息*/
	static final int MESSAGE_NEXT_DOWN_OVER = 3;
	/**文件下载完成后，如果是向左的预下载，发出该消息*/
	static final int MESSAGE_PREV_DOWN_OVER = 5;
	/**json_VolumeConfig下载完成后，发出该消息*/
	static final int MESSAGE_DOWNVOLUMECONFIG = 7;

	/**
	 * Sent when the volume config could not be read from cache, server or local storage.
	 */
	static final int MESSAGE_DOWNVOLUMECONFIG_FAIL = 9;
	
	/**
	 * One listener for every menu item, dispatching on the clicked view's id.
	 */
	View.OnClickListener onClickListener =new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			// Each case that opens a popup builds its own fresh Bundle.
			Bundle bundle = new Bundle();
			switch(v.getId()){
			case R.id.ll_AddMark://标记
				addMark();
				break;
			case R.id.ll_MarkList://书签
				bundle = new Bundle();
				bundle.putInt("comicid", comicId);
				bundle.putBoolean("isfinish", true);
				bundle.putBoolean("islocal", isLocal);
				openPopupWindow(Activity_Preview.this, bundle, View_Mark.class);break;
			case R.id.ll_VolumeList://目录
				// Local comics open the local volume list keyed by the stored comic's id instead
				// of the online list.
				if(isLocal==true)
				{
					bundle = new Bundle();
					bundle.putInt("comicid", localComic.comicId);
					bundle.putBoolean("isfinish", true);
					openPopupWindow(Activity_Preview.this, bundle, View_LocalVolume.class);
				}
				else
				{
					bundle = new Bundle();
					bundle.putInt("comicid", comicId);
					bundle.putBoolean("islocal", isLocal);
					bundle.putBoolean("isfinish", true);
					openPopupWindow(Activity_Preview.this, bundle, View_VolumeList.class);
				}
				break;
			case R.id.ll_Brightness://亮度
				// Making the view with the Close id visible opens that setting's panel; a click on
				// that same view hides it again.
				ll_Brightness_Close.setVisibility(LinearLayout.VISIBLE);	
				break;
			case R.id.ll_Orientation://屏幕方向
				ll_Orientation_Close.setVisibility(LinearLayout.VISIBLE);
				break;
			case R.id.ll_Zoom://页面缩放
				ll_Zoom_Close.setVisibility(LinearLayout.VISIBLE);
				break;
			case R.id.ll_Brightness_Close://点击亮度->关闭
				ll_Brightness_Close.setVisibility(LinearLayout.GONE);
				break;
			case R.id.ll_Brightness_White://点击亮度->亮色背景
				setBrightnessBG(R.color.white);
				break;
			case R.id.ll_Brightness_Black://点击亮度->暗色背景
				setBrightnessBG(R.color.black);
				break;
			case R.id.ll_Orientation_Close://点击屏幕方向->关闭
				ll_Orientation_Close.setVisibility(LinearLayout.GONE);
				break;
			case R.id.ll_Orientation_Auto://点击屏幕方向->自动
				setScreenOrientation(Configuration.ORIENTATION_UNDEFINED);
				break;	
			case R.id.ll_Orientation_Portrait://点击屏幕方向->纵向
				setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
				break;		
			case R.id.ll_Orientation_Landscape://点击屏幕方向->横向
				setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
				break;	
			case R.id.ll_Zoom_Close://点击页面缩放->关闭
				ll_Zoom_Close.setVisibility(LinearLayout.GONE);
				break;
			case R.id.ll_Zoom_Auto://点击页面缩放->自动
				// Zoom modes are 0 auto, 1 lock and 2 original, matching the items setPicZoom
				// highlights.
				setPicZoom(0);
				break;
			case R.id.ll_Zoom_Lock://点击页面缩放->锁定
				setPicZoom(1);
				break;
			case R.id.ll_Zoom_Original://点击页面缩放->原始
				setPicZoom(2);
				break;
			}
		}	
	};
    
	/** 
	 * 处理图片下载线程发来的消息的Handler。
	 */
	Handler downImageViewHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {    
			switch(msg.what)    
			{
			case MESSAGE_DOWNVOLUMECONFIG:
				// PAGE_CURRENT, which is 1, is passed as the page number, so the counter reads 1
				// until setMyImageView shows the real page.
				updateShowPage(PAGE_CURRENT, json_VolumeConfig.totalPage);
				break;
			case MESSAGE_CURRENT_DOWN_OVER://文件下载完成后
				showImage(PAGE_CURRENT);
				break;
			case MESSAGE_NEXT_DOWN_OVER://下载完成后，如果是向右的预下载
				// The user tapped right while no read-ahead page existed; now one does, so the tap
				// is replayed and the wait cleared.
				if(waitingFor==WAITING_FOR_NEXT){clickRight();waitingFor=WAITING_FOR_NOTHING;}
				break;
			case MESSAGE_PREV_DOWN_OVER://下载完成后，如果是向左的预下载
				// Same replay for a backward move that was waiting for the previous page.
				if(waitingFor==WAITING_FOR_PREV){clickLeft();waitingFor=WAITING_FOR_NOTHING;}
				break;
			case MESSAGE_DOWNVOLUMECONFIG_FAIL://json_VolumeConfig下载失败后
				// getJson_VolumeConfig has already stopped the worker, so the retry button sets
				// isRun again before starting a new thread.
				waitingFor=WAITING_FOR_NOTHING;
				if(isLocal){
					loadMessage(Activity_Preview.this, R.id.ll_Pic, "找不到本地卷，请先下载", Config.Preview_BackgroundColor);
				}else{
					ll_WaitPic.setVisibility(LinearLayout.GONE);
					
					loadServerDataFail(Activity_Preview.this, R.id.ll_Pic, "载入卷失败，请重试", Config.Preview_BackgroundColor, new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							loadLoading(Activity_Preview.this, R.id.ll_WaitPic, "载入下一卷...", Config.Preview_BackgroundColor);
							ll_Pic.setVisibility(LinearLayout.GONE);
							isRun=true;
							new Thread(new DownFilesThread()).start();
						}});
				}
				break;
			}
			// Read-ahead indicators are refreshed after every message, whichever kind it was.
			mpv_ReadAheadLeft.setTotalPage(arrLeftFiles.size());
			mpv_ReadAheadRight.setTotalPage(arrRightFiles.size());
		}   
	};
	
    /** 
     * 创建。
     */
   @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: the layout is loaded before init finds its views, and shared is created
        // before the setters below save into it.
        super.onCreate(savedInstanceState);
       
        loadView(this, R.layout.activity_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        
        shared = new Shared(Activity_Preview.this);
        
        Bundle bundle = getIntent().getExtras();
        isLocal = bundle.getBoolean("islocal");
        comicId = bundle.getInt("comicid");
        volumeId = bundle.getInt("volumeid");
        page = bundle.getInt("page");
        
    	// For a local comic the stored record tells whether its files live on the SD card; finish
    	// only schedules closing, so the rest of onCreate still runs.
    	if(isLocal){
    		dalLC = new DALLocalComic(Activity_Preview.this, Config.db);
    		dalLV = new DALLocalVolume(Activity_Preview.this, Config.db);
    		this.localComic = dalLC.getModel(comicId);
    		if(localComic.isSaveInSDCard==true && Config.isHaveSDCard==false){
    			Toast.makeText(Activity_Preview.this, "未能打开本地漫画，SD卡不可用", Toast.LENGTH_SHORT).show();
    			finish();
    		}
    	}
    	
        // init must run before the four setters, which select menu items and change ll_Pic.
        init();
        setScreenBrightness(Config.screenBrightness);
        setBrightnessBG(Config.Preview_BackgroundColor);
        setScreenOrientation(Config.screenOrientation);
        setPicZoom(Config.picZoom);
        
        // Both lists must exist before the worker thread and the handler read their sizes.
        arrLeftFiles = new ArrayList<Files>();
        arrRightFiles = new ArrayList<Files>();
        loadLoading(Activity_Preview.this, R.id.ll_WaitPic, null, Config.Preview_BackgroundColor);
        
        this.isRun=true;
    	new Thread(new DownFilesThread()).start();//下载图片线程
    }
   
    /**
     * Recycles the current page's bitmap if it has one, then sets currentFiles to null so the
     * worker downloads the page numbered by page; a null currentFiles throws inside the try and is
     * ignored.
     */
    private void recycleCurrentFiles(){
    	try{

    		if(currentFiles.bitmap!=null)currentFiles.bitmap.recycle();currentFiles=null;
    	}
    	catch(Exception ex){}
    }
   
    /**
     * Synchronized on the activity, the same monitor the worker and page moves use; each list's
     * bitmaps are recycled and the list is replaced with a new empty one.
     */
    private synchronized void recycleAll(){
    	try{
    		for(int i=0;i<arrLeftFiles.size();i++)
    		{
    			if(arrLeftFiles.get(i).bitmap!=null)arrLeftFiles.get(i).bitmap.recycle();
    		}
    		arrLeftFiles = new ArrayList<Files>();
    			
    		for(int i=0;i<arrRightFiles.size();i++)
    		{
    			if(arrRightFiles.get(i).bitmap!=null)arrRightFiles.get(i).bitmap.recycle();
    		}
    		arrRightFiles = new ArrayList<Files>();
    	}
    	catch(Exception ex){}
    }
   
    /** 
     * 销毁。
     */
    @Override
    public void onDestroy() {
    	// Bitmaps are freed and the accumulated page count reported before isRun stops the worker;
    	// a download already running ends on the loop's next check.
    	recycleCurrentFiles();
    	recycleAll();
		getServerData("updatecomicclick",CONTAINER_NOTHING, null);
		this.isRun=false;
    	super.onDestroy();
    }
    
	  /** 
     * 更新书签。
     */
    private void updateMark()
    {
        // Local bookmarks are keyed by volume and page; an existing one only gets a new timestamp,
        // so the same page is never stored twice.
        DALMark dalM = new DALMark(Activity_Preview.this, Config.db);
        Mark model = dalM.getModel(volumeId, currentFiles.page);
        if (model == null) {
            model = new Mark();
            model.comicId = comicId;
            model.comicTitle = json_VolumeConfig.comicTitle;
            model.volumeId = volumeId;
            model.volumeTitle = json_VolumeConfig.volumeTitle;
            model.page = currentFiles.page;
            model.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            dalM.insert(model);
            Toast.makeText(Activity_Preview.this, "已添加", Toast.LENGTH_SHORT).show();
        } else
        {
            model.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            dalM.update(model);
        	Toast.makeText(Activity_Preview.this, "已存在", Toast.LENGTH_SHORT).show();
        }
    }
    
  /** 
   * 更新历史
   */
  private void updateHistory()
  {
      // One history row per comic; when none exists and there are already 10 or more rows, the
      // oldest comic's row is deleted first, so opening an eleventh comic with 10 rows still
      // leaves 10.
      DALHistory dalHistory = new DALHistory(Activity_Preview.this, Config.db);
      History model = dalHistory.getModel(comicId);
      if (model == null)
      {
      	if(dalHistory.getCount()>=10){
      		dalHistory.deleteByComicId(dalHistory.getOldestComicId());
      	}
      	model = new History();
      	model.comicId = comicId;
      	model.comicTitle = json_VolumeConfig.comicTitle;;
      	model.author = json_VolumeConfig.author;
      	model.picUrl = json_VolumeConfig.picUrl;
      	model.volumeId = json_VolumeConfig.volumeId;
      	model.volumeTitle = json_VolumeConfig.volumeTitle;
      	model.page = currentFiles.page;
      	model.isLocal = this.isLocal;
      	model.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
      			.format(new Date());
      	dalHistory.insert(model);
      } else
      {
      	// An existing row keeps its comic fields and only moves to the current volume, page and
      	// time.
      	model.volumeId = json_VolumeConfig.volumeId;
      	model.volumeTitle = json_VolumeConfig.volumeTitle;
      	model.page = currentFiles.page;
      	model.isLocal = this.isLocal;
      	model.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
      			.format(new Date());
      	dalHistory.update(model);
      }
  }
    
    
    /** 
     * 设置屏幕亮度。
     * @param brightnessValue 亮度值
     */
    private void setScreenBrightness(int brightnessValue){
        WindowManager.LayoutParams lp = getWindow().getAttributes();  
    	// Maps the stored step to the window's 0..1 brightness scale: step 4 gives (4+1)/10 = 0.5
    	// and step 9 gives 1.0.
    	float screenBrightness = (float)(brightnessValue+1) / 10.0f; 
    	lp.screenBrightness = screenBrightness;  
        getWindow().setAttributes(lp); 
        Config.screenBrightness = brightnessValue;
        shared.Save("screenbrightness",Config.screenBrightness);
    }
    
    /** 
     * 初始化控件。
     */
    private void init()
    {

		// The image view is built in code and placed in ll_Pic; its reported tap area (left,
		// center, right) drives page turns and the menu.
		myImageView = new MyImageView(this);
		myImageView.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		myImageView.setOnTouchListener(onTouchListener);
		myImageView.setOnShowTipsListener(new MyImageView.OnShowTipsListener(){
			@Override
			public void onClick(int clickArea) {
				// 1: 左侧, 3: 中间, 2: 右侧
				if(clickArea==MyImageView.CLICK_LEFT){
					clickLeft();
				}
				else if(clickArea==MyImageView.CLICK_CENTER){
					clickCenter();
				}
				else if(clickArea==MyImageView.CLICK_RIGHT){
					clickRight();
				}
			}
			
		});

        ll_Pic=(LinearLayout)findViewById(R.id.ll_Pic);
        // ll_Pic and ll_WaitPic both forward touches to myImageView, so taps still work while the
        // loading view is shown.
        ll_Pic.setOnTouchListener(onTouchListener);
		ll_Pic.removeAllViews();	
		ll_Pic.addView(myImageView);
		ll_Pic.setGravity(Gravity.CENTER);
		
		ll_Brightness_Close = (LinearLayout)findViewById(R.id.ll_Brightness_Close);
		ll_Brightness_Close.setOnClickListener(onClickListener);
		
		ll_Orientation_Close = (LinearLayout)findViewById(R.id.ll_Orientation_Close);
		ll_Orientation_Close.setOnClickListener(onClickListener);
		
		ll_Zoom_Close = (LinearLayout)findViewById(R.id.ll_Zoom_Close);
		ll_Zoom_Close.setOnClickListener(onClickListener);
		
		ll_WaitPic=(LinearLayout)findViewById(R.id.ll_WaitPic);
        ll_WaitPic.setOnTouchListener(onTouchListener);
        
        ll_TopMenu=(LinearLayout)findViewById(R.id.ll_TopMenu);
        // The menus consume touches so taps on them never reach the image below.
        ll_TopMenu.setOnTouchListener(menuTouchListener);
        
        tv_VolumeTitle=(TextView)findViewById(R.id.tv_VolumeTitle);

        rl_FooterMenu=(LinearLayout)findViewById(R.id.rl_FooterMenu);
        rl_FooterMenu.setOnTouchListener(menuTouchListener);
        
        sb_Brightness=(SeekBar)findViewById(R.id.sb_Brightness);
        sb_Brightness.setProgress(Config.screenBrightness);
        sb_Brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setScreenBrightness(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
        	
        });
        
        
        ll_Brightness_White = (LinearLayout)findViewById(R.id.ll_Brightness_White);
        ll_Brightness_White.setOnClickListener(onClickListener);
        
        ll_Brightness_Black = (LinearLayout)findViewById(R.id.ll_Brightness_Black);
        ll_Brightness_Black.setOnClickListener(onClickListener);
        
        ll_AddMark = (LinearLayout)findViewById(R.id.ll_AddMark);
        // Bookmarking and page jumping stay disabled until updateShowPage receives a loaded
        // config.
        ll_AddMark.setEnabled(false);
        ll_AddMark.setOnClickListener(onClickListener);
        
        ll_MarkList = (LinearLayout)findViewById(R.id.ll_MarkList);
        ll_MarkList.setOnClickListener(onClickListener);
        
        ll_VolumeList=(LinearLayout)findViewById(R.id.ll_VolumeList);
        ll_VolumeList.setOnClickListener(onClickListener);
        
        ll_Brightness = (LinearLayout)findViewById(R.id.ll_Brightness);
        ll_Brightness.setOnClickListener(onClickListener);
        
        ll_Orientation = (LinearLayout)findViewById(R.id.ll_Orientation);
        ll_Orientation.setOnClickListener(onClickListener);
        
        ll_Orientation_Auto = (LinearLayout)findViewById(R.id.ll_Orientation_Auto);
        ll_Orientation_Auto.setOnClickListener(onClickListener);
        
        ll_Orientation_Portrait = (LinearLayout)findViewById(R.id.ll_Orientation_Portrait);
        ll_Orientation_Portrait.setOnClickListener(onClickListener);
        
        ll_Orientation_Landscape = (LinearLayout)findViewById(R.id.ll_Orientation_Landscape);
        ll_Orientation_Landscape.setOnClickListener(onClickListener);
        
        ll_Zoom = (LinearLayout)findViewById(R.id.ll_Zoom);
        ll_Zoom.setOnClickListener(onClickListener);
        
        ll_Zoom_Auto = (LinearLayout)findViewById(R.id.ll_Zoom_Auto);
        ll_Zoom_Auto.setOnClickListener(onClickListener);
        
        ll_Zoom_Lock = (LinearLayout)findViewById(R.id.ll_Zoom_Lock);
        ll_Zoom_Lock.setOnClickListener(onClickListener);

        ll_Zoom_Original = (LinearLayout)findViewById(R.id.ll_Zoom_Original);
        ll_Zoom_Original.setOnClickListener(onClickListener);
        
        sb_JumpPage = (SeekBar)findViewById(R.id.sb_JumpPage);
        sb_JumpPage.setEnabled(false);
        sb_JumpPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seek bar progress is zero-based, the shown page one-based: progress 4 reads "5 /
				// total".
				tv_JumpPage_Page.setText((seekBar.getProgress()+1)+" / "+json_VolumeConfig.totalPage);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only a different page starts a jump: the loading view is shown, and under the
				// activity's monitor page is set, isClearing tells the worker to drop its
				// in-flight download, and clearing currentFiles makes the worker fetch the chosen
				// page as current.
				if(currentFiles.page!=seekBar.getProgress()+1){
					waitingFor=WAITING_FOR_NOTHING;
					loadLoading(Activity_Preview.this, R.id.ll_WaitPic, "", Config.Preview_BackgroundColor);
					ll_Pic.setVisibility(LinearLayout.GONE);
					synchronized(Activity_Preview.this){
					isClearing=true;
					page=seekBar.getProgress()+1;
					recycleCurrentFiles();
					recycleAll();
					}
				}
			}
        	
        });
        
        tv_JumpPage_Page = (TextView)findViewById(R.id.tv_JumpPage_Page);
        
        tv_TopInfo_Title = (TextView)findViewById(R.id.tv_TopInfo_Title);
        tv_TopInfo_Page = (TextView)findViewById(R.id.tv_TopInfo_Page);
        mpv_ReadAheadLeft=(MyPageView)findViewById(R.id.mpv_ReadAheadLeft);
        mpv_ReadAheadLeft.setGravity(Gravity.RIGHT);
        mpv_ReadAheadLeft.setDrawable(R.drawable.showcache_normal,0);
        mpv_ReadAheadLeft.setSpace(5);
        mpv_ReadAheadRight=(MyPageView)findViewById(R.id.mpv_ReadAheadRight);
        mpv_ReadAheadRight.setGravity(Gravity.LEFT);
        mpv_ReadAheadRight.setDrawable(R.drawable.showcache_normal,0);
        mpv_ReadAheadRight.setSpace(5);
        
        ll_TopInfo = (LinearLayout)findViewById(R.id.ll_TopInfo);
        
        // Restores the saved menu mode, big menus or the small info bar.
        this.setMenuStatus(Config.PreviewMenuStatus);
    }
    

    
	/** 
	 * 设置背景色
	 */
	private void setBrightnessBG(int colorResId){
		// Only white and black have menu items; any other color leaves neither selected but is
		// still applied and saved.
		ll_Brightness_White.setSelected(false);
		ll_Brightness_Black.setSelected(false);
		if(colorResId==R.color.white){
			ll_Brightness_White.setSelected(true);
		}else if(colorResId==R.color.black){
			ll_Brightness_Black.setSelected(true);
		}
		ll_Pic.setBackgroundResource(colorResId);
		Config.Preview_BackgroundColor = colorResId;
        shared.Save("preview_backgroundcolor",Config.Preview_BackgroundColor);
	}
	
	/**
	 * Takes a Configuration orientation value and stores that value, not the ActivityInfo
	 * constant; UNDEFINED maps to SCREEN_ORIENTATION_USER.
	 */
	private void setScreenOrientation(int orientation_) {
		ll_Orientation_Auto.setSelected(false);
		ll_Orientation_Portrait.setSelected(false);
		ll_Orientation_Landscape.setSelected(false);
		
		if(orientation_==Configuration.ORIENTATION_PORTRAIT){
			ll_Orientation_Portrait.setSelected(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if(orientation_==Configuration.ORIENTATION_LANDSCAPE){
			ll_Orientation_Landscape.setSelected(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if(orientation_==Configuration.ORIENTATION_UNDEFINED){
			ll_Orientation_Auto.setSelected(true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
		}
		Config.screenOrientation = orientation_;
        shared.Save("screenorientation",Config.screenOrientation);
	}
	
	private void setPicZoom(int zoomMode){
		ll_Zoom_Auto.setSelected(false);
		ll_Zoom_Lock.setSelected(false);
		ll_Zoom_Original.setSelected(false);
    	if(zoomMode==0){
    		ll_Zoom_Auto.setSelected(true);
    	}
    	else if(zoomMode==1){
    		ll_Zoom_Lock.setSelected(true);
    	}
    	else if(zoomMode==2){
    		ll_Zoom_Original.setSelected(true);
    	}
    	Config.picZoom = zoomMode;
        shared.Save("piczoom",Config.picZoom);
        // Redraws the current page in the new mode; during onCreate currentFiles is still null, so
        // setMyImageView returns at once.
        this.setMyImageView(currentFiles);
	}
	/** 
	 * 标记点击事件。
	 */
    private void addMark()
    {
    	// Does nothing before a page is shown; local comics store the mark in the database, online
    	// comics send it to the server.
    	if(currentFiles!=null){
    		if(isLocal){this.updateMark();}else{
    			getServerData("markadd",CONTAINER_PROGRESSDIALOG,null);
    		}
    	}
    }
    
    /** 
     * 更新显示页码。
     */
    private void updateShowPage(int page_,int totalPage_)
    {
    	// Without a config every control is reset and disabled; with one the seek range is
    	// 0..total-1, so page 5 of 20 gives max 19, progress 4 and "5 / 20".
    	if(json_VolumeConfig!=null){
    		tv_TopInfo_Title.setText(json_VolumeConfig.volumeTitle);
    		sb_JumpPage.setEnabled(true);
    		ll_AddMark.setEnabled(true);
    		sb_JumpPage.setMax(totalPage_-1);
    		sb_JumpPage.setProgress(page_-1);
    		tv_JumpPage_Page.setText(page_ + " / " + totalPage_);

    		if(isLocal){
    			tv_TopInfo_Page.setText("本地 " + page_ + " / " + totalPage_);
    		}else{
    			// Online reading shows the current network type in front of the page counter.
    			tv_TopInfo_Page.setText(Config.currentNetWorkType+" " + page_ + " / " + totalPage_);
    		}
    	}else{
    		tv_TopInfo_Title.setText("");
    		sb_JumpPage.setEnabled(false);
    		ll_AddMark.setEnabled(false);
    		sb_JumpPage.setMax(0);
    		sb_JumpPage.setProgress(0);
    		tv_JumpPage_Page.setText("");
    		tv_TopInfo_Page.setText("");
    	}
    }
    
    /**
     * 显示图片<br/>
     * @param imageFrom <li>1: 当前page，载入ImageView</li><li>2: 下一page</li><li>3: 上一page</li>
     */
    private void showImage(int imageFrom)
    {
		// Any other value is ignored.
		if(imageFrom==PAGE_CURRENT){
			setMyImageView(currentFiles);
		}else if(imageFrom==PAGE_NEXT){
			showNextImage();
		}else if(imageFrom==PAGE_PREV){
			showPrevImage();
		}
    }
    
    private void showNextImage(){
    	if(currentFiles!=null){
	    	// At or past the last page the reader moves to the next volume if the config names
	    	// one.
	    	if(currentFiles.page>=json_VolumeConfig.totalPage){//如果这次的page在该卷的totalpage之后。获取下一卷的图片
	    		if(json_VolumeConfig.nextId>0){
	    			loadLoading(Activity_Preview.this, R.id.ll_WaitPic, "载入下一卷...", Config.Preview_BackgroundColor);
	    			ll_Pic.setVisibility(LinearLayout.GONE);
	        	    // Resetting page, volumeId and the config and clearing every page makes the
	        	    // worker load the next volume's config and its first page from scratch.
	        	    page=1;
	        	    volumeId = json_VolumeConfig.nextId;
	        	    json_VolumeConfig = null;
	        	    recycleCurrentFiles();
	        	    recycleAll();
	        	    // Reports the pages read so far before the count continues in the new volume.
	        	    getServerData("updatecomicclick",CONTAINER_NOTHING, null);
	    		}else{
	    			Toast.makeText(Activity_Preview.this, "已经是最后一卷", Toast.LENGTH_SHORT).show();
	    		}
	    	}else{
	    		if(arrRightFiles.size()>0){
	    			// Shifts the window under the worker's monitor: with left [3], current 4,
	    			// right [5,6] the result is left [4], current 5, right [6], since left keeps
	    			// only its newest entry.
	    			synchronized(this){arrLeftFiles.add(currentFiles);if(arrLeftFiles.size()>1){arrLeftFiles.remove(0);}
		    		currentFiles = arrRightFiles.get(0);arrRightFiles.remove(0);}//用下一个替换当前
		    		setMyImageView(currentFiles);
	    		}else{
	    			// No read-ahead page yet: show the loading view and record the wait so the
	    			// handler finishes the move when the page arrives.
	    			loadLoading(Activity_Preview.this, R.id.ll_WaitPic, "", Config.Preview_BackgroundColor);
	    			ll_Pic.setVisibility(LinearLayout.GONE);
	    			this.waitingFor=WAITING_FOR_NEXT;
	    		}
	    		// Set in both branches so the worker keeps filling the right side.
	    		isGoForward=true;
	    		myImageView.isGoForward=true;
	    	}
    	}
    }
    
    private void showPrevImage(){
    	if(currentFiles!=null){
	    	// Page 1 has no previous page, so nothing happens.
	    	if(currentFiles.page==1){//这次的page=1,则没有上一页
	    		
	    	}else{
	    		if(arrLeftFiles.size()>0){
		    		// Shifts the window backward: with left [4], current 5, right [6,7] and a
		    		// read-ahead size of 2 the result is left [], current 4, right [5,6], the
		    		// farthest right page being dropped.
		    		synchronized(this){arrRightFiles.add(0,currentFiles);if(arrRightFiles.size()>Config.readAheadPageSize){arrRightFiles.remove(arrRightFiles.size()-1);}
		    		currentFiles = arrLeftFiles.get(arrLeftFiles.size()-1);arrLeftFiles.remove(arrLeftFiles.size()-1);}//用上一个替换当前.并从当前arr里删除
		    		setMyImageView(currentFiles);
	    		}else{
	    			// No previous page loaded yet: wait for it the same way showNextImage waits.
	    			loadLoading(Activity_Preview.this, R.id.ll_WaitPic, "", Config.Preview_BackgroundColor);
	    			ll_Pic.setVisibility(LinearLayout.GONE);
	    			this.waitingFor=WAITING_FOR_PREV;
	    		}
	    		isGoForward=false;
	    		myImageView.isGoForward=false;

	    	}
    	}
    }
    
    private void setMyImageView(Files cf){
    	// Nothing is drawn for a missing page or after the worker has stopped.
    	if(cf==null){return;}
    	if(!isRun){return;}
		ll_WaitPic.setVisibility(LinearLayout.GONE);
		// Removing all views and adding myImageView makes it the only child of ll_Pic and replaces
		// the loading view.
		ll_Pic.removeAllViews();
		ll_Pic.setVisibility(LinearLayout.VISIBLE);
		ll_Pic.addView(myImageView);
		
		myImageView.isGoForward = isGoForward;
		myImageView.readDirection = json_VolumeConfig.readDirection;

		if(cf.bitmap!=null)
		{
			// A page whose decode failed has a null bitmap and gets an error message instead.
			myImageView.setImageBitmap(cf.bitmap);
		}else{
			loadMessage(Activity_Preview.this, R.id.ll_Pic, "读取图片错误", Config.Preview_BackgroundColor);
		}

    	
		tv_VolumeTitle.setText(json_VolumeConfig.volumeTitle);
		
    	// The volume title is announced when its first page is shown.
    	if(cf.page==1){Toast.makeText(Activity_Preview.this, json_VolumeConfig.volumeTitle, Toast.LENGTH_SHORT).show();}
    	
    	if(arrLeftFiles.size()>0 || arrRightFiles.size()>0)
    	{
    		mpv_ReadAheadLeft.setTotalPage(arrLeftFiles.size());
    		mpv_ReadAheadRight.setTotalPage(arrRightFiles.size());
    	}
		
		// Uses currentFiles rather than cf; every caller passes currentFiles, so both name the
		// same page.
		updateShowPage(currentFiles.page, json_VolumeConfig.totalPage);
		
        // History and the page count are updated on every page shown, including redraws after zoom
        // or rotation.
        updateHistory();
        
        clickcount +=1;
    }
    
    /** 
     * 按键事件：Menu：菜单。back:退出。
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	boolean isRet=true;
        switch(keyCode)  
        {  
        //屏幕菜单按键  
        case KeyEvent.KEYCODE_MENU:   
            // Menu toggles between the full menus and the small info bar.
            if(Config.PreviewMenuStatus==Config.MENU_BIG){
                this.setMenuStatus(Config.MENU_SMALL);
            }else
            if(Config.PreviewMenuStatus==Config.MENU_SMALL){
            	this.setMenuStatus(Config.MENU_BIG);
            }
            break;
        case KeyEvent.KEYCODE_BACK:  
            // Back first closes an open brightness or orientation panel and only leaves the reader
            // when neither is open.
            if(ll_Brightness_Close.getVisibility()==LinearLayout.VISIBLE){
            	ll_Brightness_Close.setVisibility(LinearLayout.GONE);
            }else if(ll_Orientation_Close.getVisibility()==LinearLayout.VISIBLE){
            	ll_Orientation_Close.setVisibility(LinearLayout.GONE);
            }else{
        		finish();
            }
        break;  
        default:isRet=super.onKeyDown(keyCode, event);break;
        }  
        return isRet;  
    }
    
    /** 
     * 1: 显示顶部菜单和底部菜单; 2: 只显示顶部信息栏
     */
    private void setMenuStatus(int menuStatus){
    	// Any value other than MENU_BIG or MENU_SMALL leaves the menus unchanged.
    	if(menuStatus == Config.MENU_BIG){
    		Config.PreviewMenuStatus=Config.MENU_BIG;
	        ll_TopMenu.setVisibility(LinearLayout.VISIBLE);
	        rl_FooterMenu.setVisibility(LinearLayout.VISIBLE);
	        ll_TopInfo.setVisibility(LinearLayout.GONE);
    	}else if(menuStatus == Config.MENU_SMALL){
    		Config.PreviewMenuStatus=Config.MENU_SMALL;
	        ll_TopMenu.setVisibility(LinearLayout.GONE);
	        rl_FooterMenu.setVisibility(LinearLayout.GONE);
	        ll_TopInfo.setVisibility(LinearLayout.VISIBLE);
    	}
    }
    
    private void clickLeft()
    {
    	if(this.isGoForward){
    		isPlayForward = false;
    	}else{
    		isPlayForward = true;
    	}
    	// Tapping left while waiting for the next page cancels the wait and shows the current page
    	// again.
    	if(waitingFor==WAITING_FOR_NEXT){
    		waitingFor=WAITING_FOR_NOTHING;
    		setMyImageView(currentFiles);
    	}
    	else{
    		// Otherwise moves one page back.
    		showImage(PAGE_PREV);
    	}
    }
    
    private void clickCenter()
    {
    	// A center tap toggles the menus the same way the Menu key does.
    	if(Config.PreviewMenuStatus==Config.MENU_BIG){
    		this.setMenuStatus(Config.MENU_SMALL);
        }else
        if(Config.PreviewMenuStatus==Config.MENU_SMALL){
        	this.setMenuStatus(Config.MENU_BIG);
        }
    }
    
    private void clickRight()
    {
    	if(this.isGoForward){
    		isPlayForward = true;
    	}else{
    		isPlayForward = false;
    	}
    	// Tapping right while waiting for the previous page cancels that wait instead of moving
    	// forward.
    	if(waitingFor==WAITING_FOR_PREV){
    		waitingFor=WAITING_FOR_NOTHING;
    		setMyImageView(currentFiles);
    	}else{
    		showImage(PAGE_NEXT);
    	}
    }
    
    private void slideLeft()
    {
    	this.clickRight();
    }
    
    private void slideRight()
    {
    	this.clickLeft();
    }
    /** 
     * 屏幕方向改变事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// 得到当前屏幕的宽度和高度
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// The new screen size is kept in Config, which later requests for a volume config send to
		// the server.
		Config.screenWidth = dm.widthPixels;
		Config.screenHeight = dm.heightPixels;
		try{
			// Redraws the current page for the new size; errors while redrawing are ignored.
			setMyImageView(currentFiles); 
		}
		catch(Exception ex)
		{
			
		}
    }
    
    /** 
     * 触控事件
     */
    View.OnTouchListener menuTouchListener=new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;//在菜单所在的位置，事件不传递给下层
		}
    };
    
    View.OnTouchListener onTouchListener=new View.OnTouchListener()
    {
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
        	 // myImageView decides the tap area itself; the event is always consumed.
        	 myImageView.onTouchEvent(event);
        	 return true;
        }  
    } ;

    @Override
    public void getServerData(String cmd,int containerId,Object extData){
    	// Bookmarks on the server need a logged-in user; the request carries the comic, volume and
    	// current page.
    	if(cmd=="markadd"){
    		if(Config.user==null){Toast.makeText(this.getApplication(), "您的操作需要登录.", Toast.LENGTH_SHORT).show();}
			else{
				String url ="http://api.reader-service.example/android30.aspx?cmd="+cmd+"&comicid="+comicId+"&volumeid="+volumeId+"&page="+currentFiles.page;
				new ActivityGroup_Base.GetStringByHttpTask(this,cmd, containerId, "添加到书签...",null).execute(url);
			}
    	}else if(cmd=="updatecomicclick"){
			// Reports how many pages were shown and whether reading was local or online, then
			// resets the count so pages are not counted twice.
			String url ="http://api.reader-service.example/android30.aspx?cmd="+cmd+"&comicid="+comicId+"&clickcount="+clickcount+"&touchType="+
					(isLocal?"local":"online");
			new ActivityGroup_Base.GetStringByHttpTask(this,cmd, containerId, null, null).execute(url);
			clickcount=0;
    	}
    }

    @Override
    public void resultStringByHttpTask(String cmd,int containerId,String result,Object extData){

    	try{
    		// Reads the status field of the bookmark reply; a reply that is not valid JSON is
    		// ignored.
    		if(cmd=="markadd"){
    			JSONObject jsonObj = new JSONObject(result);
    			Json_Common common=new Json_Common(jsonObj);
    			common.status.booleanValue();
    		}
    	}
    	catch(JSONException ex){}
    }
    
    /** 下载图片 */
    class DownFilesThread implements Runnable {
    	/**
    	 * Each pass does one job in priority order: load the config, load the current page, then
    	 * fetch one read-ahead page in the current direction; it pauses 100 ms between passes and
    	 * 200 ms more after an exception.
    	 */
    	@Override
    	public void run() {
    		while(isRun){
        		try{
        			if(json_VolumeConfig==null){
    					json_VolumeConfig = this.getJson_VolumeConfig();
    					// A failed load sends its own failure message and stops the loop inside
    					// getJson_VolumeConfig, so only success is reported here.
    					if(json_VolumeConfig!=null)downImageViewHandler.sendMessage(downImageViewHandler.obtainMessage(MESSAGE_DOWNVOLUMECONFIG));
        			}else
					// 1.判断 现在显示的文件是否为空
        			if (currentFiles == null)
					{
						// Downloads outside the lock, then keeps the result only if page still
						// matches: if page 3 was loading and the user jumped to 10, page 3 is
						// discarded.
						Files files = downFiles(page);
						synchronized(Activity_Preview.this){
						if(files!=null && files.page==page){ // 跳页后丢弃旧页
							currentFiles = files;
							downImageViewHandler
									.sendMessage(downImageViewHandler
											.obtainMessage(MESSAGE_CURRENT_DOWN_OVER));
						}}
					} else
				
					// 2.1表示现在执行的动作还向后进行
					if (isGoForward == true) {
						// 向右数的红色圈是当前页，右边是绿色预读。所以如果绿色大于xx个的时候再让其增长。所以这样刚好就能看到绿色预读xx个红色圈 了
						if (arrRightFiles.size() < Config.readAheadPageSize)
						{
							synchronized(Activity_Preview.this){
							// The next page to fetch follows the last read-ahead page, or the
							// current page if none; at the volume's last page nothing is fetched.
							if (arrRightFiles.size() > 0)
							{
								if (arrRightFiles.get(arrRightFiles.size() - 1).page >= json_VolumeConfig.totalPage)
								{
									continue;
								} else
								{
									page = arrRightFiles.get(
											arrRightFiles.size() - 1).page + 1;
								}
							} else
							{
								if (currentFiles.page >= json_VolumeConfig.totalPage)
								{
									continue;
								} else
								{
									page = currentFiles.page + 1;
								}
							}}

							// A pending clear skips this fetch once and is reset here.
							if(!isClearing){// 3.如果没有在清空数组的中途,那么就往 右边增加一个新的)//0：红色圈是当前页 右边的绿色预读点是即将下载的
								Files files = this.downFiles(page);
								synchronized(Activity_Preview.this){
								// isClearing is checked again under the lock because a jump may
								// have cleared the lists during the download.
								if(files!=null && !isClearing){ // 下载中途清空了数组则丢弃
									// 加入这个files到 ArrRightFiles
									arrRightFiles.add(files);
									downImageViewHandler
											.sendMessage(downImageViewHandler
													.obtainMessage(MESSAGE_NEXT_DOWN_OVER));
								}}
							}else{isClearing=false;}
						}

					} else
				
					// 2.2表示现在执行的动作还向前进行
					if (arrLeftFiles.size() < 1)
					{
						synchronized(Activity_Preview.this){
						// Backward reading keeps one page on the left: the page before the first
						// left entry, or before the current page, and nothing below page 1.
						if (arrLeftFiles.size() > 0)
						{
							if (arrLeftFiles.get(0).page <= 1)
							{
								continue;
							} else
							{
								page = arrLeftFiles.get(0).page - 1;
							}
						} else
						{
							if (currentFiles.page <= 1)
							{
								continue;
							} else
							{
								page = currentFiles.page - 1;
							}
						}}
	
						if(!isClearing){
							Files files = this.downFiles(page);
							synchronized(Activity_Preview.this){
							if(files!=null && !isClearing){
								// Inserted at the front so arrLeftFiles stays in ascending page
								// order.
								arrLeftFiles.add(0, files);
								downImageViewHandler
									.sendMessage(downImageViewHandler
											.obtainMessage(MESSAGE_PREV_DOWN_OVER));
							}}
						}else{isClearing=false;}
					}
        		}catch(Exception ex){
        			try {
        				Thread.sleep(200);
        			} catch (InterruptedException e) {
        			}
        		}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
    		}
        }
    	public Json_VolumeConfig getJson_VolumeConfig(){
    		try{
    			String result;
    			// Online configs are cached per volume as a JSON file; a non-empty cached file is
    			// reused, otherwise the server is asked with the screen size and its answer saved.
    			if(!isLocal){
					String cacheDirJsonFilePath = Config.cachePicPath + "/" + volumeId+".json";
					File file = new File(cacheDirJsonFilePath);
					if(file.exists()&&(file.length()>0)) {
						result = FileHelper.readText(cacheDirJsonFilePath);
					}else{
						//服务器端取得图片列表。
						String url =
						"http://api.reader-service.example/android30.aspx?cmd=volumeconfig&comicid="+comicId+"&volumeid="+volumeId+"&screenwidth="+Config.screenWidth+"&screenheight="+Config.screenHeight;
						result = NetWork.getServerString(Activity_Preview.this, url);
						if(result!=null)FileHelper.saveText(file,result);
					}
					JSONObject jsonObj = new JSONObject(result);
					return new Json_VolumeConfig(jsonObj);
				}else{
					LocalVolume lv = dalLV.getModel(volumeId);
					// A local config is read only for a volume whose download has finished; any
					// other state falls through to the failure path.
					if(lv!=null&&lv.downStatus==Service_DownloadComic.STATUS_OVER){
						String filePath=Activity_Preview.getDownPath(localComic.isSaveInSDCard)+"/"+comicId+"/"+volumeId+"/"+volumeId+".json";
	        			result = FileHelper.readText(filePath);
	        			JSONObject jsonObj = new JSONObject(result);
						return new Json_VolumeConfig(jsonObj);
					}
				}
    		}catch(Exception ex){}
			// Every failure, including parse errors and unfinished local volumes, notifies the
			// handler and stops the worker.
			downImageViewHandler.sendMessage(downImageViewHandler.obtainMessage(MESSAGE_DOWNVOLUMECONFIG_FAIL));
			isRun=false;
    		return null;
    	}
    	public Files downFiles(int page) throws Exception{
        	// A Files with a null bitmap is returned when decoding fails, and setMyImageView then
        	// shows an error for that page.
        	Files files = new Files(page,null);
    		Bitmap bitmap=null;
    		if(isLocal){
    			// Pages are numbered from 1, so page n uses files[n-1].
    			String filePath=Activity_Preview.getDownPath(localComic.isSaveInSDCard)+"/"+comicId+"/"+volumeId+"/"+json_VolumeConfig.files[page-1];
    			bitmap = BitmapFactory.decodeFile(filePath);
    			if(bitmap != null){files.bitmap = bitmap;}
    		}else{
    			String picUrl = json_VolumeConfig.domain + json_VolumeConfig.files[page-1] + "?touchType=online";
    			// The URL already contains "?" after touchType is appended, so the time is added
    			// with "&".
    			if(picUrl.contains("?")){picUrl+="&lastlinktime="+Config.lastLinkTime;}
    			else{picUrl+="?lastlinktime="+Config.lastLinkTime;}
    			long timestamp= System.currentTimeMillis();
    			InputStream is;
    			try{
    				is = NetWork.downFile(Activity_Preview.this, picUrl);
    				bitmap = BitmapFactory.decodeStream(is);
    			}
    			catch(Exception ex){
    				// 失败时重试一次
    				try{
	    				is = NetWork.downFile(Activity_Preview.this, picUrl);
	    				bitmap = BitmapFactory.decodeStream(is);
    				}
    				catch(Exception ex1){}
    			}
    			// Time spent on this page, including any retry, is stored and sent with the next
    			// page request.
    			Config.lastLinkTime=System.currentTimeMillis()-timestamp;
    			if(bitmap != null){files.bitmap = bitmap;}
    		}
    		return files;
    	}
    }
}
