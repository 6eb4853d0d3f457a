/*
 * Parses a user-info reply into status, message, a boxed success flag and a nested User. A missing
 * key ends parsing silently, so status and user may remain null.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Json_UserInfo
{
	public String rsp;
	public String message;
	public Boolean status;
	public User user;
	
	public Json_UserInfo(JSONObject jsonObj)
	{
    	try {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            status = jsonObj.getBoolean("status");
            JSONObject jsonuser = jsonObj.getJSONObject("user");
            user = new User(jsonuser);
        } 
		catch (JSONException e) {
            
    	}
    }

}
