/*
 * Stores reading bookmarks in a local SQLite table named Mark, one row per bookmark with comic,
 * volume, page and a date string. The constructor creates the table if it is absent, so the other
 * methods can be called right away. Those methods insert, delete (by row, volume or comic),
 * update, count and read rows back. Reads map columns by position 0 to 6, so they depend on the
 * column order in the create statement. The caller supplies the database handle, and this class
 * never closes it.
 */
package cn.quaberel.comic.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.quaberel.comic.model.Mark;

import java.util.ArrayList;

public class DALMark {

	private Context context;
	private SQLiteDatabase db;
	
	private String tableName = "Mark";
	
	public DALMark(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
		createTable();
	}
	
	private void createTable(){
		// Declaring ID as integer primary key makes it the SQLite rowid. The column order here
		// fixes the cursor indexes used in getModel and getModelList.
		String sql = "create table if not exists " + tableName + " (ID integer primary key, ComicID integer, ComicTitle varchar, VolumeID integer, VolumeTitle varchar, Page integer, Datetime varchar);";
		db.execSQL(sql);
	}
	
	public void dropTable(){
		String sql = "drop table if exists " + tableName;
		db.execSQL(sql);
	}
	
	public int insert(Mark model){
		int rowid = 0;
		Cursor cursor = null;
		try	{
			String sql = "insert into " + tableName + " (ComicId, ComicTitle, VolumeId, VolumeTitle, Page, Datetime) values (?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{model.comicId, model.comicTitle, model.volumeId, model.volumeTitle, model.page, model.datetime});
			// last_insert_rowid() reports the ID just assigned on this connection. Selecting it
			// from the table returns one row per stored row, all with the same value, so reading
			// the first row is enough.
			cursor = db.rawQuery("select last_insert_rowid() from " + tableName, null);
			if(cursor.moveToFirst()) rowid = cursor.getInt(0);
		}
		finally{
			try{
				// Close failures are swallowed, including a null cursor when the insert threw, so
				// they never replace the original exception.
				cursor.close();
			}
			catch(Exception e){}
		}
		
		return rowid;
	}
	
	public void delete(int Id){
		db.delete(tableName, " ID =" + Id, null);
	}
	
	public void deleteByVolumeId(int volumeId){
		db.delete(tableName, " VolumeID =" + volumeId, null);
	}
	
	public void deleteByComicId(int comicId){
		db.delete(tableName, " ComicID =" + comicId, null);
	}
	
	public void update(Mark model){
		ContentValues values = new ContentValues();
		values.put("ComicID", model.comicId);
		values.put("ComicTitle", model.comicTitle);
		values.put("VolumeID", model.volumeId);
		values.put("VolumeTitle", model.volumeTitle);
		values.put("Page", model.page);
		values.put("Datetime", model.datetime);
		// SQLite matches column names case-insensitively, so id here addresses the ID column and
		// only the row with model.Id is overwritten.
		db.update(tableName, values, "id = " + model.Id, null);
	}
	
	public int getCount(){
		int value = 0;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from " + tableName;
			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			value = cursor.getInt(0);
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		
		return value;
	}
	
	/**
	 * 判定书签是否已经存在
	 * @param volumeId
	 * @param page
	 */
	public boolean exists(int volumeId, int page){
		Cursor cursor = null;
		
		try	{

			String sql = "select * from " + tableName + " where VolumeID =" + volumeId + " and Page=" + page;
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst())
				return true;
		}
		finally{
			try{
				cursor.close();
			}
			catch(Exception e){}
		}
		return false;
	}
	
	
	public Mark getModel(int volumeId, int page){
		Mark model = null;
		Cursor cursor = null;
		try	{
			String sql = "select * from " + tableName + " where VolumeID =" + volumeId + " and Page=" + page;
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				model = new Mark();
				model.Id = cursor.getInt(0);
				model.comicId = cursor.getInt(1);
				model.comicTitle = cursor.getString(2);
				model.volumeId = cursor.getInt(3);
				model.volumeTitle = cursor.getString(4);
				model.page = cursor.getInt(5);
				model.datetime = cursor.getString(6);
			}
		}
		finally	{
			try{
				cursor.close();
			}
			catch(Exception e){}
		}
		return model;
	}
	
	public ArrayList<Mark> getModelList(int comicId, int orderby){
		String wherestr = "";
		String orderbystr = "";
		ArrayList<Mark> list = null;
		Cursor cursor = null;
		
		if(comicId != -1){
			wherestr += " and ComicId = " + comicId;
		}
		
		// 0 sorts oldest ID first and 1 newest first. Any other value adds no order by clause,
		// leaving the row order to SQLite.
		if(orderby == 0){
			orderbystr = " order by id asc";
		}
		else if(orderby == 1){
			orderbystr = " order by id desc";
		}
		try	{
			// The condition 1=1 lets the optional comic filter be appended as an and clause
			// without special-casing the first condition.
			String sql = "select * from " + tableName + " where 1=1 " + wherestr + orderbystr;
			cursor = db.rawQuery(sql, null);
			// list is created only when at least one row matched, so with no matches the method
			// returns null, not an empty list.
			if(cursor.moveToFirst()){
				list = new ArrayList<Mark>();
				while(true){
					Mark model = new Mark();
					model.Id = cursor.getInt(0);
					model.comicId = cursor.getInt(1);
					model.comicTitle = cursor.getString(2);
					model.volumeId = cursor.getInt(3);
					model.volumeTitle = cursor.getString(4);
					model.page = cursor.getInt(5);
					model.datetime = cursor.getString(6);
					list.add(model);
					
					cursor.moveToNext();
					// After a move past the last row the position equals the count, which ends the
					// loop. For example, with 3 rows, positions 0, 1 and 2 are read and the move
					// to 3 breaks.
					if(cursor.getPosition()==cursor.getCount())
						break;
				}
			}
		}
		finally	{
			try	{
				cursor.close();
			}
			catch(Exception e)	{}
		}

		return list;
	}
	
	


}
