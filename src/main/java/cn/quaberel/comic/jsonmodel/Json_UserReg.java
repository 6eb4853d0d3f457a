/*
 * Parses a registration reply into rsp, message, a boxed success flag and the nested User. Any
 * JSONException is ignored, so the fields after the failing key stay null.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Json_UserReg
{
	public String rsp;
	public String message;
	public Boolean status;
	public User user;
	
	public Json_UserReg(JSONObject jsonObj)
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
