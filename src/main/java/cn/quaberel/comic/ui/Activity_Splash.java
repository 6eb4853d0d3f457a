/*
 * Starts the app by checking the server. SplashTask fetches the clientstart response, the parsed
 * result and its user are stored in Config, and Activity_TabMain is opened. A null or unparseable
 * response opens the retry dialog, which offers retry, offline mode or exit. The offline button
 * skips the wait entirely. Online and offline paths both set Config.isInitServerData to true and
 * isInitServerDataing to false before finishing.
 */
package cn.quaberel.comic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.jsonmodel.Json_ClientStart;
import cn.quaberel.comic.net.NetWork;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.ExitApplication;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Splash extends Activity {

	private SplashTask splashTask;
	
	private TextView tv_LoadingMessage;
	
	
	protected boolean isHaveNetWork=false;
	protected boolean isVerifyJson =false;
	
	/**
	 * Set from the "isreboot" extra. When true, this screen refreshes Config and finishes without
	 * launching Activity_TabMain.
	 */
	private boolean isReBoot=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		MobclickAgent.onError(this);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			isReBoot= bundle.getBoolean("isreboot", false);
		}
		
		init();
		
		//loading start
		splashTask =new SplashTask();
		// The first request carries the channel value as a query parameter.
		splashTask.execute("http://api.comicapp.example/android30.aspx?cmd=clientstart&umeng_channel="+Config.UMENG_CHANNEL);
	}


	
	private void init() {
		tv_LoadingMessage=(TextView)this.findViewById(R.id.tv_LoadingMessage);
		tv_LoadingMessage.setText("连接服务器...");
		
		
		Button btn_Offline=(Button)this.findViewById(R.id.btn_Offline);
		btn_Offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Takes the same path as the dialog's offline option, without waiting for the
				// request.
				Config.isOffline=true;
				
				Config.isInitServerData=true;
				Config.isInitServerDataing=false;
				if(isReBoot==false){
					startActivity(new Intent(Activity_Splash.this, Activity_TabMain.class));
				}
				Activity_Splash.this.finish();
			}
		});
	}
	

	class SplashTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return NetWork.getServerString(Activity_Splash.this, params[0]);//每次测试网络
		}
		
		
		@Override
		protected void onPreExecute() {
			
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}


		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result is treated as having no network.
				if (result == null) {
					showDialog(Config.DIALOGTYPE_NETRETRY);
				} else {
					Config.isOffline = false;
					// If the constructor throws, the flags below are never set and the retry
					// dialog opens instead.
					Config.clientStart = new Json_ClientStart(new JSONObject(result));
					Config.user = Config.clientStart.user;
				
					Config.isInitServerData = true;
					Config.isInitServerDataing = false;
					// On a reboot, Config has just been refreshed and the screen only finishes.
					if (isReBoot == false) {
						startActivity(new Intent(Activity_Splash.this,Activity_TabMain.class));
					}
					Activity_Splash.this.finish();
				}
			} catch (JSONException e) {
				showDialog(Config.DIALOGTYPE_NETRETRY);
			}
		}
	}

	/**
	 * Dialogs shown through showDialog are built once per id and then reused, so the buttons below
	 * serve every retry.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		Dialog d;
		switch (id)
	    {
	    // The retry dialog is the only one built here; any other id goes to the default handler.
	    case Config.DIALOGTYPE_NETRETRY:
	        builder.setTitle("提示");
	        builder.setMessage("未检测到网络，请开启Wifi或3G网络。");
	        builder.setCancelable(true);
	        builder.setPositiveButton("重试", new DialogInterface.OnClickListener (){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();					
					// Any unfinished task is cancelled, and a fresh SplashTask is created because
					// an AsyncTask instance can run only once.
					if(splashTask!=null && splashTask.getStatus()!=AsyncTask.Status.FINISHED){
						splashTask.cancel(true);
					}
					
					splashTask =new SplashTask();
					splashTask.execute("http://api.comicapp.example/android30.aspx?cmd=clientstart");	
				}
			});
	        
	        builder.setNeutralButton("离线模式", new DialogInterface.OnClickListener (){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if(splashTask!=null && splashTask.getStatus()!=AsyncTask.Status.FINISHED){
						splashTask.cancel(true);
					}
					
					Config.isOffline=true;
					
					Config.isInitServerData=true;
					Config.isInitServerDataing=false;
					if(isReBoot==false){
						startActivity(new Intent(Activity_Splash.this, Activity_TabMain.class));
					}
					Activity_Splash.this.finish();
				}
			});
	        
	        builder.setNegativeButton("退出", new DialogInterface.OnClickListener () {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.cancel();
	                if(splashTask!=null && splashTask.getStatus()!=AsyncTask.Status.FINISHED){
						splashTask.cancel(true);
					}
	                
	                // Exit cancels the running request first, so no result arrives after the app
	                // starts shutting down.
	                ExitApplication.getInstance().exit();
	            }
	          });
	  
	        d = builder.create();
	        break;
	        
	    default:
	        d = super.onCreateDialog(id);
	        break;
	    }

		return d;
	}


	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		 // Returning false keeps the options menu from opening on this screen.
		 return false;// 禁用menu菜单
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back cancels any unfinished request and exits the app, then the key still goes to
			// the default handling.
			if(splashTask!=null && splashTask.getStatus()!=AsyncTask.Status.FINISHED){
				splashTask.cancel(true);
			}		
			
			ExitApplication.getInstance().exit();
			
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
