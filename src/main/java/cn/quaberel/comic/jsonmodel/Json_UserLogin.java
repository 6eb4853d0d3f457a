/*
 * Parses a login reply into rsp, message, a boxed success flag and the nested user object built as
 * a User. A JSONException is swallowed, so user stays null when the user object is absent.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Json_UserLogin {
	
	public String rsp;
	public String message;
	public Boolean status;
	public User user;
	
	public Json_UserLogin(JSONObject jsonObj)
	{
    	try
    	{
             rsp = jsonObj.getString("rsp");
             message =jsonObj.getString("message");
             status = jsonObj.getBoolean("status");
             JSONObject jsonuser = jsonObj.getJSONObject("user");
             user = new User(jsonuser);
        } 
    	catch (JSONException e){}
    }

}
