/*
 * Holds one shelf entry, either filled from a server JSON object or left blank for the caller to
 * set.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//书架
public class Bag {
	public int Id;
	public int comicId;
	public String comicTitle;
	public String author;
	public String picUrl;
	public String datetime;

	public Bag() {
	}

	/**
	 * optInt and optString do not throw on a missing key; they give 0 and an empty string instead.
	 */
	public Bag(JSONObject obj) {
		Id = obj.optInt("id");
		comicId = obj.optInt("comicid");
		comicTitle = obj.optString("comictitle");
		author = obj.optString("author");
		picUrl = obj.optString("picurl");
		datetime = obj.optString("datetime");
	}
}
