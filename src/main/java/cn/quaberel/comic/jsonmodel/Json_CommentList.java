/*
 * Parses one page of comments: status, message, current and total page, and each commentlist entry
 * turned into a Comment in order. A JSONException is swallowed, so later fields keep their
 * defaults and the list holds only the entries parsed before the failure.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_CommentList {

	public String rsp;
	public String message;
	public int page;
	public int totalPage;
	
	public ArrayList<Comment> arrCommentList = new ArrayList<Comment>();
	
	public Json_CommentList(JSONObject jsonObj) {
    	try {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            page = jsonObj.getInt("page");
            totalPage = jsonObj.getInt("totalpage");
            
            JSONArray commentArray = jsonObj.getJSONArray("commentlist");
	        for (int i = 0; i < commentArray.length(); i++) {
	        	JSONObject jsonComment = commentArray.getJSONObject(i);
	        	arrCommentList.add(new Comment(jsonComment));
	        }
        } 
		catch (JSONException e) {
            
    	}
    }
}
