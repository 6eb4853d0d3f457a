/*
 * Opens a SQLite database whose file name and cursor factory come from the caller, at a fixed
 * schema version with no table setup of its own.
 */
package cn.quaberel.comic.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

//数据库; 各表由DAL类创建
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, CursorFactory factory, String name) {
		// The version is fixed at 1, so onUpgrade below is only reached if this number is raised.
		super(context, name, factory, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
