/*
 * Parses a paged bookmark list from a response: status, message, current page, total pages, and
 * each marklist entry built directly into a Mark. Parsing stops silently at the first
 * JSONException, leaving later fields at their defaults.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.Mark;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_MarkList {
	
	public String rsp;
	public String message;
	public int page;
	public int totalPage;

	public ArrayList<Mark> arrMarkList = new ArrayList<Mark>();
	
	public Json_MarkList(JSONObject jsonObj)
	{
    	try {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            page = jsonObj.getInt("page");
            totalPage = jsonObj.getInt("totalpage");
            
            JSONArray markArray = jsonObj.getJSONArray("marklist");
	        for (int i = 0; i < markArray.length(); i++) {
	        	JSONObject mark = markArray.getJSONObject(i);
	        	arrMarkList.add(new Mark(mark));
	        }
        } 
		catch (JSONException e) {
            
    	}
    }

}
