/*
 * Base activity group for the app's screens. On creation it registers with the app-wide exit
 * tracker, starts analytics and push, and opens the splash screen once if server data is not yet
 * loaded. Back always opens an exit confirmation. Static helpers swap placeholder layouts
 * (loading, message, login, failure) into a LinearLayout found by id, or fill the whole window for
 * CONTAINER_FILL. GetStringByHttpTask fetches a URL off the UI thread and shows progress according
 * to layerId. On a JSON reply it hands the raw string to resultStringByHttpTask on its context,
 * which must therefore be an ActivityGroup_Base.
 */
package cn.quaberel.comic.core;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.net.NetWork;
import cn.quaberel.comic.ui.Activity_Splash;
import cn.quaberel.comic.ui.Activity_UserLogin;
import cn.quaberel.comic.ui.Activity_UserReg;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.ExitApplication;
import cn.quaberel.comic.util.Service_DownloadComic;

import com.PushService.android.PushService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGroup_Base extends ActivityGroup {

	// 特殊容器ID
	public static final int CONTAINER_FILL = -1;
	/**
	 * These negative values serve as layerId markers that select a display mode instead of a
	 * container. CONTAINER_FILL replaces the whole content view, CONTAINER_PROGRESSDIALOG shows a
	 * modal progress dialog, and CONTAINER_NOTHING shows no loading or failure UI at all. Any
	 * other layerId is treated as the id of a LinearLayout.
	 */
	public static final int CONTAINER_PROGRESSDIALOG = -2;
	public static final int CONTAINER_NOTHING = -3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so it takes effect before any window content
		// is built.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		// Pairs with removeActivity in onDestroy, so the tracker's exit and finishAll reach every
		// live group.
		ExitApplication.getInstance().addActivity(this);
		MobclickAgent.onError(this);// 友盟统计
		// 推送服务
		PushService.onStart(this);
		// Both flags are static in Config. Setting isInitServerDataing before starting the splash
		// screen stops another group created in the meantime from launching it a second time. The
		// splash screen receives isreboot=true as an extra.
		if (!Config.isInitServerData && !Config.isInitServerDataing) {
			Config.isInitServerDataing = true;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isreboot", true);
			startActivity(new Intent(this, Activity_Splash.class)
					.putExtras(bundle));
		}
	}

	@Override
	protected void onResume() {
		// Analytics resume and pause are paired across onResume and onPause.
		MobclickAgent.onResume(this);// 友盟统计
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);// 友盟统计
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back is always consumed here and opens the exit dialog, so the group never
			// finishes itself on Back.
			result = true;
			// 退出对话框
			showDialog(Config.DIALOGTYPE_EXITAPP);
			break;
		}
		default: {
			result = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return result;
	}

	/**
	 * Returning true keeps the options menu enabled even though nothing is added here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false lets the selection continue to default handling.
		return false;
	}

	/**
	 * The framework caches the dialog per id after the first showDialog call, so each builder runs
	 * at most once per activity instance.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		// An id without a case here goes to the framework, which returns null.
		case Config.DIALOGTYPE_EXITAPP: {
			result = createExitDialog();
			break;
		}
		case Config.DIALOGTYPE_NETRETRY: {
			result = createNetRetry();
			break;
		}
		case Config.DIALOGTYPE_NETERROR: {
			result = createNetError();
			break;
		}
		case Config.DIALOGTYPE_PROGRESS: {
			result = createProgressDialog();
			break;
		}
		default: {
			result = super.onCreateDialog(id);
			break;
		}
		}
		return result;
	}

	/*
	 * 进度条（当前内容与退出对话框相同）
	 */
	protected Dialog createProgressDialog() {
		// Only the positive button calls exit(). The negative button, Back or a tap outside just
		// cancels and leaves the app running.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定退出百秀漫画？");
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						exit();
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	/*
	 * 退出
	 */
	protected Dialog createExitDialog() {
		// Because the dialog is cancelable, Back on the dialog itself dismisses it without
		// exiting. Only the positive button reaches exit().
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定退出百秀漫画？");
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						exit();
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	/*
	 * 网络错误
	 */
	protected Dialog createNetError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setIcon(R.drawable.icon);
		builder.setMessage("出现错误，是否重试？");
		builder.setCancelable(true);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		return builder.create();
	}

	/*
	 * 重试
	 */
	protected Dialog createNetRetry() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setIcon(R.drawable.icon);
		builder.setMessage("未检测到网络连接...");
		builder.setCancelable(true);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Retry calls getServerData with an empty command and CONTAINER_FILL. The
						// base getServerData is empty, so a retry only takes effect in subclasses
						// that override it.
						getServerData("", CONTAINER_FILL, null);
					}
				});
		builder.setNeutralButton("离线阅读",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// This sets the static offline flag. Each later GetStringByHttpTask checks
						// it in onPreExecute and offers to leave offline mode before continuing
						// the request.
						Config.isOffline = true;
					}
				});
		builder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						exit();
					}
				});
		return builder.create();
	}

	/*
	 * 退出百秀漫画
	 */
	protected void exit() {
		// 停止下载服务
		getApplicationContext().stopService(
				new Intent(getApplicationContext(),
						Service_DownloadComic.class));
		// 退出所有界面
		ExitApplication.getInstance().exit();
	}

	/*#################自定义方法################*/
	/*
	 * 加载页面
	 * @param context
	 * @param resource
	 */
	public static void loadView(Context context, int resource) {
		// Inflating with a null parent drops the root's XML layout params, and setContentView then
		// gives the view full-window params. Every layout loaded this way gets the R.color.bg
		// background.
		View v = ((Activity) context).getLayoutInflater().inflate(resource,null);
		v.setBackgroundResource(R.color.bg);
		((Activity) context).setContentView(v);
	}

	/*
	 * 加载页面
	 * @param context
	 * @param view
	 */
	public static void loadView(Context context, View view) {
		((Activity) context).setContentView(view);
	}

	/*
	 * 显示加载框
	 * @param context
	 * @param layerId
	 * @param messagestr
	 * @param bgcolor
	 */
	public static void loadLoading(Context context, int layerId,
			String messagestr, int bgcolor) {
		// Any other layerId must name a LinearLayout in the activity's current content. Its
		// children are cleared and replaced by the loading layout.
		if (layerId == CONTAINER_FILL) {
			// 如果是-1，则表示不需要隐藏，整页显示
			View v = View.inflate(context, R.layout.loading, null);
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_Loading);
			// bgcolor is a resource id, and 0 selects the default R.color.bg.
			if (bgcolor != 0) {
				ll.setBackgroundResource(bgcolor);
			} else {
				ll.setBackgroundResource(R.color.bg);
			}
			// 将当前内容展现在界面上
			ActivityGroup_Base.loadView(context, v);
		} else {
			LinearLayout ll = (LinearLayout) ((Activity) context)
					.findViewById(layerId);
			ll.removeAllViews();
			ll.setGravity(Gravity.CENTER);
			ll.setVisibility(View.VISIBLE);
			if (bgcolor != 0) {
				ll.setBackgroundResource(bgcolor);
			} else {
				ll.setBackgroundResource(R.color.bg);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			View v = View.inflate(context, R.layout.loading, null);
			ll.addView(v, params);
		}
		// A null message keeps the layout's own text. The TextView is looked up across the whole
		// activity, so the first tv_Message in the hierarchy receives the text.
		if (messagestr != null) {
			TextView tv_Message = (TextView) ((Activity) context)
					.findViewById(R.id.tv_Message);
			tv_Message.setText(messagestr);
		}
	}

	/*
	 * 显示信息
	 * @param context
	 * @param layerId
	 * @param messagestr
	 * @param bgcolor
	 */
	public static void loadMessage(Context context, int layerId,
			String messagestr, int bgcolor) {
		// A null message becomes empty text, so the message layout never shows its default
		// content.
		if (messagestr == null) {
			messagestr = "";
		}
		LinearLayout ll = (LinearLayout) ((Activity) context)
				.findViewById(layerId);
		ll.removeAllViews();
		ll.setGravity(Gravity.CENTER);
		ll.setVisibility(View.VISIBLE);
		if (bgcolor != 0) {
			ll.setBackgroundResource(bgcolor);
		} else {
			ll.setBackgroundResource(R.color.bg);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		View v = View.inflate(context, R.layout.message, null);
		ll.addView(v, params);
		// The lookup runs after the view is added and searches the whole activity, so an earlier
		// tv_Message elsewhere would take the text instead.
		TextView tv = (TextView) ((Activity) context)
				.findViewById(R.id.tv_Message);
		tv.setText(messagestr);
	}

	/**
	 * 显示登录注册
	 * 
	 * @param context
	 * @param layerId
	 */
	public static void loadUserLogin(final Context context, int layerId) {
		// Any exception, for example a missing container or button id, is swallowed and the method
		// simply returns.
		try {
			if (layerId == CONTAINER_FILL) {
				loadView(context, R.layout.login);
			} else {
				LinearLayout ll = (LinearLayout) ((Activity) context)
						.findViewById(layerId);
				ll.removeAllViews();
				// Unlike the other helpers, this path does not change visibility or background, so
				// a hidden container stays hidden.
				ll.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				View v = View.inflate(context, R.layout.login, null);
				ll.addView(v, params);
			}
			// 登录按钮事件
			((Activity) context).findViewById(R.id.btn_UserLogin)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// context is final so both click listeners can capture it, and each
							// click starts a fresh activity from it.
							Intent intent = new Intent(context,
									Activity_UserLogin.class);
							context.startActivity(intent);
						}
					});
			// 注册按钮事件
			((Activity) context).findViewById(R.id.btn_UserReg)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									Activity_UserReg.class);
							context.startActivity(intent);
						}
					});
		} catch (Exception e) {
		}

	}

	/*
	 * 加载数据失败
	 * @param context
	 * @param layerId
	 * @param messagestr
	 * @param bgcolor
	 * @param listener
	 */
	public static void loadServerDataFail(Context context, int layerId,
			String messagestr, int bgcolor, OnClickListener listener) {
		// In the full-window case bgcolor is ignored, because loadView always applies R.color.bg.
		// In both cases ll_LoadData and tv_Message must exist in the inflated layout.
		if (layerId == CONTAINER_FILL) {
			// 将当前内容替换成 "加载失败" 的内容
			ActivityGroup_Base.loadView(context, R.layout.serverdatafail);
		} else {
			View v = View.inflate(context, R.layout.serverdatafail, null);
			LinearLayout ll = (LinearLayout) ((Activity) context)
					.findViewById(layerId);
			ll.removeAllViews();
			ll.setGravity(Gravity.CENTER);
			ll.setVisibility(View.VISIBLE);
			if (bgcolor != 0) {
				ll.setBackgroundResource(bgcolor);
			} else {
				ll.setBackgroundResource(R.color.bg);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			ll.addView(v, params);
		}
		// 显示“加载失败”
		LinearLayout ll_LoadData = (LinearLayout) ((Activity) context)
				.findViewById(R.id.ll_LoadData);
		// "加载失败"的点击事件
		ll_LoadData.setOnClickListener(listener);
		if (messagestr != null) {
			TextView tv_Message = (TextView) ((Activity) context)
					.findViewById(R.id.tv_Message);
			tv_Message.setText(messagestr);
		}
	}

	/*
	 * 加载网络失败
	 * @param context
	 * @param layerId
	 * @param bgcolor
	 * @param listener
	 */
	public static void loadNetWorkFail(Context context, int layerId,
			int bgcolor, OnClickListener listener) {
		// This follows the same pattern as loadServerDataFail but takes no message. The click
		// listener on ll_LoadData is the only way to trigger a retry.
		if (layerId == CONTAINER_FILL) {
			// 将当前内容替换成 "加载失败" 的内容
			ActivityGroup_Base.loadView(context, R.layout.networkfail);
		} else {
			LinearLayout ll = (LinearLayout) ((Activity) context)
					.findViewById(layerId);
			ll.removeAllViews();
			ll.setGravity(Gravity.CENTER);
			ll.setVisibility(View.VISIBLE);
			if (bgcolor != 0) {
				ll.setBackgroundResource(bgcolor);
			} else {
				ll.setBackgroundResource(R.color.bg);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			View v = View.inflate(context, R.layout.networkfail, null);
			ll.addView(v, params);
		}
		// 显示“加载失败”
		LinearLayout ll_LoadData = (LinearLayout) ((Activity) context)
				.findViewById(R.id.ll_LoadData);
		// "加载失败"的点击事件
		ll_LoadData.setOnClickListener(listener);
	}

	/*
	 * 加载服务端数据
	 * @param cmd
	 * @param layerId
	 * @param extData
	 */
	public void getServerData(String cmd,int layerId, Object extData) {
	}
	
	/**
	 * 加载网络请求数据
	 * 
	 * @param cmd
	 *            命令标识
	 * @param layerId
	 *            加载数据所显示的layerId
	 * @param result
	 *            请求返回的数据
	 * @param extData
	 *            附加变量
	 */
	public void resultStringByHttpTask(String cmd, int layerId, String result,
			Object extData) {
	}

	// **************************获取顶级 Context **************************
	private static Context getTopLevelContext(Context context) {
		// The method walks getParent() upward until it reaches an activity with no parent. For a
		// child embedded in a group that is itself embedded, it returns the outermost activity.
		// The progress dialog uses that activity's window instead of an embedded child's.
		Context parent = ((Activity) context).getParent();
		if (parent != null) {
			return getTopLevelContext(parent);
		} else {
			return context;
		}
	}

	/**
	 * Unlike the placeholder helpers, the caller chooses the gravity, and visibility and
	 * background are left unchanged.
	 */
	public static void loadXmlToLinearLayout(Context context, int linearLayoutId, int xmlId, int gravity){
		LinearLayout ll=(LinearLayout)((Activity)context).findViewById(linearLayoutId);
		ll.removeAllViews();
		ll.setGravity(gravity);
		View view = View.inflate(context, xmlId, null);
		ll.addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
}
	
	/**
	 * activityName is the key in the group's LocalActivityManager. With isClearTop set, a child
	 * already running under that key is restarted rather than reused.
	 */
	public static void loadActivity(Context context, int linearLayoutId,Class<?> cls, Bundle bundle, String activityName,boolean isClearTop) {
		LinearLayout ll=(LinearLayout)((Activity)context).findViewById(linearLayoutId);
		ll.removeAllViews();
		// 将当前内容展现在界面上
		Intent intent = new Intent(context,cls);
		intent.putExtras(bundle);
		if(isClearTop){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 重新加载Activity
		}
		// context must be an ActivityGroup. The child's decor view is embedded into the cleared
		// container at full size.
		Window window = ((ActivityGroup)context).getLocalActivityManager().startActivity(activityName, intent);
		ll.addView(window.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}
	
	/**
	 * A null message shows the default text. The view is disabled and 80 pixels high, so it acts
	 * only as a placeholder row.
	 */
	public static View getEmptyView(Context context,String message){
		if(message==null){
			message="暂无";
		}
		TextView tv = new TextView(context);
		tv.setText(message);
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(null);
		tv.setEnabled(false);
		tv.setHeight(80);
		return tv;
	}
	
	public static String getDownPath(boolean isSaveInSDCard) {
		// The paths come from static Config fields, so the result depends on how they were set at
		// startup.
		return isSaveInSDCard ? Config.sdCardDownPath : Config.mobileDownPath;
	}
	
	/**
	 * 弹出一个pop窗口
	 * @param context
	 * @param cls
	 * @param bundle 
	 */
	public static void openPopupWindow(final Context context,Bundle bundle, Class<?> cls){
		// The default size is 7/8 of the screen in each direction, computed with integer division.
		// For example, 480x800 gives 480-60=420 wide and 800-100=700 high.
		openPopupWindow(context, bundle, cls,Config.screenWidth-Config.screenWidth/8,Config.screenHeight-Config.screenHeight/8);
	}
	
	/**
	 * 弹出一个pop窗口
	 * @param context
	 * @param cls
	 * @param bundle 
	 * @param windowWidth  宽
	 * @param windowHeight 高
	 */
	public static void openPopupWindow(final Context context,Bundle bundle, Class<?> cls,int windowWidth,int windowHeight){
		// The child is keyed by the class name, so opening the same class again, together with
		// CLEAR_TOP, restarts it inside this group.
		Intent intent = new Intent(context,cls);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = ((ActivityGroup)context).getLocalActivityManager().startActivity(cls.getName(), intent);
		View v =window.getDecorView();
			final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
			// Back is consumed here, so it only closes the popup and never reaches the group's
			// exit dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent keyEvent) {
					if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						return true;
					}
					return false;
				}
			});
			dialog.setTitle("");
			dialog.setContentView(v);
			dialog.show();
			
			// The size is written to the window attributes after show(), and setAttributes resizes
			// the window that is already on screen.
			WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
			params.width=windowWidth;
			params.height=windowHeight;
			dialog.getWindow().setAttributes(params);
	}
	
	/**
	 * 静态内部类，异步请求服务端数据
	 * 
	 */
	public static class GetStringByHttpTask extends AsyncTask<String, Integer, String> {
		/**
		 * context must be an ActivityGroup_Base, because onPostExecute casts it to deliver
		 * results. url is filled in doInBackground so the retry listeners can run the same request
		 * again.
		 */
		Context context;
		private ProgressDialog pd;
		String cmd;
		int layerId;
		String url;
		String msg;
		Object extdata;

		public GetStringByHttpTask(Context context,String cmd, int layerId, String msg,Object extdata) {
			this.context = context;
			this.cmd = cmd;
			this.layerId = layerId;
			this.msg = msg;
			this.extdata = extdata;
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used; any further URLs passed to execute are ignored.
			url = params[0];
			return NetWork.getServerString(context, params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// 离线模式
			if (Config.isOffline) {
				// The offline prompt is shown without blocking, and the request and its progress
				// display still go ahead below.
				openOffLineWindow();
			}
			if (layerId != CONTAINER_NOTHING) {
				// CONTAINER_NOTHING skips all progress UI. CONTAINER_PROGRESSDIALOG shows a modal
				// dialog, and any other id gets the inline loading layout.
				if (layerId == CONTAINER_PROGRESSDIALOG) {
					if (msg == null) {
						msg = "截入中...";
					}
					// The dialog is indeterminate and cancelable (the last two arguments).
					// Cancelling it does not cancel the task.
					pd = ProgressDialog.show(getTopLevelContext(context), "", msg,true, true);
				} else {
					loadLoading(context, layerId, msg, 0);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is only created in onPreExecute for CONTAINER_PROGRESSDIALOG, so the
			// short-circuit keeps pd from being touched in every other mode.
			if (layerId == CONTAINER_PROGRESSDIALOG && pd.isShowing()) {
				pd.dismiss();
			}
			// 网络连接是否可用
			String netWork = NetWork.getType(context);
			// A null type means no connection. It is checked after the fetch, so a failure while
			// offline is reported as a network failure rather than a server failure.
			if (netWork == null) {
				// 未检测到网络
				if (layerId == CONTAINER_NOTHING) {
				} else if (layerId == CONTAINER_PROGRESSDIALOG) {
					Toast.makeText(context, "没有网络，请检查后重试",
							Toast.LENGTH_LONG).show();
				} else {
					// 等待300毫秒
					try {
						// The thread sleeps for 300 ms on the UI thread before the failure layout
						// replaces the loading view.
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					// The retry builds a new task because an AsyncTask instance can execute only
					// once. It reuses the saved url and the original arguments.
					loadNetWorkFail(context, layerId, R.color.bg,new OnClickListener() {
								@Override
								public void onClick(View v) {
									new GetStringByHttpTask(context, cmd, layerId,msg, extdata).execute(url);
								}
							});
				}
			} else {
				// 网络类型变化时提示
				if (Config.currentNetWorkType == null) {
					// The first check records the network type, and later checks toast only when
					// the type string changes. Whether any toast appears depends on
					// Config.isShowNetWorkTips.
					Config.currentNetWorkType = netWork;
					if (Config.isShowNetWorkTips) {
						Toast.makeText(context, "提示：您现在使用 "+ netWork + " 连接网络",Toast.LENGTH_LONG).show();
					}
				} else if (!Config.currentNetWorkType.equals(netWork)) {
					Config.currentNetWorkType = netWork;
					if (Config.isShowNetWorkTips) {
						Toast.makeText(context,"提示：您现在使用 " + netWork+ " 连接网络", Toast.LENGTH_LONG).show();
					}
				}
				// A null result with a network present means the fetch itself failed, and each
				// layerId mode reports it in its own way.
				if (result == null) {			
					if (layerId == CONTAINER_NOTHING) {

					} else if (layerId == CONTAINER_PROGRESSDIALOG) {
						Toast.makeText(context, "连接服务器失败，请重试",Toast.LENGTH_LONG).show();
					} else {
						loadServerDataFail(context, layerId, null, R.color.bg,new OnClickListener() {
									@Override
									public void onClick(View v) {
										new GetStringByHttpTask(context, cmd,layerId, msg, extdata).execute(url);
									}
								});
					}
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// getString throws JSONException when the "message" key is missing, which
						// sends the reply to the parse-failure branch. A non-empty message is
						// toasted, and then the whole raw string is passed on.
						String message = jsonObj.getString("message");
						if (!message.equals("")) {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
						((ActivityGroup_Base) context).resultStringByHttpTask(cmd, layerId, result, extdata);
					} catch (JSONException e) {
						if (layerId == CONTAINER_NOTHING) {

						} else if (layerId == CONTAINER_PROGRESSDIALOG) {
							Toast.makeText(context, "解析数据失败，请重试",Toast.LENGTH_LONG).show();
						} else {
							loadServerDataFail(context, layerId, null,R.color.bg, new OnClickListener() {
										@Override
										public void onClick(View v) {
											new GetStringByHttpTask(context,cmd, layerId, msg, extdata).execute(url);
										}
									});
						}
					} 
				}
			}
		}

		/**
		 * "是" finishes every tracked activity and opens the splash screen, while "否" finishes only
		 * the activity behind context. Neither button resets Config.isOffline here.
		 */
		private void openOffLineWindow() {
			new AlertDialog.Builder(context)
					.setTitle("")
					.setMessage("要取消离线模式？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									ExitApplication.getInstance().finishAll();
									context.startActivity(new Intent(context,Activity_Splash.class));
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									((Activity) context).finish();
								}
							}).show();
		}
	}

}
