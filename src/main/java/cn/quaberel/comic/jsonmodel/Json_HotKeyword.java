/*
 * Parses the hot-keyword response into status, message and a list of HotKeyword objects in array
 * order, printing the stack trace if a key is missing.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.HotKeyword;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_HotKeyword {
	public String rsp;
	public String message;
	
	public ArrayList<HotKeyword> arrHotKeywordList = new ArrayList<HotKeyword>();
	
	public Json_HotKeyword(JSONObject jsonObj) {
       try {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            JSONArray array = jsonObj.getJSONArray("hotkeywordlist");
            // The list is replaced only after the array is found, so a missing array leaves the
            // initial empty list rather than null.
            arrHotKeywordList = new ArrayList<HotKeyword>();
        	
            for (int i = 0; i < array.length(); i++) {
	        	JSONObject hotKeyword = array.getJSONObject(i);
	        	arrHotKeywordList.add(new HotKeyword(hotKeyword));
	        }
            
        } catch (JSONException e) {
            e.printStackTrace();
    	}
    }
}
