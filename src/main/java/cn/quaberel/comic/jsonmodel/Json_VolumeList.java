/*
 * Parses one page of a comic's volume list: page, total pages, current sort order, comic id,
 * title, volume count and cover url. It then builds the available sort options as OrderBy and the
 * volumes as Volume, each in array order. It reads no rsp or message. A JSONException is
 * swallowed, leaving later fields at their defaults.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.OrderBy;
import cn.quaberel.comic.model.Volume;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_VolumeList {
	public String comicTitle;
	public int comicId;
	public String picUrl;
	public int volumeCount;
	public int page;
	public int orderBy;
	public int totalPage;

	public ArrayList<Volume> arrVolumeList = new ArrayList<Volume>();
	public ArrayList<OrderBy> arrOrderList = new ArrayList<OrderBy>();
	
	public Json_VolumeList(JSONObject jsonObj) {
        try {
            page = jsonObj.getInt("page");
            totalPage = jsonObj.getInt("totalpage");
            orderBy = jsonObj.getInt("orderby");
            comicId = jsonObj.getInt("comicid");
            comicTitle = jsonObj.getString("comictitle");
            volumeCount = jsonObj.getInt("volumecount");
            picUrl = jsonObj.getString("picurl");
            
            JSONArray orderByArray = jsonObj.getJSONArray("orderbylist");
            // The list is reassigned only after orderbylist is found. If the key is missing, the
            // initial empty list remains, so neither list is ever null.
            arrOrderList = new ArrayList<OrderBy>();
        	for (int i = 0; i < orderByArray.length(); i++) {
	        	JSONObject jsonOrderBy = orderByArray.getJSONObject(i);
	        	arrOrderList.add(new OrderBy(jsonOrderBy));
	        }
        	
            
            JSONArray volumeArray = jsonObj.getJSONArray("volumelist");
	        for (int i = 0; i < volumeArray.length(); i++) {
	        	JSONObject jsonVolume = volumeArray.getJSONObject(i);
	        	arrVolumeList.add(new Volume(jsonVolume));
	        }
        } 
	    catch (JSONException e) {
            
    	}
    }
}
