/*
 * Holds the server's client-update notice: version text, release notes and the package URL.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//客户端更新信息
public class Update {
	public String version;
	public String content;
	public String url;

	public Update(JSONObject obj) {
		version = obj.optString("version");
		content = obj.optString("content");
		url = obj.optString("url");
	}
}
