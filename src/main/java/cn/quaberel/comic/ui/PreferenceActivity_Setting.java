/*
 * Shows the settings screen from R.xml.setting and, while the screen exists, copies every stored
 * setting back into the Config statics after each change, so other screens read the new values
 * right away.
 */
package cn.quaberel.comic.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import cn.quaberel.comic.R;
import cn.quaberel.comic.util.Config;

/**
 * 设置，修改后立即生效
 */
public class PreferenceActivity_Setting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		// The listener is registered here and removed in onDestroy, so changes are applied only
		// while this screen exists.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// 与 Config.initAppData 读取方式相同
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Every change rereads all six settings, not only the changed key. Each default is the
		// current Config value, so an absent key keeps it. List preferences are stored as strings,
		// hence parseInt; e.g. "20" sets comicListPageSize to 20.
		Config.comicListPageSize = Integer.parseInt(prefs.getString("lp_comiclistpagesize", String.valueOf(Config.comicListPageSize)));
		Config.volumeListPageSize = Integer.parseInt(prefs.getString("lp_volumelistpagesize", String.valueOf(Config.volumeListPageSize)));
		Config.readAheadPageSize = Integer.parseInt(prefs.getString("lp_readaheadpagesize", String.valueOf(Config.readAheadPageSize)));
		Config.saveMedia = prefs.getString("lp_savemedia", Config.saveMedia);
		Config.isWiFiDown = prefs.getBoolean("cb_iswifidown", Config.isWiFiDown);
		Config.isShowNetWorkTips = prefs.getBoolean("cb_isshownetworktips", Config.isShowNetWorkTips);
	}
}
