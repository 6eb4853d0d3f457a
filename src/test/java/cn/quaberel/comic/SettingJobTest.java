package cn.quaberel.comic;

import android.app.AlertDialog;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.quaberel.comic.ui.PreferenceActivity_Setting;
import cn.quaberel.comic.util.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Each setting of R.xml.setting applies at once to the Config field initAppData loads from its key. */
public class SettingJobTest extends AppTest {

	/** Taps the preference in row position; with choice >= 0 picks that entry of its list dialog. */
	private static void choose(PreferenceActivity settings, int position, int choice) {
		ListView list = settings.getListView();
		// The row position is also passed as the id; rows exist as children only once the list is
		// laid out.
		list.performItemClick(list.getChildAt(position), position, position);
		if (choice >= 0) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getListView().performItemClick(null, choice, choice);
			// The preference then posts dismiss() to the dialog's view, which never runs unattached here
			dialog.dismiss();
		}
		// Let the change listener update Config before the next row is tapped.
		settle();
	}

	@Test
	public void everySettingReachesConfig() {
		PreferenceActivity settings = start(PreferenceActivity_Setting.class, null);
		// Each call is a row and an entry; the assertions below give the value each chosen entry
		// sets, such as 30 for row 0, entry 3.
		choose(settings, 0, 3);
		choose(settings, 1, 2);
		choose(settings, 2, 0);
		choose(settings, 3, 1);
		// Rows 4 and 5 are checkboxes: a tap toggles them and opens no dialog, and both end false.
		choose(settings, 4, -1);
		choose(settings, 5, -1);
		assertEquals(30, Config.comicListPageSize);
		assertEquals(50, Config.volumeListPageSize);
		assertEquals(1, Config.readAheadPageSize);
		assertEquals("mobile", Config.saveMedia);
		assertFalse(Config.isWiFiDown);
		assertFalse(Config.isShowNetWorkTips);
	}
}
