/*
 * Tests Act_Setting: that preferences are saved and shown again, and that the site list is
 * exported to and imported from the file FileUtils.makeFile gives. Each test gets a fresh screen
 * from @Before. The export and import cases check the toast text the screen shows for success, for
 * an empty list, for a missing file and for a file that is not an export.
 */
package kr.co.telviren.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ActivityController<Act_Setting> controller;
	private Act_Setting screen;

	@Before
	public void open() {
		controller = Robolectric.buildActivity(Act_Setting.class).setup();
		screen = controller.get();
	}

	/**
	 * Idles first so the toast posted by the click is shown, then reads the app's own toast view's
	 * msg text; with no toast this throws a NullPointerException.
	 */
	static String toastText() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
	}

	private void click(int id) {
		// performClick calls the listener directly, with no check that the view is shown or
		// uncovered.
		screen.findViewById(id).performClick();
	}

	@Test
	public void settingsAreSavedAndShownAgain() {
		((ToggleButton) screen.findViewById(R.id.toggleButton2)).setChecked(true);
		((ToggleButton) screen.findViewById(R.id.toggleButton5)).setChecked(true);
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(3);
		// Spinner position 3 is saved as PREROLL_TIME 30.
		click(R.id.header_save_info);
		assertEquals(30, PreferenceManager.getDefaultSharedPreferences(screen).getInt("PREROLL_TIME", 0));

		// A new screen reads the saved values back into its widgets.
		Act_Setting again = Robolectric.buildActivity(Act_Setting.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton2)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton5)).isChecked());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
	}

	@Test
	public void exportThenImportRestoresTheSites() throws Exception {
		AppMain app = (AppMain) screen.getApplication();
		app.openDB();
		app.db.add("Shop", "10.0.0.1", 9000, "admin", "secret", 80, 1, 0);
		click(R.id.btn_export);
		assertEquals(screen.getString(R.string.msg_setup_success_expt), toastText());
		// The password's plain text is not in the exported file.
		assertFalse(FileUtils.readFile(FileUtils.makeFile()).contains("secret"));

		// Empties the dvr table, so only the import can bring the site back.
		app.db.getWritableDatabase().delete("dvr", null, null);
		click(R.id.btn_import);
		assertEquals(screen.getString(R.string.msg_setup_success_impt), toastText());
		// readDB reloads lib_DeviceList from the database.
		app.db.readDB();
		assertEquals(1, app.db.lib_DeviceList.size());
		lib_DeviceInfo site = app.db.lib_DeviceList.get(0);
		// All six fields come back, the password included, though the file did not hold it as
		// plain text.
		assertEquals("Shop|10.0.0.1|9000|admin|secret|80",
				site.siteName + "|" + site.siteIP + "|" + site.sitePort + "|" + site.userID + "|" + site.userPW + "|" + site.webPort);
	}

	@Test
	public void exportOfAnEmptyListIsRefused() {
		click(R.id.btn_export);
		assertEquals(screen.getString(R.string.msg_setup_fail_info_empty), toastText());
		// A refused export creates no file.
		assertFalse(FileUtils.makeFile().exists());
	}

	@Test
	public void importWithoutAFileIsRefused() {
		click(R.id.btn_import);
		assertEquals(screen.getString(R.string.msg_setup_fail_file_not_found), toastText());
	}

	@Test
	public void importOfTextThatIsNoExportIsRefused() throws Exception {
		File file = FileUtils.makeFile();
		// Words split by spaces, not the export's format.
		FileUtils.writeFile(file, "Shop 10.0.0.1 9000".getBytes());
		click(R.id.btn_import);
		assertEquals(screen.getString(R.string.msg_setup_fail_info_not_valid), toastText());
	}
}
