/*
 * Fetches the category tree from the comic API as JSON. Each root category becomes a tab, and that
 * root's subcategories are listed below the tabs. onCreate loads the parent layout and calls
 * getServerData. The HTTP task calls back resultStringByHttpTask, which parses the rootclass array
 * into arrRootClass, inflates the body layout and builds the tabs. A tab change fills the list and
 * stores the shared myTabPosition. The item click handler reads myTabPosition to open the comic
 * list for the tapped subcategory.
 */
package cn.quaberel.comic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.quaberel.comic.R;
import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.model.RootClass;
import cn.quaberel.comic.model.SubClass;
import cn.quaberel.comic.util.MyTab;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Class extends ActivityGroup_Base {
	String fromActivityName = "";
	ArrayList<RootClass> arrRootClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadView(this, R.layout.activity_class_parent);
		getServerData("main_class", R.id.ll_BodyContainer, null);
	}

	/**
	 * The URL is fixed to the main_class command whatever cmd is passed; cmd and containerID are
	 * handed to the task and come back with the response.
	 */
	@Override
	public void getServerData(String cmd, int containerID, Object extData) {
		String url = "http://comic.api.quaberel.com/android30.aspx?cmd=main_class";
		new GetStringByHttpTask(this, cmd, containerID, null, null)
				.execute(new String[] { url });
	}

	@Override
	public void resultStringByHttpTask(String cmd, int containerID,
			String result, Object extData) {
		try {
			// The list is rebuilt on each response, so a repeated result replaces the old roots
			// instead of appending duplicates.
			arrRootClass = new ArrayList<RootClass>();
			JSONObject jsonObj = new JSONObject(result);

			JSONArray arrayRootClass = jsonObj.getJSONArray("rootclass");
			for (int i = 0; i < arrayRootClass.length(); i++) {
				JSONObject jsonRootClass = arrayRootClass.getJSONObject(i);
				RootClass rootClass = new RootClass(jsonRootClass);
				arrRootClass.add(rootClass);
			}

			// The body layout is inflated before the tabs are built and the first one selected, so
			// the views that the tab and list code look up already exist.
			init();
			createMyTab();
		} catch (JSONException e) {
		}
	}

	private void init() {
		loadXmlToLinearLayout(this, R.id.ll_BodyContainer,
				R.layout.activity_class_body, Gravity.TOP);
	}

	/**
	 * -1 means no tab chosen yet, so the first selection always differs and fills the list;
	 * tapping the tab already shown is ignored.
	 */
	int myTabPosition = -1;
	MyTab.OnClickListener myTabOnClickListener = new MyTab.OnClickListener() {
		public void onClick(int myTabPosition) {
			if (Activity_Class.this.myTabPosition != myTabPosition) {
				Activity_Class.this.myTabPosition = myTabPosition;
				fillClassList(Activity_Class.this.myTabPosition);
			}
		}
	};

	private void createMyTab() {
		MyTab myTab = new MyTab(this, MyTab.STYLE_TAB, R.id.ll_MyTabContainer, 14);
		for (int i = 0; i < arrRootClass.size(); i++)
			myTab.add(arrRootClass.get(i).title);

		myTab.setOnClickListener(myTabOnClickListener);
		myTab.setMyTabPosition(0);
	}

	private void fillClassList(int position) {
		ArrayList<SubClass> listSubClass = arrRootClass.get(position).listSubClass;

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listSubClass.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", listSubClass.get(i).title);
			// The count is shown with the suffix 本, e.g. 12 becomes "12本".
			map.put("comicCount", listSubClass.get(i).comicCount + "本");
			listItem.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, listItem,
				R.layout.listview_item_classlist, new String[] { "title",
						"comicCount" }, new int[] { R.id.tv_Title,
						R.id.tv_ComicCount });

		ListView listView = (ListView) findViewById(R.id.ListView_ClassList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The root is chosen by the field myTabPosition, not by the argument used when
				// filling, and the two agree because the list is refilled on every tab change.
				ArrayList<SubClass> listSubClass = arrRootClass
						.get(myTabPosition).listSubClass;

				String type = arrRootClass.get(myTabPosition).type;
				int subClassId = listSubClass.get(position).id;

				Bundle bundle = new Bundle();
				bundle.putString("fromactivityname", "classlist");
				bundle.putString("activitytitle",
						listSubClass.get(position).title + "漫画");
				// The key is the root's type string and the value is the subcategory id as text,
				// because Activity_ComicList reads areaid, spaceid and classid with getString.
				bundle.putString(type, Integer.toString(subClassId));
				startActivity(new Intent(Activity_Class.this,
						Activity_ComicList.class).putExtras(bundle));
			}
		});
	}

}
