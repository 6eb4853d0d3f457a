/*
 * Parses a paged bag-list response: status, message, current page, total pages, and each baglist
 * entry turned into a Bag in array order. A missing or mistyped key stops parsing silently, so
 * later fields keep their defaults and arrBag holds only the entries added before the failure.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.Bag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_BagList {
	public String rsp;
	public String message;
	public int page;
	public int totalPage;
	
	public ArrayList<Bag> arrBag = new ArrayList<Bag>();
	
	public Json_BagList(JSONObject jsonObj) {
    	try {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            
            page = jsonObj.getInt("page");
            totalPage = jsonObj.getInt("totalpage");
            
            JSONArray bagArray = jsonObj.getJSONArray("baglist");
	        for (int i = 0; i < bagArray.length(); i++) {
	        	JSONObject bag = bagArray.getJSONObject(i);
	        	arrBag.add(new Bag(bag));
	        }
        } 
		catch (JSONException e) {
            
    	}
    }
}
