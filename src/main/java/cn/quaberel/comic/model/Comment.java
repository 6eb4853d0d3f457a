/*
 * Holds one user comment on a comic, either parsed from a server JSON object or blank.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//评论
public class Comment {
	public int Id;
	public int userId;
	public String userName;
	public int comicId;
	public String content;
	public String datetime;

	public Comment() {
	}

	/**
	 * Absent keys yield 0 or an empty string rather than an exception.
	 */
	public Comment(JSONObject obj) {
		Id = obj.optInt("id");
		userId = obj.optInt("userid");
		userName = obj.optString("username");
		comicId = obj.optInt("comicid");
		content = obj.optString("content");
		datetime = obj.optString("datetime");
	}
}
