/*
 * Holds one volume's id, title and page-file count.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//卷
public class Volume {
	public int id;
	public String title;
	public int filesCount;

	public Volume(JSONObject obj) {
		id = obj.optInt("id");
		title = obj.optString("title");
		filesCount = obj.optInt("filescount");
	}
}
