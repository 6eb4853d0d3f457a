/*
 * Runs a background queue that downloads the files of comic volumes, at most two at a time.
 * Commands arrive as broadcasts whose action is this class's name, carrying cmd, comicid and
 * volumeid extras; they add jobs in the waiting state or mark jobs stopped, and checkThread
 * promotes waiting jobs and starts a DownloadThread for each. A DownloadThread loads or fetches
 * the volume's config JSON, downloads its files from the saved progress onward and stores progress
 * through DALLocalVolume. It also posts messages to handler, which rebroadcasts them on the main
 * thread under the action given to onStart. The job list is guarded by the service's lock, and
 * onStart must run before any job starts, because every outgoing broadcast reuses the Intent built
 * there.
 */
package cn.quaberel.comic.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.jsonmodel.Json_VolumeConfig;
import cn.quaberel.comic.model.DownloadComicThread;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.net.NetWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class Service_DownloadComic extends Service {
	/**
	 * Time of the last progress broadcast; only handler uses it, to send at most one progress
	 * broadcast per second.
	 */
	long lastUpdatedTime=0;
	/**
	 * CMD_ADDDOWN, CMD_STOPDOWN and CMD_STOPSERVICE are read from incoming broadcasts.
	 * CMD_STARTDOWN, CMD_STOPDOWN, CMD_WAITDOWN, CMD_UPDATEPROGRESS, CMD_OVERDOWN and CMD_ERROR
	 * are written to outgoing ones.
	 */
	public static final int CMD_ADDDOWN = 0;
	public static final int CMD_STARTDOWN = 1;
	public static final int CMD_STOPDOWN = 2;
	public static final int CMD_STOPSERVICE = 4;
	public static final int CMD_UPDATEPROGRESS = 5;
	public static final int CMD_WAITDOWN = 6;
	public static final int CMD_OVERDOWN = 7;
	public static final int CMD_ERROR = 8;
	public static final int STATUS_STOP = 0;// 状态 0后台停止 1后台运行 2等待下载 3完成 4出错
	public static final int STATUS_START = 1;
	public static final int STATUS_WAIT = 2;
	public static final int STATUS_OVER = 3;
	public static final int STATUS_ERROR = 4;
	public static final int THREAD_MAXNUM = 2;// 线程数
	ArrayList<DownloadComicThread> arrDownloadComicThread;// 多线程列表
	public class LocalBinder extends Binder {
		public Service_DownloadComic getService() {
			return Service_DownloadComic.this;// 返回本地服务
		}
	}
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd reads as -1 and matches no branch, so that broadcast is ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			int comicId = intent.getIntExtra("comicid", 0);// the comic's Id
			// For add and stop commands, a missing volumeid array throws a NullPointerException,
			// which the catch below only prints.
			int[] arrVolumeId = intent.getIntArrayExtra("volumeid");// volumes Id
			// The job list is shared with the download threads: it is changed under the service's
			// lock.
			synchronized (Service_DownloadComic.this) {
			try {
				if (cmd == CMD_ADDDOWN) {// 添加下载漫画专辑
					for (int i = 0; i < arrVolumeId.length; i++) {
						// Ids of zero or less are skipped.
						if(arrVolumeId[i]<=0) continue;
						// 查看list中如果已存在该volumeid的线程 跳过
						boolean isHave = false;
						for (int k = 0; k < arrDownloadComicThread.size(); k++) {
							if (arrDownloadComicThread.get(k).volumeId == arrVolumeId[i]) {
								isHave = true;
								break;
							}
						}
						// A volume already in the list, whether waiting or running, is not queued
						// twice.
						if (isHave)
							continue;
						// 以等待状态加入list
						DownloadComicThread job = new DownloadComicThread(
								comicId, arrVolumeId[i], STATUS_WAIT);
						arrDownloadComicThread.add(job);
					}
					checkThread();// 查看后台运行线程数量 若小于THREAD_MAXNUM就新启动线程
				} else if (cmd == CMD_STOPDOWN) {// 暂停下载专辑
					for (int i = 0; i < arrVolumeId.length; i++) {
						if(arrVolumeId[i]<=0) continue;
						// 暂停正在运行的线程
						for (int k = 0; k < arrDownloadComicThread.size(); k++) {
							if (arrDownloadComicThread.get(k).volumeId == arrVolumeId[i]) {
								// Marking STOP lets a running DownloadThread notice the pause and
								// exit on its next check, where it removes itself: so this one is
								// held and removed by reference, not by index.
								DownloadComicThread stopped = arrDownloadComicThread.get(k);
								stopped.runStatus = STATUS_STOP;
								// The stop is reported to clients before the job leaves the list.
								sendBroadcast(CMD_STOPDOWN,stopped.comicId,
										new int[] { stopped.volumeId },0);
								//从arrDownloadComicThread中移除管理线程
								arrDownloadComicThread.remove(stopped);								
							}
						}
					}
					// Only a single-volume stop refills the freed slot at once. Stopping several
					// volumes leaves waiting jobs idle until the next checkThread call, which is
					// made on a new add, a finished download or a failure.
					if(arrVolumeId.length==1) checkThread();// 查看后台运行线程数量 若小于THREAD_MAXNUM就新启动线程
				} else if (cmd == CMD_STOPSERVICE) {// 停止服务
					// Running DownloadThreads read isRun after each file and in the retry loop,
					// and return when it is false.
					isRun=false;//停止运行刚启动的线程
					stopSelf();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	}
	DALLocalComic dalLC;
	DALLocalVolume dalLV;
	CommandReceiver cmdReceiver;
	private final IBinder myBinder = new LocalBinder();
	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		// The command receiver listens for the class name as its action, so senders must use that
		// action.
		arrDownloadComicThread = new ArrayList<DownloadComicThread>();
		dalLC = new DALLocalComic(getApplication(),Config.db);
		dalLV = new DALLocalVolume(getApplication(),Config.db);
		cmdReceiver = new CommandReceiver();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction(Service_DownloadComic.class.getName());
		registerReceiver(cmdReceiver, itFilter);
	}
	Intent myIntent;
	String actionName="";
	@Override
	public void onStart(Intent intent, int startId) {
		// 初始化广播名
		Bundle b = intent.getExtras();
		// Each start needs an actionname extra; getExtras returns null when the intent has none,
		// and this line then throws. A later start replaces the outgoing Intent, so status goes to
		// the action from the latest call.
		actionName = b.getString("actionname");
		myIntent = new Intent();
		myIntent.setAction(actionName);
		// Reports every running and waiting job, so a client that has just started the service
		// learns the current state.
		synchronized (this) {
		for (int i = 0; i < arrDownloadComicThread.size(); i++) {
			if (arrDownloadComicThread.get(i).runStatus == STATUS_START) {
				sendBroadcast(CMD_STARTDOWN,arrDownloadComicThread.get(i).comicId,
							new int[] { arrDownloadComicThread.get(i).volumeId },0);
			} else if (arrDownloadComicThread.get(i).runStatus == STATUS_WAIT) {
				sendBroadcast(CMD_WAITDOWN,arrDownloadComicThread.get(i).comicId,
						new int[] { arrDownloadComicThread.get(i).volumeId },0);
			}
		}
		}
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		isRun=false;
		unregisterReceiver(cmdReceiver);
		super.onDestroy();
	}
	/**
	 * Volatile because download threads read it, while the receiver and onDestroy write it on the
	 * main thread.
	 */
	volatile boolean isRun=true;
	/**
	 * 查看下载服务是否达到上限是否需要启动新线程
	 */
	private synchronized void checkThread()
	{
		// Counts running jobs in list order and starts a waiting job only while fewer than
		// THREAD_MAXNUM have been counted; jobs marked stopped are dropped here.
		int threadNum = 0;
		for (int i = 0; i < arrDownloadComicThread.size(); i++) {
    		if(arrDownloadComicThread.get(i).runStatus==STATUS_START) //判断是否到上限
    		{
    			threadNum++;
    		}else if(arrDownloadComicThread.get(i).runStatus==STATUS_WAIT)
    		{				
				if (threadNum < THREAD_MAXNUM) {
					arrDownloadComicThread.get(i).runStatus = STATUS_START;
					startThread(i);
					// startThread may have marked the job stopped instead, when its volume record
					// is missing, and then the job takes no slot.
					if (arrDownloadComicThread.get(i).runStatus == STATUS_START) threadNum++;
				}
			}else if(arrDownloadComicThread.get(i).runStatus==STATUS_STOP){
				arrDownloadComicThread.remove(i);
			}
		}
	}
	private void startThread(int position) {
		// The comic record is only used for its storage flag in DownloadThread.run.
		LocalComic modelLocalComic = dalLC
				.getModel(arrDownloadComicThread.get(position).comicId);
		LocalVolume modelLocalVolume = dalLV
				.getModel(arrDownloadComicThread.get(position).volumeId);
		// With no stored volume the job is never started; it is marked stopped, holds no slot and
		// is dropped by the next checkThread.
		if (modelLocalVolume != null) {
			new DownloadThread(modelLocalComic, modelLocalVolume, position).start();
			sendBroadcast(CMD_STARTDOWN,arrDownloadComicThread.get(position).comicId,
					new int[] { arrDownloadComicThread.get(position).volumeId },0);
		} else arrDownloadComicThread.get(position).runStatus = STATUS_STOP;
	}

	/** A download thread leaves the job list under the same lock as the commands change it. */
	private synchronized void removeJob(DownloadComicThread job) {
		arrDownloadComicThread.remove(job);
	}

	/**
	 * One Intent is reused, and its extras are overwritten on each call. The lock keeps callers on
	 * the main thread and on download threads, through checkThread, from interleaving writes to
	 * it.
	 */
	private synchronized void sendBroadcast(int cmd, int comicId, int[] arrVolumeId,int progress) {
		myIntent.putExtra("cmd", cmd);
		myIntent.putExtra("comicid", comicId);
		myIntent.putExtra("volumeid", arrVolumeId);
		myIntent.putExtra("progress", progress);
		sendBroadcast(myIntent);
	}

	class DownloadThread extends Thread {
		LocalComic modelLocalComic;
		LocalVolume modelLocalVolume;
		int position;
		Json_VolumeConfig json;
		/**
		 * The job is captured by reference at construction, since its index can shift once other
		 * jobs leave the list.
		 */
		DownloadComicThread job;

		DownloadThread(LocalComic modelLocalComic,LocalVolume modelLocalVolume, int position) {
			this.modelLocalComic = modelLocalComic;
			this.modelLocalVolume = modelLocalVolume;
			this.position = position;
			this.job = arrDownloadComicThread.get(position);
		}

		public void run() {
			try {
				// 获取下载路径
				String filePath = ActivityGroup_Base
						.getDownPath(modelLocalComic.isSaveInSDCard)
						+ "/"
						+ modelLocalVolume.comicId
						+ "/"
						+ modelLocalVolume.volumeId
						+ "/";
				// 创建路径
				File dir = new File(filePath);
				// Files go to the download root, then comicId, then volumeId; the root is picked
				// by the comic's SD card flag.
				dir.mkdirs();
				String jsonFileName = filePath + "/" + modelLocalVolume.volumeId + ".json";
				File file = new File(jsonFileName);
				String strReturn = "";
				// A cached non-empty config file is reused. Otherwise the config is fetched and
				// saved when the request returns text. A reply that fails to parse lands in the
				// outer catch and error().
				if (file.exists() && file.length() > 0) {
					strReturn = FileHelper.readText(jsonFileName);
				} else {
					String url = "http://api.example/android30.aspx?"
							+ "cmd=volumeconfig" + "&comicid="
							+ modelLocalVolume.comicId + "&volumeid="
							+ modelLocalVolume.volumeId + "&screenwidth="
							+ Config.screenWidth + "&screenheight="
							+ Config.screenHeight;
					strReturn = NetWork.getServerString(Service_DownloadComic.this, url);
					if (strReturn != null)
						FileHelper.saveText(file, strReturn);
				}
				// 解析json
				JSONObject jsonObj = new JSONObject(strReturn);
				json = new Json_VolumeConfig(jsonObj);
				// A stop requested while the config was being loaded ends the job before any file
				// is fetched.
				if (job.runStatus == STATUS_STOP) {// 如果暂停下载完成解析后删除专辑管理线程
					removeJob(job);
				} else if (json != null) {
					// 断点续载
					for (int i = modelLocalVolume.progress; i < json.files.length; i++) {
						InputStream is = null;
						try {
							// Each file's URL is the config's domain followed by its file name.
							String picUrl = json.domain + json.files[i]+ "?touchType=down";
							is = NetWork.downFile(Service_DownloadComic.this, picUrl);
						} catch (Exception e) {
							// A failed request retries the same file every 2 seconds with no
							// limit, while the job is neither stopped nor the service shut down.
							i--;
							try {
								sleep(2000);
							} catch (InterruptedException ex) {}
							if (job.runStatus == STATUS_STOP || !isRun) {
								removeJob(job);
								return;
							}
							continue;
						}
						// 判断是否暂停
						if (job.runStatus == STATUS_STOP) {
							removeJob(job);
							return;
						}
						File outFile;
						try {
							// The file name from the config is checked to stay inside dir before
							// anything is written, and a name leading outside ends the job in
							// error().
							outFile = resolveInDir(dir, json.files[i]);
						} catch (IOException e) {
							is.close();
							error();
							return;
						}
						FileOutputStream fos = null;
						try {
							int length = 0;
							byte[] buffer = new byte[4096];
							fos = new FileOutputStream(outFile);
							while ((length = is.read(buffer)) != -1) {
								// Each write of up to 4096 bytes is padded to at least
								// downWaitMillisecond. With 50 ms and a 2 ms write it sleeps 48
								// ms, which caps the rate near 80 KB per second.
								long startTime = System.currentTimeMillis();
								fos.write(buffer, 0, length);
								long elapsed = System.currentTimeMillis()-startTime;										
								if(elapsed<Config.clientStart.downWaitMillisecond){
									sleep(Config.clientStart.downWaitMillisecond-elapsed);
								}
							}
							fos.close();
							is.close();
						} catch (Exception e) {
							if (fos != null) fos.close();
							is.close();
							error();
							return;
						}
						// 更新下载完成进度
						modelLocalVolume.progress = i + 1;
						// 完成
						if (modelLocalVolume.progress == json.files.length) {
							modelLocalVolume.downStatus = STATUS_OVER;
						}
						// Saving progress after each file is what lets a later start resume at the
						// next file; the last file also stores STATUS_OVER as the volume's status.
						dalLV.update(modelLocalVolume);
						Bundle bundle = new Bundle();
						bundle.putInt("comicid", modelLocalVolume.comicId);
						bundle.putInt("volumeid", modelLocalVolume.volumeId);
						bundle.putInt("progress", i + 1);
						// Progress goes through handler, so the broadcast is sent on the main
						// thread, where it is throttled.
						Message msg= handler.obtainMessage();
						msg.what=CMD_UPDATEPROGRESS;
						msg.setData(bundle);
						msg.sendToTarget();	
						//如果线程已停止 移出管理
						if (job.runStatus == STATUS_STOP) {
							removeJob(job);
							return;
						}
						//用户客户端已关闭 后台线程关闭退出
						if (!isRun) {
							// Leaves without the completion message, as the volume may be unfinished.
							return;
						}
					}
					//专辑下载完毕 后面还有其他线程 启动其他线程
					Bundle bundle = new Bundle();
					bundle.putInt("comicid", modelLocalVolume.comicId);
					bundle.putInt("volumeid", modelLocalVolume.volumeId);
					bundle.putInt("progress", json.files.length);
					// Completion is posted without throttling, with progress equal to the file
					// count. Removing the job and calling checkThread then fills the freed slot.
					Message msg= handler.obtainMessage();
					msg.what=CMD_OVERDOWN;
					msg.setData(bundle);
					msg.sendToTarget();
					removeJob(job);// 完成后移出管理
					checkThread();
				}
			} catch (Exception e) {
				error();
			}
		}

		/**
		 * Compares canonical paths with a trailing separator. So "../13/a.jpg" under folder 12 is
		 * refused, and so is a sibling folder such as 123 that only shares the prefix.
		 */
		private File resolveInDir(File dir, String name) throws IOException {
			File target = new File(dir, name);
			String base = dir.getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(base)) {
				throw new IOException("File name outside download folder: " + name);
			}
			return target;
		}

		/**
		 * Marks the job failed, drops it, reports CMD_ERROR with progress 0 and lets checkThread
		 * start the next waiting job.
		 */
		private void error() {
			job.runStatus = STATUS_ERROR;
			// 下载失败移除该线程
			removeJob(job);
			Bundle bundle = new Bundle();
			bundle.putInt("comicid", modelLocalVolume.comicId);
			bundle.putInt("volumeid", modelLocalVolume.volumeId);
			bundle.putInt("progress", 0);
			Message msg= handler.obtainMessage();
			msg.what=CMD_ERROR;
			msg.setData(bundle);
			msg.sendToTarget();
			checkThread();
		}
	}
	/**
	 * Built when the service object is created on its main thread, so these messages are handled
	 * there rather than on the download threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int comicId = bundle.getInt("comicid");
			int[] arrVolumeId = new int[] { bundle.getInt("volumeid") };
			int progress = bundle.getInt("progress");
			switch (msg.what) {	
				// 更新下载进度
				case CMD_UPDATEPROGRESS:
					// All jobs share one timer, so progress from different volumes within the same
					// second is dropped, not queued; error and completion messages are always
					// forwarded.
					if(System.currentTimeMillis()-lastUpdatedTime>1000){
						sendBroadcast(CMD_UPDATEPROGRESS, comicId,arrVolumeId,progress);
						lastUpdatedTime=System.currentTimeMillis();
					}
					break;
				case CMD_ERROR:
					sendBroadcast(CMD_ERROR, comicId,arrVolumeId,progress);
					break;
				case CMD_OVERDOWN:
					sendBroadcast(CMD_OVERDOWN, comicId,arrVolumeId,progress);
					break;
			}
		}
	};
}
