/*
 * Shows a comic's volume list by embedding View_VolumeList with the intent's extras, under a title
 * taken from "activitytitle". A download button opens Activity_LocalVolume for the same comic.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;

/**
 * 目录窗口，内嵌 View_VolumeList
 */
public class Activity_VolumeList extends ActivityGroup_Base {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.activity_volumelist);
		// The intent must carry extras with "activitytitle" and "comicid"; the whole bundle is
		// also passed to View_VolumeList.
		final Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tv_ActivityTitle)).setText(bundle.getString("activitytitle"));
		findViewById(R.id.ib_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_DownVolume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new bundle carries only the source marker, the comic id and the title, not
				// the rest of this window's extras.
				Bundle downBundle = new Bundle();
				downBundle.putString("fromactivityname", "volumelist");
				downBundle.putInt("comicid", bundle.getInt("comicid"));
				downBundle.putString("activitytitle", bundle.getString("activitytitle"));
				startActivity(new Intent(Activity_VolumeList.this, Activity_LocalVolume.class).putExtras(downBundle));
			}
		});
		// The embedded list fills ll_VolumeListContainer under the tag "volumelist".
		loadActivity(this, R.id.ll_VolumeListContainer, View_VolumeList.class, bundle, "volumelist", false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this window directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
