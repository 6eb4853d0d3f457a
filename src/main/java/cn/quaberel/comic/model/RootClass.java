/*
 * Holds a top-level category with its title, type and the subcategories nested in the same JSON
 * object.
 */
package cn.quaberel.comic.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//根分类
public class RootClass {
	public String title;
	public String type;
	public ArrayList<SubClass> listSubClass = new ArrayList<SubClass>();

	public RootClass(JSONObject obj) {
		title = obj.optString("title");
		type = obj.optString("type");
		// optJSONArray gives null when the key is missing or not an array, which leaves
		// listSubClass empty; any element that is not an object is skipped by the null check
		// below.
		JSONArray array = obj.optJSONArray("listsubclass");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject sub = array.optJSONObject(i);
				if (sub != null)
					listSubClass.add(new SubClass(sub));
			}
		}
	}
}
