/*
 * Wraps the app's private SharedPreferences file named "config" with typed save and read calls.
 * Each Save overload writes one key synchronously and returns false only when an exception is
 * thrown. Each getter returns the stored value or the given default.
 */
package cn.quaberel.comic.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared {
	private SharedPreferences shared;
	
	public Shared (Context context){
		// Every instance opens the same file, so values saved through one are read by any other.
		shared = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	
	/**
	 * 存储String型的共享参数
	 */
	public boolean Save(String key,String v){
		boolean ret = false;
		try{
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(key, v);
			// commit's own success result is ignored, so true means no exception was thrown, not
			// that the write was confirmed.
			editor.commit();
			ret = true;
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	
	/**
	 * 存储Boolean值的共享参数
	 */
	public boolean Save(String key,boolean v){
		boolean ret = false;
		try{
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean(key, v);
			editor.commit();
			ret = true;
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	
	/**
	 * 存储Integer值的共享参数
	 */
	public boolean Save(String key,int v){
		boolean ret = false;
		try{
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt(key, v);
			editor.commit();
			ret = true;
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	
	/**
	 * 存储long值的共享参数
	 */
	public boolean Save(String key,long v){
		boolean ret = false;
		try{
			SharedPreferences.Editor editor = shared.edit();
			editor.putLong(key, v);
			editor.commit();
			ret = true;
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	
	/**
	 * 存储float值的共享参数
	 */
	public boolean Save(String key,float v){
		boolean ret = false;
		try{
			SharedPreferences.Editor editor = shared.edit();
			editor.putFloat(key, v);
			editor.commit();
			ret = true;
		}
		catch(Exception e)
		{
		}
		return ret;
	}
	
	/**
	 * 获取String值的共享参数
	 */
	public String getString(String key,String defaultValue){
		// A key saved with another type makes the SharedPreferences getter throw
		// ClassCastException instead of returning the default.
		return shared.getString(key, defaultValue);
	}
	
	/**
	 * 获取Integer值的共享参数
	 */
	public int getInt(String key, int DefaultValue){
		return shared.getInt(key, DefaultValue);
	}
	
	/**
	 * 获取Boolean值的共享参数
	 */
	public boolean getBoolean(String key, boolean DefaultValue){
		return shared.getBoolean(key, DefaultValue);
	}
	
	/**
	 * 获取long值的共享参数
	 */
	public long getLong(String key, long DefaultValue){
		return shared.getLong(key, DefaultValue);
	}
	
	/**
	 * 获取float值的共享参数
	 */
	public float getFloat(String key, float DefaultValue){
		return shared.getFloat(key, DefaultValue);
	}
}
