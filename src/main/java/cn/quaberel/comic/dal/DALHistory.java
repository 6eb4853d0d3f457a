/*
 * Keeps the reading history in the SQLite table History: which comic, volume and page was reached,
 * whether it was read locally, and when. The constructor creates the table if it is missing.
 * insert returns the new ID, update rewrites a row by that ID, and the readers map columns by
 * their position in createTable. Rows can be removed per comic, per volume or all at once, and
 * DALLocalVolume calls the per-comic and per-volume deletes when downloaded volumes are removed.
 * getOldestComicId picks the comic with the earliest Datetime.
 */
package cn.quaberel.comic.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.quaberel.comic.model.History;

import java.util.ArrayList;

public class DALHistory {
	private Context context;
	private SQLiteDatabase db;
	private String tableName = "History";

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param db
	 */
	public DALHistory(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
		// 初始化表
		createTable();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// // 数据操作
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void createTable() {
		String sql = "create table if not exists " + tableName
				+ " (ID integer primary key, "
				+ "ComicID integer, "
				+ "ComicTitle varchar, "
				+ "Author varchar, "
				+ "PicUrl varchar, "
				+ "VolumeID integer, "
				+ "VolumeTitle varchar, "
				+ "Page integer, "
				+ "IsLocal varchar, "
				+ "Datetime varchar);";
		db.execSQL(sql);
	}

	public void dropTable() {
		String sql = "drop table if exists " + tableName;
		db.execSQL(sql);
	}

	public int insert(History model) {
		int result = 0;
		Cursor c = null;
		try {
			String sql = "insert into " + tableName
					+ " (ComicId, ComicTitle, Author, PicUrl, VolumeID, VolumeTitle, Page, IsLocal, Datetime) values (?,?,?,?,?,?,?,?,?)";
			// IsLocal 以 "true"/"false" 文本保存
			db.execSQL(sql, new Object[] {
					model.comicId, model.comicTitle,
					model.author,
					model.picUrl,
					model.volumeId,
					model.volumeTitle,
					model.page,
					String.valueOf(model.isLocal),
					model.datetime });

			// ID aliases the rowid, so last_insert_rowid() is the new row's ID. The from clause
			// returns that value once per row, and the first copy is taken.
			c = db.rawQuery("select last_insert_rowid() from " + tableName,
					null);
			if (c.moveToFirst()) {
				result = c.getInt(0);
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	/**
	 * Removes all history rows of the comic, across every volume.
	 */
	public void deleteByComicId(int comicId) {
		db.delete(tableName, " ComicID =" + comicId,null);
	}

	/**
	 * Matches VolumeID alone, so rows of any comic with this volume ID are removed.
	 */
	public void deleteByVolumeId(int volumeId) {
		db.delete(tableName, " VolumeID =" + volumeId,null);
	}

	public void deleteAll() {
		// " 1 = 1" is true for every row, so all rows go while the table itself stays.
		db.delete(tableName, " 1 = 1",null);
	}
	
	/**
	 * Sorts Datetime ascending as text, so the first row is the earliest only if the strings sort
	 * in time order. On an empty table, reading row 0 throws, and the exception leaves the method
	 * after the cursor is closed.
	 */
	public int getOldestComicId() {
		int result = 0;
		Cursor c = null;
		try {
			String sql = "select ComicID from " + tableName + " order by Datetime";
			c = db.rawQuery(sql, null);

			c.moveToFirst();
			result = c.getInt(0);
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}
	

	public void update(History model) {
		ContentValues values = new ContentValues();

		values.put("ComicID", model.comicId);
		values.put("ComicTitle", model.comicTitle);
		values.put("Author", model.author);
		values.put("PicUrl", model.picUrl);
		values.put("VolumeID", model.volumeId);
		values.put("VolumeTitle", model.volumeTitle);
		// The lowercase "page" and "islocal" still reach Page and IsLocal, because SQLite column
		// names ignore case.
		values.put("page", model.page);
		// toString writes the same "true"/"false" text that insert stores.
		values.put("islocal", model.isLocal.toString());
		values.put("Datetime", model.datetime);

		db.update(tableName, values, "id = " + model.Id, null);
	}

	public int getCount() {
		int result = 0;
		Cursor c = null;
		try {
			String sql = "select count(*) from " + tableName + "";
			c = db.rawQuery(sql, null);

			c.moveToFirst();
			result = c.getInt(0);
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	public boolean exists(int comicId) {
		boolean result = false;
		Cursor c = null;
		try {
			String sql = "select * from " + tableName + " where ComicID =" + comicId;
			c = db.rawQuery(sql, null);

			result = c.moveToFirst();
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	/**
	 * Looks up by comic, not by volume. When one comic has several history rows, the first row the
	 * query returns is used, and no order is set.
	 */
	public History getModel(int comicId) {
		History model = null;
		Cursor c = null;
		try {
			String sql = "select * from " + tableName + " where ComicID =" + comicId;
			c = db.rawQuery(sql, null);

			if (c.moveToFirst()) {
				model = new History();
				model.Id = c.getInt(0);
				model.comicId = c.getInt(1);
				model.comicTitle = c.getString(2);

				model.author = c.getString(3);
				model.picUrl = c.getString(4);
				model.volumeId = c.getInt(5);
				model.volumeTitle = c.getString(6);
				model.page = c.getInt(7);
				// parseBoolean gives true only for "true", ignoring case, so null or any other
				// text reads as false.
				model.isLocal = Boolean.parseBoolean(c.getString(8));
				model.datetime = c.getString(9);
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return model;
	}

	public ArrayList<History> getModelList() {
		ArrayList<History> ml = null;
		Cursor c = null;
		try {
			String sql = "select * from " + tableName + " order by datetime desc";
			c = db.rawQuery(sql, null);

			// With no rows the method returns null, not an empty list.
			if (c.moveToFirst()) {
				ml = new ArrayList<History>();
				// The position reaches the count only after moveToNext passes the last row. For 2
				// rows, positions 0 and 1 are read and position 2 ends the loop.
				while (c.getPosition() != c.getCount()) {
					History model = new History();
					model.Id = c.getInt(0);
					model.comicId = c.getInt(1);
					model.comicTitle = c.getString(2);
					model.author = c.getString(3);
					model.picUrl = c.getString(4);
					model.volumeId = c.getInt(5);
					model.volumeTitle = c.getString(6);
					model.page = c.getInt(7);
					model.isLocal = Boolean.parseBoolean(c.getString(8));
					model.datetime = c.getString(9);

					ml.add(model);
					c.moveToNext();
				}
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return ml;
	}

}
