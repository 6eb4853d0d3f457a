/*
 * Holds the app's shared state as static fields: server command names, dialog type codes, page
 * sizes, reading preferences, saved login fields, screen size, storage paths and the open
 * databases. When the process starts, onCreate fills these through initAppData from the default
 * preferences and the Shared store, then registers a receiver that keeps isHaveSDCard current.
 * Other code reads and writes the static fields directly, so most values hold their real settings
 * only after initAppData has run. onConfigurationChanged refreshes the screen size whenever the
 * configuration changes.
 */
package cn.quaberel.comic.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.dal.DALBag;
import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.dal.DALMark;
import cn.quaberel.comic.dal.DALUpdate;
import cn.quaberel.comic.dal.DBHelper;
import cn.quaberel.comic.jsonmodel.Json_ClientStart;
import cn.quaberel.comic.model.User;

import java.io.File;

public class Config extends Application {

	public static final String APP_NAME = "百秀漫画";
	public static final String SERVER_URL = "http://comic.api.comicsite.example/android30.aspx";
	public static final String SERVER_URL_FOR_CMCC = "http://comic.api.comicsite1.example/android30.aspx";

	public static final String SERVER_CMD_CLIENTSTART = "clientstart";
	public static final String SERVER_CMD_USERLOGIN = "userlogin";
	public static final String SERVER_CMD_USERLOGINBYQQ = "userloginbyqq";
	public static final String SERVER_CMD_USERLOGINBYWEIBO = "userloginbyweibo";
	public static final String SERVER_CMD_USERREG = "userreg";
	public static final String SERVER_CMD_USERINFO = "userinfo";
	public static final String SERVER_CMD_USERUPDATEPASS = "userupdatepass";
	public static final String SERVER_CMD_USERUPDATEINFO = "userupdateinfo";
	public static final String SERVER_CMD_MAINCLASS = "main_class";
	public static final String SERVER_CMD_COMICLIST = "comiclist";
	public static final String SERVER_CMD_COMICINFO = "comicinfo";
	public static final String SERVER_CMD_VOLUMELIST = "volumelist";
	public static final String SERVER_CMD_VOLUMECONFIG = "volumeconfig";
	public static final String SERVER_CMD_MARKLIST = "marklist";
	public static final String SERVER_CMD_MARKADD = "markadd";
	public static final String SERVER_CMD_MARKDEL = "markdel";
	public static final String SERVER_CMD_COMMENTLIST = "commentlist";
	public static final String SERVER_CMD_COMMENTADD = "commentadd";

	public static final String SERVER_CMD_FEEDBACKADD = "feedbackadd";
	public static final String SERVER_CMD_HOTKEYWORD = "hotkeyword";
	public static final String SERVER_CMD_MAINRECOMMEND = "androidmainrecommend";

	public static final String SERVER_CMD_BAGADD = "bagadd";
	public static final String SERVER_CMD_BAGDEL = "bagdel";
	public static final String SERVER_CMD_BAGLIST = "baglist";

	public static final String SERVER_CMD_UPDATECOMICCLICK = "updatecomicclick";
	public static final String SERVER_CMD_MAINSEARCH = "main_search";

	public static final String SERVER_CMD_MAINTOP = "main_top";

	public static final String SERVER_CMD_PREVIEW = "preview";

	public static Json_ClientStart clientStart;
	public static User user;
	public static int comicListOrderByPosition;
	// 上一次缓存的图片缩小比例
	public static float lastScale = 0.0f;
	// 当前联网UserAgent
	public static String ua;

	// 渠道Id
	public static String UMENG_CHANNEL;


	/* 消息框类型------------------- Begin */

    public static final int DIALOGTYPE_EXITAPP = 1;

    public static final int DIALOGTYPE_NETRETRY = 2;

    public static final int DIALOGTYPE_NETERROR = 3;

    public static final int DIALOGTYPE_OPTIONSMENU = 4;
    
    public static final int DIALOGTYPE_UPDATE = 5;
    
    public static final int DIALOGTYPE_DOWNUPDATE = 6;

    public static final int DIALOGTYPE_PROGRESS = 7;
    
	/* 消息框类型------------------- End */
    
    public static String loginName;
    /**
     * Loaded in initAppData from Shared (null when nothing is saved), and may be replaced once by
     * the login name and password migrated from the old database.
     */
    public static String passWord;
    public static String qqOpenId;
	public static String weiBoUserId;

    public static String sessionId;

    public static boolean isShowUpdate = false;

    public static boolean isInitAppData = false;

    public static boolean isInitServerData = false;

    public static boolean isInitServerDataing = false;

    public static int screenWidth;
    public static int screenHeight;

    public static int sdkVersion = 0;

    public static boolean isOffline = false;

    public static int Preview_BackgroundColor = R.color.white;
    
    public static SQLiteDatabase db;
    public static SQLiteDatabase oldDB;
    
    /**
     * Set to true by the one-time migration in initAppData and saved as isupdateover, so the old
     * database is read only on the first start.
     */
    public static boolean isUpdateOver = false;
    
    public static long lastLinkTime = 0;
	
    /**
     * These defaults also act as the fallback values in initAppData, which replaces them with any
     * saved preference.
     */
    public static int comicListPageSize = 15; 
    public static int volumeListPageSize = 30;  
    public static int volumeListOrderBy = 0; // 卷列表顺序 0升序 1降序
    public static int markListOrderBy = 0; // 漫画收藏列表排行标准 0更新时间 1阅读时间
    public static int readAheadPageSize = 5;
    public static int markPageSize = 15; 

    public final static int MENU_BIG = 1;
	public final static int MENU_SMALL = 2;
	
	public static int screenBrightness = 5; // 屏幕亮度 5为系统调节
	public static int screenOrientation = 0; //屏幕旋转 0自动 1横屏 2竖屏

	public static int picZoom = 0;

	public static boolean isShowNetWorkTips = true;
	public static boolean isWiFiDown = true;
	
	
	public static String iMEI;
    public static String currentNetWorkType;
    
    public static boolean isHaveSDCard = false;
    public static String saveMedia = "sdcard";
    public static String cachePicPath = "";
    /**
     * Computed when the class loads and computed again in initAppData.
     */
    public static String sdCardDownPath = Environment.getExternalStorageDirectory().toString()+ "/QuabeRelComic/Down";
    public static String mobileDownPath = "";
    
    /**
     * Holds one of MENU_BIG or MENU_SMALL.
     */
    public static int PreviewMenuStatus = Config.MENU_BIG;
    // 当前是否自动登录
    public static boolean isAutoLogin = true;

    /**
     * Registered in checkSDCard and kept in this field.
     */
    BroadcastReceiver sdCardReceiver;

	@Override
	public void onCreate() {

		// initAppData runs first, so isHaveSDCard already has a value before the receiver begins
		// updating it.
		initAppData();

        checkSDCard();

		super.onCreate();
	}

    // 监听SD卡挂载/卸载，更新isHaveSDCard
    private void checkSDCard(){

        sdCardReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the current storage state instead of the intent action, so a mount and an
                // unmount event are handled by the same check.
                isHaveSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            }
        };

        IntentFilter sdCardFilter = new IntentFilter();
        sdCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file-scheme data URI, and without a matching data scheme the
        // filter would not receive them.
        sdCardFilter.addDataScheme("file");
        registerReceiver(sdCardReceiver, sdCardFilter);

    }

	@Override
	public void onTerminate() {

		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Width and height are read again because a rotation swaps them, for example 480x800
		// becoming 800x480.
		DisplayMetrics dm = getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		super.onConfigurationChanged(newConfig);
	}
    
	
    /**
     * Screen size, preferences, device id, SDK level, channel, paths and databases are loaded in
     * that order; the old-database migration must come last because it needs both oldDB and the
     * Shared store.
     */
    public void initAppData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		SharedPreferences config= PreferenceManager.getDefaultSharedPreferences(this);
		// List preferences are stored as strings, so each one is parsed to an int; a missing key
		// falls back to the current field value, so comicListPageSize stays 15. A stored value
		// that is not a number makes parseInt throw.
		comicListPageSize = Integer.parseInt(config.getString("lp_comiclistpagesize", String.valueOf(comicListPageSize)));
		volumeListPageSize = Integer.parseInt(config.getString("lp_volumelistpagesize", String.valueOf(volumeListPageSize)) );
		readAheadPageSize = Integer.parseInt(config.getString("lp_readaheadpagesize",String.valueOf(readAheadPageSize)));
		saveMedia = config.getString("lp_savemedia", saveMedia);
 
		isWiFiDown = config.getBoolean("cb_iswifidown", isWiFiDown);
		isShowNetWorkTips = config.getBoolean("cb_isshownetworktips", isShowNetWorkTips );
 
		// Each value read here falls back to the field's current default when its key is absent.
		Shared share = new Shared(this);
		isAutoLogin =  share.getBoolean("isautologin", isAutoLogin);
		loginName = share.getString("loginname", null);
		passWord = share.getString("password", null);
		qqOpenId = share.getString("qqopenid", null);
		weiBoUserId = share.getString("weibouserid", null);
		screenBrightness = share.getInt("screenbrightness", Config.screenBrightness);
		screenOrientation=  share.getInt("screenorientation", Config.screenOrientation );
		picZoom = share.getInt("piczoom", Config.picZoom );
		Preview_BackgroundColor = share.getInt("preview_backgroundcolor",Config.Preview_BackgroundColor );
		isUpdateOver= share.getBoolean("isupdateover",Config.isUpdateOver );
		volumeListOrderBy= share.getInt("volumelistorderby",Config.volumeListOrderBy );
		markListOrderBy= share.getInt("marklistorderby",Config.markListOrderBy );
		
		
		//IMEI号:
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		iMEI = telephonyManager.getDeviceId();
		
		ua = ""; 
		// Build.VERSION.SDK is a string, so for example "8" becomes 8.
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		try {
			// Reads the UMENG_CHANNEL entry from the manifest meta-data; if the package lookup
			// fails, the exception is ignored and the field keeps its previous value.
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			UMENG_CHANNEL = bundle.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		sdCardDownPath = Environment.getExternalStorageDirectory().toString()+ "/QuabeRelComic/Down";
		cachePicPath = this.getCacheDir().toString();
		// getDir creates the private directory if needed and returns it; the folder on disk is
		// named with an "app_" prefix.
		mobileDownPath =  this.getDir("Down",MODE_PRIVATE).toString();
		
		File file = new File(sdCardDownPath);
		// mkdirs creates any missing parent folders as well, and its result is ignored when the
		// folder already exists.
		file.mkdirs();
		File file2 = new File(mobileDownPath);
		file2.mkdirs();
		
        isHaveSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // This only warns the user; saveMedia is not changed here.
        if(saveMedia.equals("sdcard") && isHaveSDCard == false){
        	Toast.makeText(this, "未检测到SD卡 ，请进入设置更改[下载保存路径]为 [手机存储]，否则下载功能将不可用。", Toast.LENGTH_LONG).show();
        }
		
		// LocalComic.db is the current store, which is passed to each DAL constructor; comicDB1 is
		// opened only so the login can be migrated from it.
		db = new DBHelper(this, null, "LocalComic.db").getWritableDatabase();
		oldDB =  new DBHelper(this, null, "comicDB1").getWritableDatabase();
		// The constructed DAL objects are not stored.
		new DALLocalComic(this,this.db);
		new DALLocalVolume(this,this.db);
		new DALHistory(this,this.db); 
		new DALBag(this,this.db);
		new DALMark(this,this.db); 	
			
		// 从旧数据库迁移登录信息（只执行一次）
		if(isUpdateOver == false){
			DALUpdate dalUpdate= new DALUpdate(this, oldDB);
			// A null result means there is nothing to migrate; otherwise index 0 holds the login
			// name and index 1 the password, and both are copied into Config and saved in Shared.
			String[] models = dalUpdate.getModel(); 
			if(models != null){
				Config.loginName = models[0];
				Config.passWord = models[1];
				share.Save("loginname",Config.loginName);
				share.Save("password", Config.passWord );
			}
			
			// The flag is saved even when models is null, so the old database is checked only
			// once.
			isUpdateOver = true;
			share.Save("isupdateover", isUpdateOver);
		} 		 

	}

}
