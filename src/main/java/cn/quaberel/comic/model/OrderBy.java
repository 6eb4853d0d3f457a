/*
 * Holds one sort option, a display name with its numeric value.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//排序方式
public class OrderBy {
	public String name;
	public int value;

	public OrderBy(JSONObject obj) {
		name = obj.optString("name");
		value = obj.optInt("value");
	}
}
