/*
 * Checks a server reply by parsing it as JSON, reading its "data" string, parsing that as JSON
 * again and requiring a non-empty "rsp"; any parse error or missing key gives false.
 */
package cn.quaberel.comic.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {
	
	public Json(){
		
	}
	
	/**
	 * 校验是否为JSON数据(主要校验特征是否正确)
	 * @param json
	 * @return
	 */
    public static boolean VerifyJson(String json){
    	try{
    		JSONObject jsonObject = new JSONObject(json);
    		String jsonData = jsonObject.getString("data");
    		if(jsonData.equals("") == false && new JSONObject(jsonData).getString("rsp").equals("") == false){
    			return true;
    		}
    		
    	}catch (JSONException e) {
    	  } 
    	
    	return false;
    }
}
