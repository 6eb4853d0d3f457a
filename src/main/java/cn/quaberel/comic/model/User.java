/*
 * Holds a user's id, display name, phone number and email, read from a server JSON object.
 */
package cn.quaberel.comic.model;

import org.json.JSONObject;

//用户
public class User {
	public int Id;
	public String userName;
	public String mobileNo;
	public String eMail;

	public User(JSONObject obj) {
		Id = obj.optInt("id");
		userName = obj.optString("username");
		mobileNo = obj.optString("mobileno");
		eMail = obj.optString("email");
	}
}
