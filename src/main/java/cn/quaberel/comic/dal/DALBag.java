/*
 * Stores the bag list of comics in the SQLite table Bag, one row per saved comic with its title,
 * author, picture URL and a Datetime string. The constructor creates the table if it is missing,
 * so every instance can be used right away. dropTable removes the table, and only a newly built
 * instance creates it again. Rows are looked up, deleted and tested by ComicID, while update
 * targets the ID primary key that insert returns. The readers map columns by position, so they
 * depend on the column order in createTable.
 */
package cn.quaberel.comic.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.quaberel.comic.model.Bag;

import java.util.ArrayList;

public class DALBag {
	private Context context;
	private SQLiteDatabase db;
	private String tableName = "Bag";

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param db
	 */
	public DALBag(Context context, SQLiteDatabase db) {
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
				+ "Datetime varchar);";
		// Because of "if not exists", building the class again and again does no harm, but an
		// existing table keeps its old layout even if this statement is changed.
		db.execSQL(sql);
	}

	public void dropTable() {
		String sql = "drop table if exists " + tableName;
		db.execSQL(sql);
	}

	/**
	 * Column names here differ in case from the table (ComicId vs ComicID), and SQLite matches
	 * them without regard to case.
	 */
	public int insert(Bag model) {
		int result = 0;
		Cursor c = null;
		try {
			String sql = "insert into " + tableName
					+ " (ComicId, ComicTitle, Author, PicUrl, Datetime) values (?,?,?,?,?)";
			db.execSQL(sql, new Object[] {
					model.comicId, model.comicTitle,
					model.author,
					model.picUrl,
					model.datetime });

			// ID is an integer primary key, so it aliases the rowid and last_insert_rowid() yields
			// the new row's ID. The from clause repeats that value once per table row, and only
			// the first copy is read.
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
	 * Removes every row with this ComicID, not just one.
	 */
	public void delete(int comicId) {
		db.delete(tableName, " ComicID =" + comicId,null);
	}

	public void update(Bag model) {
		ContentValues values = new ContentValues();

		values.put("ComicID", model.comicId);
		values.put("ComicTitle", model.comicTitle);
		values.put("Author", model.author);
		values.put("PicUrl", model.picUrl);
		values.put("Datetime", model.datetime);

		// Matches on the ID primary key and overwrites every column, ComicID included. An Id that
		// matches no row changes nothing.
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
	 * Reads only the first matching row, with no order set, and returns null when no row matches.
	 */
	public Bag getModel(int comicId) {
		Bag model = null;
		Cursor c = null;
		try {
			String sql = "select * from " + tableName + " where ComicID =" + comicId;
			c = db.rawQuery(sql, null);

			if (c.moveToFirst()) {
				model = new Bag();
				model.Id = c.getInt(0);
				model.comicId = c.getInt(1);
				model.comicTitle = c.getString(2);

				model.author = c.getString(3);
				model.picUrl = c.getString(4);
				model.datetime = c.getString(5);
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return model;
	}

	public ArrayList<Bag> getModelList() {
		ArrayList<Bag> ml = null;
		Cursor c = null;
		try {
			// Datetime is compared as text, so the list is newest first only when the stored
			// strings sort in time order.
			String sql = "select * from " + tableName + " order by datetime desc";
			c = db.rawQuery(sql, null);

			// With no rows the method returns null, not an empty list.
			if (c.moveToFirst()) {
				ml = new ArrayList<Bag>();
				// moveToNext past the last row leaves the position equal to the count, which ends
				// the loop. With 3 rows, positions 0, 1 and 2 are read, and position 3 stops it.
				while (c.getPosition() != c.getCount()) {
					Bag model = new Bag();
					model.Id = c.getInt(0);
					model.comicId = c.getInt(1);
					model.comicTitle = c.getString(2);
					model.author = c.getString(3);
					model.picUrl = c.getString(4);
					model.datetime = c.getString(5);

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
