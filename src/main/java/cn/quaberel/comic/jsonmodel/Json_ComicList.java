/*
 * Parses one page of a comic listing: status, message, page, total pages, sort order, overall
 * comic count, then each comiclist entry as a ComicList in array order. A JSONException ends
 * parsing quietly, so fields after the failing key and any remaining entries are left unset.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.ComicList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_ComicList {
	public String rsp; //返回状态
	public String message; //消息内容
	public int page; //页码
	public int orderBy; //排序
	public int totalPage; //总页数
	public int comicCount; //漫画总数

	public ArrayList<ComicList> arrComicList = new ArrayList<ComicList>();
	
	public Json_ComicList(JSONObject jsonObj) {
        try {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            page = jsonObj.getInt("page");
            totalPage = jsonObj.getInt("totalpage");
            orderBy = jsonObj.getInt("orderby");
            comicCount = jsonObj.getInt("comiccount");
            
            JSONArray comicArray = jsonObj.getJSONArray("comiclist");
	        for (int i = 0; i < comicArray.length(); i++) {
	        	JSONObject subComic = comicArray.getJSONObject(i);
	        	arrComicList.add(new ComicList(subComic));
	        }

        } 
		catch (JSONException e) {
            
    	}
    }
}
