/*
 * Holds one popular search term and its weekly search count from a server JSON object.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//热门搜索关键字
public class HotKeyword {
	public int id;
	public String keyword;
	public int weekSearchNum;

	public HotKeyword(JSONObject obj) {
		id = obj.optInt("id");
		keyword = obj.optString("keyword");
		weekSearchNum = obj.optInt("weeksearchnum");
	}
}
