/*
 * Reads the second and third columns of the first row of local table T0 and returns them as a
 * two-element string array.
 */
package cn.quaberel.comic.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 读取 T0 表第一行的两个字段
 */
public class DALUpdate
{
	private Context context;
	private SQLiteDatabase db;
	
	public DALUpdate(Context context, SQLiteDatabase db)
	{
		this.context = context;
		this.db = db;
	}
	
	public String[] getModel()
	{
		String[] s = null;
		Cursor cursor = null;
		
		try
		{
			// The array is allocated before querying, so a missing table, a caught failure or an
			// empty table all give {null, null} rather than null.
			s = new String[2];
			String sql = "select * from " + "T0" + " where 1=1";
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst())
			{
				s[0] = cursor.getString(1);
				s[1] = cursor.getString(2);
			}
		}
		catch(Exception e){}
		finally
		{
			try
			{
				cursor.close();
			}
			catch(Exception e){}
		}
		
		return s;
	}
	
	
}
