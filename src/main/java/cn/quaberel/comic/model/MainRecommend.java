/*
 * Holds one home-page recommendation, read from a server JSON object.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//首页推荐
public class MainRecommend {
	public int comicId;
	public String title;
	public String picUrl;

	public MainRecommend(JSONObject obj) {
		comicId = obj.optInt("comicid");
		title = obj.optString("title");
		picUrl = obj.optString("picurl");
	}
}
