/*
 * Drives file picking, alarm times and number wheels on dialogs shown over a FragmentActivity that
 * Robolectric sets up. The file tests write a file into the folder that MyFileUtility.getFilePath
 * names for a constant, open the dialog on that folder and tap the first row of the file list,
 * found through ShadowDialog's latest dialog. Listener results are caught in one-element arrays,
 * since the anonymous listeners can only read effectively final locals but can store into their
 * elements.
 */
package com.zalrelix.common.dialog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.MyFileUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

	/**
	 * Creates missing parent folders, writes the text and returns the file; try-with-resources
	 * closes the writer even when the write throws.
	 */
	private static File write(String dir, String name, String text) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
		return file;
	}

	/** Taps the first file of the file manager dialog shown last. */
	private static void pickFirstFile() {
		ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_files);
		// getChildAt(0) is the first laid-out row, so the list must have been laid out and the
		// wanted file must come first; each test here writes one file into its folder.
		files.performItemClick(files.getChildAt(0), 0, 0);
	}

	@Test
	public void importDialogPassesThePickedFileByItsFullPath() throws IOException {
		// as ConfigurationActivity opens it
		String dir = MyFileUtility.getFilePath(activity, WeCareConstants.MY_SDCARD_FILEPATH_IMPORT);
		File xls = write(dir, "bp.xls", "-");
		final String[] got = new String[1];
		final int[] type = new int[1];
		Dialog dialog = new ImportFileDialog(activity, dir, new ImportFileDialog.ImportFileDialogListener() {
			public void importFile(int whichRecordType, String fullPathFileName) {
				type[0] = whichRecordType;
				got[0] = fullPathFileName;
			}
		});
		dialog.show();
		// ll_filename opens the file manager on the same folder; running the main looper lets the
		// click's posted work finish before the list is looked up as the latest dialog.
		dialog.findViewById(R.id.ll_filename).performClick();
		ShadowLooper.idleMainLooper();
		pickFirstFile();
		dialog.findViewById(R.id.tv_ok).performClick();
		// The listener gets the full path, not the bare name. Nothing chooses a record type before
		// OK, so 5 is what the dialog reports on its own for this pick.
		assertEquals(xls.getPath(), got[0]);
		assertEquals(5, type[0]);
	}

	@Test
	public void configPickedAsBoxScreensDoIsReadByTestBoard() throws IOException {
		// as RetrieveRecordsSubFragment1 opens it and reads the picked file
		String dir = MyFileUtility.getFilePath(activity, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG);
		// The file holds only the version field, set to TestBoard.CONFIG_VERSION, so equal
		// versions below show the listener received a name that TestBoard.readConfigVersion could
		// open.
		write(dir, "PSA.json", "{\"ConfigVersion\":" + TestBoard.CONFIG_VERSION + "}");
		final int[] version = new int[1];
		new MyFileManagerDialog(activity, R.style.style_dialog, R.string.info_copy_xlsfile, dir,
				new MyFileManagerDialog.MyFileManagerDialogListener() {
					public void selectedFile(String filename) {
						version[0] = TestBoard.readConfigVersion(activity, filename);
					}
				}).show();
		// Picking a row is enough, since this dialog reports the file through selectedFile without
		// an OK step.
		pickFirstFile();
		assertEquals(TestBoard.CONFIG_VERSION, version[0]);
	}

	@Test
	public void alarmTimesDialogOpensOnTheCurrentTimes() {
		// as AddReminderActivity opens it
		SelectAlarmTimesDialog dialog = new SelectAlarmTimesDialog(activity, null);
		// Empty strings stand for unset times and are shown as info_medicine_alarm_notset; the
		// third time is not checked.
		dialog.setAlarmTimes(new String[] {"08:00", "", "", "21:30"});
		dialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("08:00", ((TextView) shown.findViewById(R.id.tv_1)).getText().toString());
		assertEquals(activity.getString(R.string.info_medicine_alarm_notset), ((TextView) shown.findViewById(R.id.tv_2)).getText().toString());
		assertEquals("21:30", ((TextView) shown.findViewById(R.id.tv_4)).getText().toString());
	}

	/**
	 * Sends a press and a release 50 ms apart at x 10 and the given y. On a wheel, a y near the
	 * bottom edge picks the row below the centre and a y near the top picks the row above.
	 */
	private static void tap(View view, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void numberWheelsGiveTensAndOnes() {
		final int[] got = {-1};
		new SelectNumberDialog(activity, R.style.style_dialog, R.string.info_reminder_when, 49, 0, 50,
				new SelectNumberDialog.SelectNumberDialogListener() {
					public void getSelectedNumber(int number) {
						got[0] = number;
					}
				}).show();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Lets the dialog lay out so the wheels have a real height; before layout getHeight() is 0
		// and the first tap would aim at y -1.
		ShadowLooper.idleMainLooper();
		// Starting from 49, the ones wheel wraps from 9 to 0 without carrying into the tens, which
		// is why the first tap gives 40 and not 50.
		View ones = dialog.findViewById(R.id.wv_1);
		tap(ones, ones.getHeight() - 1); // the row below 9: 0, wrapping round (40)
		tap(dialog.findViewById(R.id.wv_2), 1); // the row above 4: 3 (30)
		tap(ones, 1); // back to 9 (39)
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handling run before the captured number is checked; -1 would
		// mean the listener was never called.
		ShadowLooper.idleMainLooper();
		assertEquals(39, got[0]);
	}
}
