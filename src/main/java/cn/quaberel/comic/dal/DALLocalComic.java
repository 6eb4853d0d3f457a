/*
 * Tracks comics that have downloaded volumes in the SQLite table LocalComic, with a flag for
 * whether the files are saved on the SD card. The readers add a LocalVolumeCount column computed
 * from the LocalVolume table, so those queries need that table to exist, and DALLocalVolume's
 * constructor creates it. Deleting a comic cascades through DALLocalVolume, which removes the
 * folder on disk and the related Mark, History and LocalVolume rows before this table's row goes.
 * The boolean flag passes through the integer column by way of Common.booleanToInteger and
 * Common.integerToBoolean.
 */
package cn.quaberel.comic.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.util.Common;

import java.util.ArrayList;

public class DALLocalComic {
	/**
	 * context is kept so that deleteByComicId can build a DALLocalVolume on the same connection.
	 */
	private Context context;
	private SQLiteDatabase db;
	private String tableName = "LocalComic";

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param db
	 */
	public DALLocalComic(Context context, SQLiteDatabase db) {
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
				+ "PicUrl varchar, "
				+ "IsSaveInSDCard integer"
				+ ");";
		db.execSQL(sql);
	}

	public void dropTable() {
		String sql = "drop table if exists " + tableName;
		db.execSQL(sql);
	}

	public int insert(LocalComic model) {
		int result = 0;
		Cursor c = null;
		try {
			String sql = "insert into " + tableName
					+ " (ComicId, ComicTitle, PicUrl, IsSaveInSDCard) values (?,?,?,?)";
			db.execSQL(sql, new Object[] {
					model.comicId, model.comicTitle,
					model.picUrl,
					Common.booleanToInteger(model.isSaveInSDCard) });

			// ID aliases the rowid, so this returns the new row's ID, read from the first of the
			// repeated result rows.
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

	public void deleteByComicId(int comicId) {
		// 先删除卷
		DALLocalVolume dalLV = new DALLocalVolume(context, db);
		// The order matters: DALLocalVolume looks up this comic's row to find its download folder,
		// so that row must still exist when this runs. Building the helper also creates the
		// LocalVolume table if it is missing.
		dalLV.deleteByComicId(comicId);
		
		// Removes every LocalComic row with this ComicID.
		db.delete(tableName, " ComicID =" + comicId, null);
	}

	public void update(LocalComic model) {
		ContentValues values = new ContentValues();

		values.put("ComicID", model.comicId);
		values.put("ComicTitle", model.comicTitle);
		values.put("PicUrl", model.picUrl);
		values.put("IsSaveInSDCard", Common.booleanToInteger(model.isSaveInSDCard));

		// Matches the ID primary key and rewrites all four data columns.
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

	public LocalComic getModel(int comicId) {
		LocalComic model = null;
		Cursor c = null;
		try {
			// The subquery count follows the five table columns, so it lands at index 5. For
			// example, a comic with 3 LocalVolume rows gets localVolumeCount 3, and a comic with
			// none gets 0.
			String sql = "select *,(select count(*) from LocalVolume where ComicID = " + comicId + ") as LocalVolumeCount from " + tableName + " where ComicID =" + comicId;
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				model = new LocalComic();
				model.Id = c.getInt(0);
				model.comicId = c.getInt(1);
				model.comicTitle = c.getString(2);
				model.picUrl = c.getString(3);
				model.isSaveInSDCard = Common.integerToBoolean(c.getInt(4));
				
				model.localVolumeCount = c.getInt(5);
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return model;
	}

	public ArrayList<LocalComic> getModelList() {
		ArrayList<LocalComic> ml = null;
		Cursor c = null;
		try {
			// The correlated subquery counts volumes for each row by LocalComic.ComicID, so each
			// comic gets its own count. No order is given, and null is returned when the table is
			// empty.
			String sql = "select *,(select count(*) from LocalVolume where ComicID = " + tableName + ".ComicID) as LocalVolumeCount from " + tableName;
			c = db.rawQuery(sql, null);

			if (c.moveToFirst()) {
				ml = new ArrayList<LocalComic>();
				// The loop stops once moveToNext passes the last row and the position equals the
				// count.
				while (c.getPosition() != c.getCount()) {
					LocalComic model = new LocalComic();
					model.Id = c.getInt(0);
					model.comicId = c.getInt(1);
					model.comicTitle = c.getString(2);

					model.picUrl = c.getString(3);
					model.isSaveInSDCard = Common.integerToBoolean(c.getInt(4));
					
					model.localVolumeCount = c.getInt(5);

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
