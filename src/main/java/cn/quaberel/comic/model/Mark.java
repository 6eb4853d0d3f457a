/*
 * Holds one bookmark, either parsed from a server JSON object or left blank for the caller to
 * fill.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//书签
public class Mark {
	public int Id;
	public int comicId;
	public String comicTitle;
	public int volumeId;
	public String volumeTitle;
	public int page;
	public String datetime;

	public Mark() {
	}

	/**
	 * Each key is read with opt*, so a missing one gives 0 or an empty string rather than an
	 * error.
	 */
	public Mark(JSONObject obj) {
		Id = obj.optInt("id");
		comicId = obj.optInt("comicid");
		comicTitle = obj.optString("comictitle");
		volumeId = obj.optInt("volumeid");
		volumeTitle = obj.optString("volumetitle");
		page = obj.optInt("page");
		datetime = obj.optString("datetime");
	}
}
