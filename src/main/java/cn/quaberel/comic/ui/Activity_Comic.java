/*
 * Shows one comic's detail page. onCreate reads comicid from the Intent and requests comicinfo.
 * When the JSON arrives, the layout is reloaded, four tabs (intro, volumes, downloads, comments)
 * are built, and the cover, text, buttons and recommendations are bound. Each tab loads a child
 * view into ll_InfoContainer through loadActivity. The buttons start the reader, open the bookmark
 * popup or send a bagadd request. Reading history from DALHistory decides whether the reader
 * starts from the beginning or resumes, and it is re-read in onResume.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.jsonmodel.Json_Comic;
import cn.quaberel.comic.jsonmodel.Json_Common;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.util.AsyncTask_ComicPic;
import cn.quaberel.comic.util.Config;
import cn.quaberel.comic.util.MyTab;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Comic extends ActivityGroup_Base {

	int comicId;
	Json_Comic json_Comic;
	DALHistory dalH;
	DALLocalVolume dalLV;
	History modelHistory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.activity_comic);
		// The caller must put comicid in the extras as an int; getInt gives 0 when the key is
		// absent.
		comicId = getIntent().getExtras().getInt("comicid");
		dalH = new DALHistory(this, Config.db);
		dalLV = new DALLocalVolume(this, Config.db);
		getServerData("comicinfo", CONTAINER_FILL, null);
	}

	@Override
	public void getServerData(String cmd, int containerID, Object extData) {
		String url = "";
		// comicinfo fetches the details. bagadd adds the comic to favourites, only when
		// Config.user is set, and shows a progress message; without a user it only shows a toast
		// asking the user to log in.
		if (cmd == "comicinfo") {
			url = "http://comic.api.quaberel.com/android30.aspx?cmd=comicinfo&comicid="
					+ comicId;
			new GetStringByHttpTask(this, cmd, containerID, null, null)
					.execute(new String[] { url });
		} else if (cmd == "bagadd") {
			if (Config.user == null) {
				Toast.makeText(getApplication(), "您的操作需要登录.",
						Toast.LENGTH_SHORT).show();
			} else {
				url = "http://comic.api.quaberel.com/android30.aspx?cmd=bagadd&comicid="
						+ comicId;
				new GetStringByHttpTask(this, cmd, containerID, "添加到收藏夹...",
						null).execute(new String[] { url });
			}
		}
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerID,
			String result, Object extData) {
		try {
			if (cmd == "comicinfo") {
				JSONObject jsonObj = new JSONObject(result);
				json_Comic = new Json_Comic(jsonObj);
				// The layout is loaded again before binding. bindHistoryInfo runs last because it
				// relabels btn_Preview after bindInfo has wired the buttons.
				loadView(this, R.layout.activity_comic);
				createMyTab();
				bindInfo();
				bindHistoryInfo();
			} else if (cmd == "bagadd") {
				JSONObject jsonObj = new JSONObject(result);
				Json_Common common = new Json_Common(jsonObj);
				common.status.booleanValue();
			}
		} catch (JSONException e) {
		}
	}

	private void bindInfo() {
		ImageView iv_Pic = (ImageView) findViewById(R.id.iv_Pic);
		TextView tv_Title = (TextView) findViewById(R.id.tv_Title);
		tv_Title.setFocusable(true);
		TextView tv_Author = (TextView) findViewById(R.id.tv_Author);
		ImageView iv_Recommend = (ImageView) findViewById(R.id.iv_Recommend);

		// The picture URL is kept as the view's tag, so it travels with the ImageView that is
		// handed to AsyncTask_ComicPic.
		iv_Pic.setTag(json_Comic.picUrl);
		tv_Title.setText(json_Comic.title);
		tv_Author.setText(json_Comic.author);
		if (json_Comic.isRecommend)
			iv_Recommend.setVisibility(View.VISIBLE);

		// The cache file name is the URL's last path segment, e.g. a URL ending in /p/123.jpg
		// gives 123.jpg under Config.cachePicPath. A cached file is shown at once; otherwise the
		// picture is loaded in the background.
		String fileName = json_Comic.picUrl.substring(json_Comic.picUrl
				.lastIndexOf("/") + 1);
		String cacheDirPicPath = Config.cachePicPath + "/" + fileName;

		File file = new File(cacheDirPicPath);
		if (file.exists())
			iv_Pic.setImageDrawable(Drawable.createFromPath(cacheDirPicPath));
		else
			new AsyncTask_ComicPic(this).execute(iv_Pic);

		btn_Preview = (Button) findViewById(R.id.btn_Preview);
		btn_Preview.setOnClickListener(buttonOnClickListener);
		btn_MarkList = (Button) findViewById(R.id.btn_MarkList);
		btn_MarkList.setOnClickListener(buttonOnClickListener);
		btn_BagAdd = (Button) findViewById(R.id.btn_BagAdd);
		btn_BagAdd.setOnClickListener(buttonOnClickListener);

		loadRecommend();
	}

	private void loadRecommend() {
		// The recommendation view gets this comic's area, space and class, and is loaded into its
		// own container, apart from the tab content.
		Bundle bundle = new Bundle();
		bundle.putInt("areaid", json_Comic.areaId);
		bundle.putInt("spaceid", json_Comic.spaceId);
		bundle.putString("classid", json_Comic.classId);
		loadActivity(this, R.id.ll_RecommendContainer, View_Comic_Recommend.class, bundle, "comicrecommend", false);
	}

	/**
	 * A history record for this comic changes the read button to 继续阅读 (continue reading). The
	 * button is looked up again and checked for null, because this also runs from onResume.
	 */
	private void bindHistoryInfo() {
		modelHistory = dalH.getModel(comicId);
		if (modelHistory != null) {
			btn_Preview = (Button) findViewById(R.id.btn_Preview);
			if (btn_Preview != null)
				btn_Preview.setText("继续阅读");
		}
	}

	Button btn_Preview;
	Button btn_MarkList;
	Button btn_BagAdd;

	View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Without history, the reader opens the comic's first volume at page 1, not local.
			// With history, it resumes at the saved volume and page, using the saved local flag.
			if (v.getId() == R.id.btn_Preview) {
				if (modelHistory == null) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("islocal", false);
					bundle.putInt("comicid", json_Comic.id);
					bundle.putInt("volumeid", json_Comic.firstVolumeId);
					bundle.putInt("page", 1);
					startActivity(new Intent(Activity_Comic.this,
							Activity_Preview.class).putExtras(bundle));
				} else {
					Bundle bundle = new Bundle();
					bundle.putBoolean("islocal", modelHistory.isLocal);
					bundle.putInt("comicid", comicId);
					bundle.putInt("volumeid", modelHistory.volumeId);
					bundle.putInt("page", modelHistory.page);
					startActivity(new Intent(Activity_Comic.this,
							Activity_Preview.class).putExtras(bundle));
				}
			} else if (v.getId() == R.id.btn_MarkList) {
				loadMarkList();
			} else if (v.getId() == R.id.btn_BagAdd) {
				getServerData("bagadd", CONTAINER_PROGRESSDIALOG, null);
			}
		}
	};

	/**
	 * -1 means no tab shown yet, so any first selection differs and loads its view. Positions 0 to
	 * 3 follow the add order in createMyTab, and re-tapping the current tab does nothing.
	 */
	int myTabPosition = -1;
	MyTab.OnClickListener myTabOnClickListener = new MyTab.OnClickListener() {
		public void onClick(int myTabPosition) {
			if (Activity_Comic.this.myTabPosition != myTabPosition) {
				Activity_Comic.this.myTabPosition = myTabPosition;
				if (myTabPosition == 0) {
					loadComic();
				} else if (myTabPosition == 1) {
					loadVolumeList();
				} else if (myTabPosition == 2) {
					loadLocalVolumeList();
				} else if (myTabPosition == 3) {
					loadCommentList();
				}
			}
		}
	};

	private void loadComic() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("json_Comic", json_Comic);
		loadActivity(this, R.id.ll_InfoContainer, View_Comic.class, bundle,
				"comic", false);
	}

	private void loadVolumeList() {
		Bundle bundle = new Bundle();
		bundle.putInt("comicid", comicId);
		loadActivity(this, R.id.ll_InfoContainer, View_VolumeList.class,
				bundle, "volumelist", false);
	}

	private void loadLocalVolumeList() {
		Bundle bundle = new Bundle();
		bundle.putInt("comicid", comicId);
		loadActivity(this, R.id.ll_InfoContainer, View_LocalVolume.class,
				bundle, "localvolumelist", true);
	}

	private void loadMarkList() {
		// The bookmark popup is opened for this comic with islocal and isfinish both false.
		Bundle bundle = new Bundle();
		bundle.putInt("comicid", comicId);
		bundle.putBoolean("islocal", false);
		bundle.putBoolean("isfinish", false);
		openPopupWindow(this, bundle, View_Mark.class);
	}

	private void loadCommentList() {
		Bundle bundle = new Bundle();
		bundle.putInt("comicid", comicId);
		loadActivity(this, R.id.ll_InfoContainer, View_CommentList.class,
				bundle, "commentlist", false);
	}

	private void createMyTab() {
		// The labels carry counts. Volumes and comments come from the JSON and downloads from the
		// local database, e.g. 12 volumes gives 目录(12).
		MyTab myTab = new MyTab(this, MyTab.STYLE_TAB, R.id.ll_MyTabContainer, 14);
		myTab.add("简介");
		myTab.add("目录(" + json_Comic.volumeCount + ")");
		myTab.add("下载(" + dalLV.getCount(comicId, -1) + ")");
		myTab.add("评论(" + json_Comic.commentCount + ")");
		myTab.setOnClickListener(myTabOnClickListener);

		myTab.setMyTabPosition(0);
	}

	@Override
	public boolean onKeyDown(int numKeyCode, KeyEvent event) {
		if (numKeyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(numKeyCode, event);
	}

	@Override
	protected void onResume() {
		bindHistoryInfo();
		super.onResume();
	}

}
