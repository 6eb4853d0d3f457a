/*
 * Parses the client start-up response into login status, download thread limit and wait time, two
 * lists of sort options, an update record and a user record. All keys are read in a fixed order
 * inside one try block, so the first missing or mistyped key stops parsing. Every field after it
 * keeps its default (null, false, 0 or an empty list), and the stack trace is printed.
 */
package cn.quaberel.comic.jsonmodel;

import cn.quaberel.comic.model.OrderBy;
import cn.quaberel.comic.model.Update;
import cn.quaberel.comic.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_ClientStart {
	
	 public String rsp;
	 public String message;
	 public boolean loginStatus;
	 public ArrayList<OrderBy> arrComicListOrderBy = new ArrayList<OrderBy>();
	 public ArrayList<OrderBy> arrTopListOrderBy = new ArrayList<OrderBy>();
	 public int downMaxThread;
	 public int downWaitMillisecond;
	 public Update update;
	 public User user;
	  
	 public Json_ClientStart(JSONObject jsonObj)
	 {
		 try
		 {
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            loginStatus = jsonObj.getBoolean("loginstatus");
            downMaxThread = jsonObj.getInt("downmaxthread");
            downWaitMillisecond = jsonObj.getInt("downwaitmillisecond");
            
            // Comic-list and top-list sort options are kept in separate lists, each filled in
            // array order.
            JSONArray comicListOrderByArray = jsonObj.getJSONArray("comiclistorderby");
	        for (int i = 0; i < comicListOrderByArray.length(); i++)
	        {
	        	JSONObject orderBy = comicListOrderByArray.getJSONObject(i);
	        	arrComicListOrderBy.add(new OrderBy(orderBy));
	        }
	        
	        JSONArray topListOrderByArray = jsonObj.getJSONArray("toplistorderby");
	        for (int i = 0; i < topListOrderByArray.length(); i++)
	        {
	        	JSONObject orderBy = topListOrderByArray.getJSONObject(i);
	        	arrTopListOrderBy.add(new OrderBy(orderBy));
	        }
	        
	        // update and user are read last, so they stay null whenever any earlier key fails.
	        JSONObject updateJson = jsonObj.getJSONObject("update");
	        update = new Update(updateJson);
	        
	        JSONObject jsonuser = jsonObj.getJSONObject("user");
			user = new User(jsonuser);
         }
		 catch (JSONException e)
		 {
			 e.printStackTrace();
    	 }
    }
}
