/*
 * Holds one subcategory with its id, title and comic count.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//子分类
public class SubClass {
	public int id;
	public String title;
	public int comicCount;

	public SubClass(JSONObject obj) {
		id = obj.optInt("id");
		title = obj.optString("title");
		comicCount = obj.optInt("comiccount");
	}
}
