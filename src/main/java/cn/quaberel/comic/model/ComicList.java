/*
 * Holds one item of a comic listing, copied field by field from a server JSON object.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//漫画列表项
public class ComicList {
	public int id;
	public String title;
	public String author;
	public String picUrl;
	public int volumeCount;
	public int state;
	public int grade;
	public boolean isRecommend;
	public String extData;

	/**
	 * Missing numeric keys become 0, missing text keys empty strings, and a missing recommend flag
	 * becomes false through optBoolean, so a partial reply still builds an object.
	 */
	public ComicList(JSONObject obj) {
		id = obj.optInt("id");
		title = obj.optString("title");
		author = obj.optString("author");
		picUrl = obj.optString("picurl");
		volumeCount = obj.optInt("volumecount");
		state = obj.optInt("state");
		grade = obj.optInt("grade");
		isRecommend = obj.optBoolean("isrecommend");
		extData = obj.optString("extdata");
	}
}
