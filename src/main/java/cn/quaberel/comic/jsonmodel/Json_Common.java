/*
 * Parses a generic status reply into rsp, message and a boxed status flag. The flag stays null if
 * its key is missing or parsing fails earlier.
 */
package cn.quaberel.comic.jsonmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class Json_Common {

	public String rsp;
	public String message;
	public Boolean status;
	
	
	public Json_Common(JSONObject jsonObj)
	{
    	try {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            status = jsonObj.getBoolean("status");
        } 
		catch (JSONException e) {
            
    	}
    }
}
