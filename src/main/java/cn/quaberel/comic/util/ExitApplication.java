/*
 * Keeps one shared list of activities that are registered through addActivity and removed through
 * removeActivity. finishAll finishes every listed activity, and exit does the same and then ends
 * the process. The single instance is created by getInstance itself, so it serves only as a list
 * holder.
 */
package cn.quaberel.comic.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class ExitApplication extends Application {

	private ArrayList<Activity> arrActivity;
	private static ExitApplication instance;

	private ExitApplication() {
		arrActivity = new ArrayList<Activity>();
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * 添加Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		arrActivity.add(activity);
	}

	public int getCount() {
		return arrActivity.size();
	}

	public void removeActivity(Activity activity) {
		arrActivity.remove(activity);
	}

	/**
	 * Finish所有Activity
	 */
	public void finishAll() {
		for (Activity activity : arrActivity) {
			activity.finish();
		}
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		for (Activity activity : arrActivity) {
			activity.finish();
		}
		System.exit(0);
	}
}
