/*
 * Checks the download, bag, mark and history tables through their DAL classes, with rows inserted
 * directly. Inserting a volume also creates its comic's row and skips a duplicate. Volumes are
 * listed and counted by comic and download status. Deleting a volume or comic removes its folder
 * under Config.mobileDownPath, its marks and its history. Bag rows come back newest first and are
 * deleted by comic id.
 */
package cn.quaberel.comic;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.quaberel.comic.dal.DALBag;
import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.dal.DALLocalComic;
import cn.quaberel.comic.dal.DALLocalVolume;
import cn.quaberel.comic.dal.DALMark;
import cn.quaberel.comic.model.Bag;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.model.LocalComic;
import cn.quaberel.comic.model.LocalVolume;
import cn.quaberel.comic.model.Mark;
import cn.quaberel.comic.util.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the downloads, bag, mark and history tables. */
public class DalRulesTest extends AppTest {

	/**
	 * The Robolectric application is the context each DAL opens the database with.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Adds a volume to downloads as the volume list's add button does. */
	private static int add(DALLocalVolume dal, int comicId, int volumeId, int status) {
		// Returns the insert result: the new row id, or 0 when that volume is already stored.
		LocalComic comic = new LocalComic();
		comic.comicId = comicId;
		comic.comicTitle = "漫画" + comicId;
		comic.picUrl = "";
		LocalVolume volume = new LocalVolume();
		volume.comicId = comicId;
		volume.volumeId = volumeId;
		volume.downStatus = status;
		return dal.insert(comic, volume);
	}

	/**
	 * Reduces volumes to their ids so the order can be compared with List.of.
	 */
	private static List<Integer> ids(List<LocalVolume> volumes) {
		List<Integer> ids = new ArrayList<Integer>();
		for (LocalVolume v : volumes)
			ids.add(v.volumeId);
		return ids;
	}

	@Test
	public void localVolumesCountOrderAndFilter() {
		DALLocalVolume dal = new DALLocalVolume(app, Config.db);
		// An empty table gives null, not an empty list.
		assertNull(dal.getModelList(-1, 0));
		assertEquals(1, add(dal, 1, 102, 3));
		assertEquals(2, add(dal, 1, 101, 0));
		// The repeated volume 101 returns 0 and adds no row: the total below stays 3.
		assertEquals(0, add(dal, 1, 101, 0));
		assertEquals(3, add(dal, 2, 201, 3));
		// Volume 102 went in before 101, yet flag 0 returns ascending volume ids and flag 1
		// descending, across comics too.
		assertEquals(List.of(101, 102), ids(dal.getModelList(1, 0)));
		assertEquals(List.of(102, 101), ids(dal.getModelList(1, 1)));
		assertEquals(List.of(201, 102, 101), ids(dal.getModelList(-1, 1)));
		// In getCount(comic, status), -1 means any. Examples: 3 in all, 2 for comic 1, 2 with
		// status 3 (102 and 201), 1 for both.
		assertEquals(3, dal.getCount(-1, -1));
		assertEquals(2, dal.getCount(1, -1));
		assertEquals(2, dal.getCount(-1, 3));
		assertEquals(1, dal.getCount(1, 3));

		DALLocalComic comics = new DALLocalComic(app, Config.db);
		assertEquals(2, comics.getCount());
		// Comic 1 counts its two volumes; the second entry of the comic list is comic 2, with one.
		assertEquals(2, comics.getModel(1).localVolumeCount);
		assertEquals(1, comics.getModelList().get(1).localVolumeCount);
	}

	@Test
	public void deletesCascadeToFilesMarksAndHistory() throws IOException {
		DALLocalVolume dal = new DALLocalVolume(app, Config.db);
		add(dal, 1, 101, 3);
		add(dal, 1, 102, 3);
		DALMark marks = new DALMark(app, Config.db);
		DALHistory history = new DALHistory(app, Config.db);
		for (int volumeId : new int[] { 101, 102 }) {
			Mark mark = new Mark();
			mark.comicId = 1;
			mark.volumeId = volumeId;
			mark.page = 2;
			marks.insert(mark);
			// Real files let the test see what each delete removes from disk.
			new File(Config.mobileDownPath + "/1/" + volumeId).mkdirs();
			new File(Config.mobileDownPath + "/1/" + volumeId + "/1.png").createNewFile();
		}
		History read = new History();
		read.comicId = 1;
		read.volumeId = 101;
		read.isLocal = true;
		// A local history row on volume 101, the volume deleted next.
		history.insert(read);

		// Deleting volume 101 takes its row, folder, marks and local history. Volume 102's file
		// and mark stay.
		dal.deleteByVolumeId(1, 101);
		assertNull(dal.getModel(101));
		assertFalse(new File(Config.mobileDownPath + "/1/101").exists());
		assertTrue(new File(Config.mobileDownPath + "/1/102/1.png").exists());
		assertFalse(marks.exists(101, 2));
		assertTrue(marks.exists(102, 2));
		assertEquals(0, history.getCount());

		// Deleting the comic removes its remaining volume, the last mark and the whole comic
		// folder.
		new DALLocalComic(app, Config.db).deleteByComicId(1);
		assertNull(new DALLocalComic(app, Config.db).getModel(1));
		assertEquals(0, dal.getCount(-1, -1));
		assertEquals(0, marks.getCount());
		assertFalse(new File(Config.mobileDownPath + "/1").exists());
	}

	@Test
	public void bagRowsNewestFirstAndDeletedByComic() {
		DALBag dal = new DALBag(app, Config.db);
		assertNull(dal.getModelList());
		String[] dates = { "2012-01-02", "2012-03-01", "2012-02-01" };
		for (int i = 0; i < dates.length; i++) {
			Bag bag = new Bag();
			// At i == 2 the row reuses comic 1, so comic 1 has two bag rows. delete(1) then
			// removes both, leaving a count of 1.
			bag.comicId = i == 2 ? 1 : i + 1;
			bag.comicTitle = "漫画" + i;
			bag.datetime = dates[i];
			assertEquals(i + 1, dal.insert(bag));
		}
		List<Bag> list = dal.getModelList();
		// Newest date first, whatever the insertion order.
		assertEquals("2012-03-01", list.get(0).datetime);
		assertEquals("2012-01-02", list.get(2).datetime);
		assertEquals(3, dal.getCount());
		dal.delete(1);
		assertEquals(1, dal.getCount());
		// getModel and exists look rows up by comic id: comic 2 remains, comic 1 is gone.
		assertNotNull(dal.getModel(2));
		assertFalse(dal.exists(1));
	}
}
