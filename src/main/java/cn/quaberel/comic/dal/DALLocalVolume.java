/*
 * Records downloaded volumes in the SQLite table LocalVolume, with the crop file count, progress
 * and download status of each volume, and ties them to the parent LocalComic row. The constructor
 * builds a DALLocalComic on the same connection. That helper adds the parent comic on insert and
 * finds the download folder on delete. Deleting removes the folder on disk first, then the Mark
 * and History rows, then the LocalVolume rows. getCount and getModelList take -1 to mean no filter
 * on a field. getModel and exists find a volume by VolumeID alone, not by comic and volume
 * together.
 */
package cn.quaberel.comic.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.quaberel.comic.core.ActivityGroup_Base;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.util.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class DALLocalVolume {
	private Context context;
	private SQLiteDatabase db;
	private String tableName = "LocalVolume";
	/**
	 * dalLC.getModel counts LocalVolume rows in a subquery. That works here because this
	 * constructor creates LocalVolume before any method can call it.
	 */
	DALLocalComic dalLC;

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param db
	 */
	public DALLocalVolume(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;

		this.dalLC = new DALLocalComic(context, db);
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
				+ "VolumeID integer, "
				+ "VolumeTitle varchar, "
				+ "CropFilesCount integer, "
				+ "Progress integer, "
				+ "DownStatus integer"
				+ ");";
		db.execSQL(sql);
	}

	public void dropTable() {
		String sql = "drop table if exists " + tableName;
		db.execSQL(sql);
	}

	/**
	 * The parent comic is inserted only when no LocalComic row has localComic.comicId, and the
	 * volume only when no row has model.volumeId. If the volume already exists, nothing is written
	 * and 0 is returned. Otherwise the new ID comes from last_insert_rowid().
	 */
	public int insert(LocalComic localComic, LocalVolume model) {
		int result = 0;
		Cursor c = null;
		try {
			// 先插入Comic
			if (dalLC.getModel(localComic.comicId) == null) {// 不存在
				dalLC.insert(localComic);
			}
			if (getModel(model.volumeId) == null) {// 不存在
				String sql = "insert into " + tableName
						+ " (ComicId,VolumeId,VolumeTitle,CropFilesCount,Progress,DownStatus) values (?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] {
						model.comicId,
						model.volumeId,
						model.volumeTitle,
						model.cropFilesCount,
						model.progress,
						model.downStatus });

				c = db.rawQuery("select last_insert_rowid() from " + tableName,
						null);
				if (c.moveToFirst()) {
					result = c.getInt(0);
				}
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return result;
	}

	public void deleteByVolumeId(int comicId, int volumeId) {
		// 找到Comic,删除卷区的文件
		LocalComic model = dalLC.getModel(comicId);
		if (model != null) {
			// Builds the volume folder from the comic's storage flag. For example, comic 12 and
			// volume 345 give <downPath>/12/345/. Without a LocalComic row the folder stays on
			// disk, but the database rows below are still deleted.
			File dir = new File(ActivityGroup_Base.getDownPath(model.isSaveInSDCard) 
					+ "/" + comicId + "/"
					+ volumeId + "/");
			FileHelper.delDir(dir);
		}
		
		// 先删除Mark
		DALMark dalMark = new DALMark(context, db);
		// Mark and History rows go by volume ID alone, before the volume row itself.
		dalMark.deleteByVolumeId(volumeId);
		
		// 再删除History
		DALHistory dalHistory = new DALHistory(context, db);
		dalHistory.deleteByVolumeId(volumeId);
		
		// Removes rows with this VolumeID whatever their ComicID. The comicId argument only picks
		// the folder.
		db.delete(tableName, " VolumeID =" + volumeId, null);
	}
	
	public void deleteByComicId(int comicId) {
		// 找到Comic,删除
		LocalComic model = dalLC.getModel(comicId);
		if (model != null) {
			// The whole comic folder, <downPath>/<comicId>/, is removed, which covers every volume
			// inside it.
			File dir = new File(ActivityGroup_Base.getDownPath(model.isSaveInSDCard) 
					+ "/" + comicId
					+ "/");
			FileHelper.delDir(dir);
		}
		
		// 先删除Mark
		DALMark dalMark = new DALMark(context, db);
		dalMark.deleteByComicId(comicId);
		
		// 再删除History
		DALHistory dalHistory = new DALHistory(context, db);
		dalHistory.deleteByComicId(comicId);
		
		// Removes every volume row of the comic. The LocalComic row itself is left to the caller,
		// as DALLocalComic.deleteByComicId does.
		db.delete(tableName, " ComicID =" + comicId,null);
	}

	public void update(LocalVolume model) {
		ContentValues values = new ContentValues();

		values.put("ComicID", model.comicId);
		values.put("VolumeID", model.volumeId);
		values.put("VolumeTitle", model.volumeTitle);
		values.put("CropFilesCount", model.cropFilesCount);
		values.put("Progress", model.progress);
		values.put("DownStatus", model.downStatus);

		// Matches the ID primary key and rewrites every column.
		db.update(tableName, values, "id = " + model.Id, null);
	}

	/**
	 * -1 skips a filter. getCount(7, -1) runs "select count(*) from LocalVolume where 1=1  and
	 * ComicId = 7", and getCount(-1, -1) counts all rows. The "where 1=1" lets each filter be
	 * appended with " and".
	 */
	public int getCount(int comicId, int downStatus) {
		int result = 0;
		Cursor c = null;
		
		String where = "";
		if(comicId != -1) {
			where += " and ComicId = " + comicId;
		}
		if(downStatus != -1) {
			where += " and DownStatus = " + downStatus;
		}
		
		try {
			String sql = "select count(*) from " + tableName + " where 1=1 " + where;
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

	public boolean exists(int volumeId) {
		boolean result = false;
		Cursor c = null;
		try {
			String sql = "select * from " + tableName + " where VolumeID =" + volumeId;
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
	 * Returns the first row with this VolumeID, in no set order, or null if there is none.
	 */
	public LocalVolume getModel(int volumeId) {
		LocalVolume model = null;
		Cursor c = null;
		try {
			String sql = "select * from " + tableName + " where VolumeID =" + volumeId;
			c = db.rawQuery(sql, null);

			if (c.moveToFirst()) {
				model = new LocalVolume();
				model.Id = c.getInt(0);
				model.comicId = c.getInt(1);
				model.volumeId = c.getInt(2);

				model.volumeTitle = c.getString(3);
				model.cropFilesCount = c.getInt(4);

				model.progress = c.getInt(5);
				model.downStatus = c.getInt(6);
			}
		} finally {
			try {
				c.close();
			} catch (Exception ex) {
			}
		}

		return model;
	}

	public ArrayList<LocalVolume> getModelList(int comicId, int orderby) {
		String where = "";
		String order = "";
		ArrayList<LocalVolume> ml = null;
		Cursor c = null;
		try {
			if(comicId != -1) {
				where += " and comicid = " + comicId;
			}
			
			// 排序
			// 0升序, 1降序, 其它不排序
			if(orderby == 0) {
				order = " order by VolumeID asc";
			} else if(orderby == 1) {
				order = " order by VolumeID desc";
			}
			
			String sql = "select * from " + tableName + " where 1=1 " + where + order;
			// For example, getModelList(5, 1) runs "select * from LocalVolume where 1=1  and
			// comicid = 5 order by VolumeID desc".
			c = db.rawQuery(sql, null);

			// With no rows the method returns null, not an empty list. Otherwise the loop reads
			// each row until the position passes the last one and equals the count.
			if (c.moveToFirst()) {
				ml = new ArrayList<LocalVolume>();
				while (c.getPosition() != c.getCount()) {
					LocalVolume model = new LocalVolume();
					model.Id = c.getInt(0);
					model.comicId = c.getInt(1);
					model.volumeId = c.getInt(2);
					model.volumeTitle = c.getString(3);
					model.cropFilesCount = c.getInt(4);
					model.progress = c.getInt(5);
					model.downStatus = c.getInt(6);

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
