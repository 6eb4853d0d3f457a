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
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// 与 Config.initAppData 读取方式相同
	@Override
	public void onSharedPreferenceChanged(SharedPreferences config, String key) {
		Config.comicListPageSize = Integer.parseInt(config.getString("lp_comiclistpagesize", String.valueOf(Config.comicListPageSize)));
		Config.volumeListPageSize = Integer.parseInt(config.getString("lp_volumelistpagesize", String.valueOf(Config.volumeListPageSize)));
		Config.readAheadPageSize = Integer.parseInt(config.getString("lp_readaheadpagesize", String.valueOf(Config.readAheadPageSize)));
		Config.saveMedia = config.getString("lp_savemedia", Config.saveMedia);
		Config.isWiFiDown = config.getBoolean("cb_iswifidown", Config.isWiFiDown);
		Config.isShowNetWorkTips = config.getBoolean("cb_isshownetworktips", Config.isShowNetWorkTips);
	}
}
