/*
 * Pins the helpers in Common and the two DAL classes behind reading history and marks. The format
 * test fixes sizes in KB or MB with one decimal and a point, even under a comma locale, plus the
 * JSON date parser's lowercase prefix. The table test inserts rows, reads them back in time order,
 * updates, deletes and counts. An empty table yields null rather than an empty list.
 */
package cn.quaberel.comic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import cn.quaberel.comic.dal.DALHistory;
import cn.quaberel.comic.dal.DALMark;
import cn.quaberel.comic.model.History;
import cn.quaberel.comic.model.Mark;
import cn.quaberel.comic.util.Common;
import cn.quaberel.comic.util.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules the reader, history and marks rest on: Common's formats, DALHistory and DALMark. */
public class CommonRulesTest extends AppTest {

	@Test
	public void lengthsAndJsonDates() {
		// 500 / 1024 = 0.488, which rounds to 0.5, so sizes under 1KB still print in KB.
		assertEquals("0.5KB", Common.formatLength(500));
		assertEquals("1.5KB", Common.formatLength(1536));
		Locale locale = Locale.getDefault();
		// The assertion expects a point under a comma locale, so the formatter does not follow the
		// default locale. The finally block restores the locale for later tests.
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		try {
			assertEquals("2.5MB", Common.formatLength(2560 * 1024));
		} finally {
			Locale.setDefault(locale);
		}
		// Exactly 1024 * 1024 still prints in KB. 2560 * 1024 is 2.5 * 1024 * 1024 and prints
		// 2.5MB.
		assertEquals("1024.0KB", Common.formatLength(1024 * 1024));
		assertEquals("2.5MB", Common.formatLength(2560 * 1024));
		// The expected text uses the same pattern and the JVM's default zone, so it holds in any
		// time zone.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1234567890000L)),
				Common.JsonToDateTime("/date(1234567890000)/"));
		try {
			// A capitalised prefix throws NumberFormatException; only the lowercase form parses.
			Common.JsonToDateTime("/Date(1234567890000)/");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void historyAndMarkTables() {
		DALHistory history = new DALHistory(RuntimeEnvironment.getApplication(), Config.db);
		assertNull(history.getModelList());
		// insert returns the new row id: 1, 2, 3 in insertion order.
		assertEquals(1, history.insert(history(1, "2012-06-02 10:00:00")));
		assertEquals(2, history.insert(history(2, "2012-06-01 10:00:00")));
		assertEquals(3, history.insert(history(3, "2012-06-03 10:00:00")));
		ArrayList<History> list = history.getModelList();
		// The order follows datetime, not insertion: comic 3 has the latest time though it went in
		// last.
		assertEquals(3, list.get(0).comicId); // newest first
		assertEquals(2, list.get(2).comicId);
		assertEquals(2, history.getOldestComicId()); // the oldest, which a full history drops
		History h = history.getModel(1);
		h.page = 7;
		h.isLocal = true;
		// The update is matched by comic id; comic 3 keeping isLocal false shows only one row
		// changed.
		history.update(h);
		assertEquals(7, history.getModel(1).page);
		assertTrue(history.getModel(1).isLocal);
		assertFalse(history.getModel(3).isLocal);
		history.deleteByComicId(2);
		assertEquals(2, history.getCount());
		history.deleteAll();
		assertEquals(0, history.getCount());

		DALMark marks = new DALMark(RuntimeEnvironment.getApplication(), Config.db);
		assertEquals(1, marks.insert(mark(1, 101, 2)));
		assertEquals(2, marks.insert(mark(2, 201, 1)));
		assertEquals(3, marks.insert(mark(1, 102, 4)));
		// A comic id of -1 means every comic. With flag 0, row 1 comes first.
		assertEquals(3, marks.getModelList(-1, 0).size());
		assertEquals(1, marks.getModelList(-1, 0).get(0).Id);
		ArrayList<Mark> comic1 = marks.getModelList(1, 1);
		assertEquals(2, comic1.size());
		// All three marks share one datetime, yet flag 1 puts volume 102, inserted last, first.
		assertEquals(102, comic1.get(0).volumeId); // newest first
		assertNull(marks.getModelList(9, 0));
		// getModel is keyed by volume and page; page 3 of volume 101 does not exist, so null.
		assertNull(marks.getModel(101, 3));
		Mark m = marks.getModel(101, 2);
		m.datetime = "2012-07-01 10:00:00";
		marks.update(m);
		assertEquals("2012-07-01 10:00:00", marks.getModel(101, 2).datetime);
		assertTrue(marks.exists(201, 1));
		marks.delete(2);
		assertFalse(marks.exists(201, 1));
		assertEquals(2, marks.getCount());
	}

	private static History history(int comicId, String datetime) {
		History h = new History();
		h.comicId = comicId;
		h.comicTitle = "c" + comicId;
		// Volume id derived from the comic, e.g. comic 2 gives 201.
		h.volumeId = comicId * 100 + 1;
		h.page = 1;
		h.isLocal = false;
		h.datetime = datetime;
		return h;
	}

	private static Mark mark(int comicId, int volumeId, int page) {
		Mark m = new Mark();
		m.comicId = comicId;
		m.volumeId = volumeId;
		m.page = page;
		m.datetime = "2012-06-01 10:00:00";
		return m;
	}
}
