/*
 * Parses a single comic detail response into flat public fields, and implements Serializable so an
 * instance can be serialized whole. Area, subject, state and grade ids are narrowed to byte and
 * volumeCount to short by casting. Any JSONException is swallowed, leaving the fields after the
 * failing key at their defaults.
 */
package cn.quaberel.comic.jsonmodel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Json_Comic implements Serializable
{

	/**
	 * An explicit serialVersionUID means Java serialization does not derive one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 3040176837769962141L;
	
	public String rsp; //返回状态
	public String message; //消息内容
	public int id; //漫画id
	public String title; //漫画标题
	public String author; //作者
	public byte areaId; //地区id
	public String areaTitle; //地区标题
	public byte spaceId; //题材id
	public String spaceTitle; //题材标题
	public String classId; //分类标题id
	public String classTitle; //分类标题对应的文字,多个标题用逗号分开
	public String content; //内容
	public String datetime; //添加时间
	public String UpdateDatetime; //更新时间
	public short volumeCount; //卷数, 例如更新到308话，这里存308
	public byte state; //连载状态
	public int dayClickNum; //日点击数
	public int weekClickNum; //周点击数
	public int monthClickNum; //月点击数
	public int totalClickNum; //总点击数
	public byte grade; //评分
	public int firstVolumeId; //第一章id
	public String picUrl; //图片路径
	public int commentCount; //评论数量
	public boolean isRecommend; //是否推荐
	
	
	public Json_Comic(JSONObject jsonObj)
	{
		try	{
             rsp = jsonObj.getString("rsp");
             message = jsonObj.getString("message");
             id = jsonObj.getInt("id");
             title = jsonObj.getString("title");
             author = jsonObj.getString("author");
             // A byte cast keeps only the low 8 bits; for example, 300 becomes 44.
             areaId = (byte)jsonObj.getInt("areaid");
             areaTitle = jsonObj.getString("areatitle");
             spaceId = (byte)jsonObj.getInt("spaceid");
             spaceTitle = jsonObj.getString("spacetitle");
             classId = jsonObj.getString("classid");
             // Strips a leading [" and a trailing "] from an array-shaped string. For example,
             // ["a","b"] becomes a","b, so the quotes between items remain.
             classTitle = jsonObj.getString("classtitle").replace("[\"","").replace("\"]", "");
             content = jsonObj.getString("content");
             datetime = jsonObj.getString("datetime");
             UpdateDatetime = jsonObj.getString("updatedatetime");
             // The short cast wraps values above 32767.
             volumeCount = (short)jsonObj.getInt("volumecount");
             state = (byte)jsonObj.getInt("state");
             dayClickNum = jsonObj.getInt("dayclicknum");
             weekClickNum = jsonObj.getInt("weekclicknum");
             monthClickNum = jsonObj.getInt("monthclicknum");
             totalClickNum = jsonObj.getInt("totalclicknum");
             grade = (byte)jsonObj.getInt("grade");
             // The key is read as fristvolumeid and must match the response field exactly.
             firstVolumeId = jsonObj.getInt("fristvolumeid");
             picUrl = jsonObj.getString("picurl");
             commentCount = jsonObj.getInt("commentcount");
             isRecommend = jsonObj.getBoolean("isrecommend");
          }
		catch (JSONException e)
		{
     	}
	}
}
