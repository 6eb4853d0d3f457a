/*
 * Parses a volume reading configuration: comic and volume identity, the previous and next volume
 * ids, total pages, reading direction, a domain string, and the files array copied into a String
 * array of equal length. Any JSONException is swallowed, and files stays null if parsing stops
 * before the array.
 */
package cn.quaberel.comic.jsonmodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json_VolumeConfig {
	
	public String rsp;
	public String message;
	public int comicId;
	public String comicTitle;
	public String author;
	public String picUrl;
	public int volumeId;
	public String volumeTitle;
	public int prevId;
	public int nextId;
	public int totalPage;
	public byte readDirection;
	public String domain;
	public String[] files;
	
	/**
	 * The constructor does not read page, volumeTitleLength or prevTotalPage from JSON, so they
	 * start at 0.
	 */
	public int page; //页码
	
	public int volumeTitleLength;
	public int prevTotalPage;
  
	public Json_VolumeConfig(JSONObject jsonObj)
	{
		try	{
            rsp = jsonObj.getString("rsp");
            message =jsonObj.getString("message");
            comicId = jsonObj.getInt("comicid");
            comicTitle = jsonObj.getString("comictitle");
            author = jsonObj.getString("author");
            picUrl = jsonObj.getString("picurl");
            volumeId = jsonObj.getInt("volumeid");
            volumeTitle = jsonObj.getString("volumetitle");
            prevId = jsonObj.getInt("previd");
            nextId = jsonObj.getInt("nextid");
            totalPage = jsonObj.getInt("totalpage");
            // The byte cast wraps values outside -128 to 127.
            readDirection = (byte)jsonObj.getInt("readdirection");
            domain = jsonObj.getString("domain");

	        JSONArray fileArray = jsonObj.getJSONArray("files");	        
	        // The array is sized from the JSON array's length, so an empty files array gives a
	        // zero-length array rather than null.
	        files = new String[fileArray.length()];
	 	    for (int i=0;i<fileArray.length();i++)
	 	    {
	 	        files[i] = fileArray.getString(i) ;	        
	 	    }
	 	
        }
		catch (JSONException e){}
    }

}
