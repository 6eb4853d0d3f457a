/*
 * Parses the main-screen recommendation response: status, message and each
 * androidmainrecommendlist entry as a MainRecommend, in array order. A JSONException is swallowed,
 * so arrMainRecommend may be empty or partly filled but is never null.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.MainRecommend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_MainRecommend {

	public String rsp;
	public String message;
	
	public ArrayList<MainRecommend> arrMainRecommend = new ArrayList<MainRecommend>();
	
	public Json_MainRecommend(JSONObject jsonObj)
	{
    	try
    	{
             rsp = jsonObj.getString("rsp");
             message =jsonObj.getString("message");
             
             JSONArray recommendArray = jsonObj.getJSONArray("androidmainrecommendlist");
 	         for (int i = 0; i < recommendArray.length(); i++)
 	         {
 	        	JSONObject jsonRecommend = recommendArray.getJSONObject(i);
 	        	arrMainRecommend.add(new MainRecommend(jsonRecommend));
 	         }
        }
    	catch (JSONException e){}
    }
	
	
}
