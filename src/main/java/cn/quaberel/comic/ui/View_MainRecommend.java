/*
 * Shows a looping gallery of recommended comics fetched as JSON over HTTP. onCreate requests the
 * "androidmainrecommend" command, using the gallery container as the loading area.
 * resultStringByHttpTask parses the reply into json_MainRecommend, loads the gallery layout into
 * that same container and calls fillGallery. fillGallery ties the gallery to a page indicator and
 * a title label, and a tap opens Activity_Comic for the chosen comic. A reply that is not valid
 * JSON is dropped, and no gallery is built.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.jsonmodel.Json_MainRecommend;
import cn.quaberel.comic.model.MainRecommend;
import cn.quaberel.comic.util.Adapter_MainRecommend;
import cn.quaberel.comic.util.MyGallery;
import cn.quaberel.comic.util.MyPageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面推荐
 */
public class View_MainRecommend extends ActivityGroup_Base {
	public Json_MainRecommend json_MainRecommend; 
	Adapter_MainRecommend adapter;
	MyGallery gallery;
	MyPageView pageView;
	TextView tv_Title;
	String fromActivityName="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadView(this, R.layout.view_mainrecommend);
		this.getServerData("androidmainrecommend", R.id.ll_GalleryContainer, null);
	}

	public void getServerData(String cmd, int loadingContainerId, Object extData) {
		// The command is appended to the query string as given.
		String url = "http://api.example/android30.aspx?cmd=" + cmd;
		new ActivityGroup_Base.GetStringByHttpTask(this, cmd, loadingContainerId, null, null).execute(url);
	}

	public void resultStringByHttpTask(String cmd, int loadingContainerId, String result, Object extData) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			this.json_MainRecommend = new Json_MainRecommend(jsonObj);

			// The gallery layout goes into the container that served as the loading area, and the
			// gallery views are looked up only after that.
			this.loadXmlToLinearLayout(this, loadingContainerId, R.layout.mygallery_mainrecommend, Gravity.TOP);
			this.fillGallery();
		} catch (JSONException ex) {
		}
	}

	private void fillGallery() {
		pageView = (MyPageView) findViewById(R.id.pv_Page);
		// The indicator has one page per recommendation.
		pageView.setTotalPage(this.json_MainRecommend.arrMainRecommend.size());
		pageView.setGravity(Gravity.RIGHT);
		pageView.setSpace(5);
		tv_Title = (TextView) findViewById(R.id.tv_Title);

		adapter = new Adapter_MainRecommend(this);
		gallery = (MyGallery) findViewById(R.id.mg_ComicList);
		gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		gallery.setAdapter(adapter);
		// Selection starts at the middle of the int range, and positions are mapped back to a page
		// with modulo; with 5 items, position 1073741823 shows page 3.
		gallery.setSelection(Integer.MAX_VALUE / 2);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {
				pageView.setCurrentPage(position % json_MainRecommend.arrMainRecommend.size());
				// The title is found through the view's tag, not through the gallery position.
				MainRecommend mr = json_MainRecommend.arrMainRecommend.get((Integer) v.getTag());
				tv_Title.setText(mr.title);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				try {
					// Any failure, such as a view without an Integer tag, is swallowed, and the
					// tap opens nothing.
					MainRecommend mr = json_MainRecommend.arrMainRecommend.get((Integer) v.getTag());
					Bundle bundle = new Bundle();
					bundle.putInt("comicid", mr.comicId);
					startActivity(new Intent(View_MainRecommend.this, Activity_Comic.class).putExtras(bundle));
				} catch (Exception ex) {
				}
			}
		});
		gallery.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			}
		});
	}

	/**
	 * 按键交给父Activity处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Needs a parent activity; getParent() returns null outside a hosting group, and this then
		// throws.
		return this.getParent().onKeyDown(keyCode, event);
	}
}
