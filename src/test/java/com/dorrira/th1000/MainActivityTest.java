/*
 * Robolectric tests of the site list on MainActivity's start screen. fillForm opens the add-site
 * dialog from the footer button, types the five fields, presses the positive button and runs the
 * main looper, so the toast and the list refresh have happened before a test checks them. One test
 * checks the permissions asked for at start and that a full form lists the site; the other checks
 * that a form with an empty field is refused.
 */
package com.dorrira.th1000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns the dialog, although both tests read the result from the toast and the list.
	 */
	private AlertDialog fillForm(MainActivity main, String name, String ip, String port, String user, String pw) {
		main.findViewById(R.id.footer_add_device).performClick();
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String[] values = { name, ip, port, user, pw };
		int[] ids = { R.id.editSiteName, R.id.editIP, R.id.editPort, R.id.editUserID, R.id.editPW };
		for (int i = 0; i < ids.length; i++)
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper because work the button posts would otherwise still be waiting
		// when the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	@Test
	public void theStartAsksForItsPermissionsAndASiteAddedThroughTheFormIsListed() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// assertArrayEquals also checks the order: audio recording first, then storage.
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		fillForm(main, "Shop", "127.0.0.1", "9000", "admin", "1234");
		assertEquals(main.getString(R.string.msg_addsite_success_save), ShadowToast.getTextOfLatestToast());
		ListView list = main.findViewById(R.id.device_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getCount());
		// The row view is built straight from the adapter, and its tvName holds the site name as
		// typed.
		assertEquals("Shop", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvName)).getText());
	}

	@Test
	public void anEmptyFieldIsRefused() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Only the password is left empty, and that is enough for the whole site to be refused.
		fillForm(main, "Shop", "127.0.0.1", "9000", "admin", "");
		assertEquals(main.getString(R.string.msg_addsite_empty_prop), ShadowToast.getTextOfLatestToast());
		// Nothing is added, so the adapter stays at zero rows.
		assertEquals(0, ((ListView) main.findViewById(R.id.device_list)).getAdapter().getCount());
	}
}
