/*
 * Runs line detection on generated strip pictures, one picture at a time and a whole folder at a
 * time. Before each test it mounts external storage and places a readable and an unreadable
 * configuration in the config folder. It also writes three bitmaps and one text file into the
 * image folder. Each test opens a screen through the menu helpers open and pick from
 * EngineeringActivityTest, chooses a configuration and then a picture or folder, and checks the
 * detected lines, the per-picture text reports and the per-line CSV files written under FILES.
 */
package com.zalrelix.function.engineering;

import static com.zalrelix.function.engineering.EngineeringActivityTest.open;
import static com.zalrelix.function.engineering.EngineeringActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.standin.DeviceServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Line detection from the engineering menu (ll_test13_1 one picture, ll_test13_2 a folder) on the box's strip pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectLineTest extends SignedInTestBase {
	/**
	 * The folder that reports go to. A single picture's report is named after the picture with
	 * ".txt" added, and a folder's reports go into a subfolder with the same name.
	 */
	private static final String FILES = WeCareConstants.MY_SDCARD_FILEPATH_FILE;

	@Before
	public void configAndPictures() throws Exception {
		// The screens read and write under the storage paths, so storage is reported as mounted
		// before any file is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File config = new File(WeCareConstants.MY_SDCARD_FILEPATH_CONFIG);
		config.mkdirs();
		// This source path is relative to the working directory, so the tests have to run from the
		// project root or the copy throws NoSuchFileException.
		Files.copy(Paths.get("stubs/server/web/downloads.example/productconfig/PSAXXXXXX-XXXXX-2015-XX-X3.json"),
				new File(config, "psa.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// broken.json is only used by the test for an unreadable configuration.
		Files.write(new File(config, "broken.json").toPath(), "not a configuration".getBytes());
		File run1 = new File(WeCareConstants.MY_SDCARD_FILEPATH_IMAGE, "run1");
		run1.mkdirs();
		Files.write(new File(run1, "a.bmp").toPath(), DeviceServer.stripPicture(640, 480, 50, 1));
		Files.write(new File(run1, "b.bmp").toPath(), DeviceServer.stripPicture(640, 480, 90, 2));
		// notes.txt sits among the pictures so that the folder run records it as one failure and
		// writes no report for it.
		Files.write(new File(run1, "notes.txt").toPath(), "not a picture".getBytes());
		// strip.bmp is placed directly in the image folder, outside run1, so the folder run never
		// sees it.
		Files.write(new File(WeCareConstants.MY_SDCARD_FILEPATH_IMAGE, "strip.bmp").toPath(), DeviceServer.stripPicture(640, 480, 50, 3));
	}

	/**
	 * Reads a list cell as an integer row number and throws NumberFormatException if the text is
	 * not a whole number.
	 */
	private static int row(TextView cell) {
		return Integer.parseInt(cell.getText().toString());
	}

	@Test
	public void onePictureIsDetectedListedDrawnAndReported() throws Exception {
		// The configuration is picked before the picture. Tapping tv_21 first gives only a toast,
		// as the last test shows.
		Activity a = open(context, R.id.ll_test13_1, SingleDetectLineActivity.class);
		click(a, R.id.tv_11);
		pick("psa.json");
		click(a, R.id.tv_21);
		pick("strip.bmp");

		ListView lines = a.findViewById(R.id.lv_1);
		assertEquals(2, lines.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so the check does not depend on the
		// list having been laid out.
		TextView control = lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_2);
		TextView test = lines.getAdapter().getView(1, null, lines).findViewById(R.id.tv_2);
		// peaks as image rows: the control line is drawn at rows 140-149, the test line at 300-309
		assertTrue(control.getText().toString(), row(control) >= 140 && row(control) <= 149);
		assertTrue(test.getText().toString(), row(test) >= 300 && row(test) <= 309);
		png(a, "engineering_detect_one");

		String report = new String(Files.readAllBytes(Paths.get(FILES, "strip.bmp.txt")), "UTF-8");
		assertTrue(report, report.startsWith("TestImageFile = " + WeCareConstants.MY_SDCARD_FILEPATH_IMAGE + "strip.bmp"));
		// The report has to name the same test-line peak that the list shows, which ties the file
		// to the screen.
		assertTrue(report, report.contains("lineCount=2") && report.contains("S0_T0, top=") && report.contains("peak=" + row(test) + ","));
	}

	@Test
	public void aFolderOfPicturesIsDetectedToReportsAndCsvsAndTheNonPictureCounted() throws Exception {
		Activity a = open(context, R.id.ll_test13_2, BatchDetectLineActivity.class);
		click(a, R.id.tv_11);
		pick("psa.json");
		click(a, R.id.tv_21);
		// The folder chooser is a plain list dialog. run1 is found by its path suffix, and if it
		// is missing, run1 stays -1 and the click fails.
		AlertDialog dirs = ShadowAlertDialog.getLatestAlertDialog();
		int run1 = -1;
		for (int i = 0; i < dirs.getListView().getAdapter().getCount(); i++) {
			if (dirs.getListView().getAdapter().getItem(i).toString().endsWith("/run1")) run1 = i;
		}
		shadowOf(dirs).clickOnItem(run1);
		assertEquals("run1", ((TextView) a.findViewById(R.id.tv_32)).getText().toString());

		// tv_41 starts the folder run. The toast reports two successes for the two bitmaps and one
		// failure for notes.txt.
		click(a, R.id.tv_41);
		idleUntil(() -> ShadowToast.showedToast("success=2, failure=1"));
		assertTrue(ShadowToast.showedToast("there are 1 errors"));
		png(a, "engineering_detect_folder");

		assertTrue(new File(FILES + "run1/a.bmp.txt").isFile() && new File(FILES + "run1/b.bmp.txt").isFile());
		assertFalse(new File(FILES + "run1/notes.txt.txt").exists());
		// One CSV is written for each line: S0C for the control line and S0T0 for the test line.
		for (String csv : new String[] {"run1_S0C.csv", "run1_S0T0.csv"}) {
			List<String> lines = Files.readAllLines(Paths.get(FILES, "run1", csv));
			// 4 + 1 + 2 = 7 lines: four summary lines starting with avg_areaMax, a header row at
			// index 4, and one data row for each of the two pictures.
			assertEquals(csv, 4 + 1 + 2, lines.size());
			assertTrue(lines.get(0).startsWith("avg_areaMax,"));
			// Both data rows must have as many columns as the header row.
			int columns = lines.get(4).split(",").length;
			assertEquals(lines.get(4), columns, lines.get(5).split(",").length);
			assertEquals(lines.get(4), columns, lines.get(6).split(",").length);
		}
		// the darker test line of b.bmp gives the larger area (column areaAll)
		List<String> test = Files.readAllLines(Paths.get(FILES, "run1", "run1_S0T0.csv"));
		// The areaAll column is found by its header name, so the check still works if the column
		// order changes.
		int areaAll = java.util.Arrays.asList(test.get(4).split(",")).indexOf("areaAll");
		double first = Double.parseDouble(test.get(5).split(",")[areaAll]), second = Double.parseDouble(test.get(6).split(",")[areaAll]);
		// The check ignores which picture comes first: the larger area must exceed 1.5 times the
		// smaller. For example, 100 against 160 passes, and 100 against 140 fails.
		assertTrue(first + " vs " + second, Math.max(first, second) > 1.5 * Math.min(first, second));
	}

	@Test
	public void aConfigurationThatCannotBeReadShowsItsMessageAndWritesNoReport() throws Exception {
		// Choosing a picture before any configuration gives the "Config file is NOT selected"
		// toast.
		Activity a = open(context, R.id.ll_test13_1, SingleDetectLineActivity.class);
		click(a, R.id.tv_21);
		assertEquals("Config file is NOT selected", ShadowToast.getTextOfLatestToast());

		click(a, R.id.tv_11);
		pick("broken.json");
		click(a, R.id.tv_21);
		// Any report left from an earlier run is deleted first, so the final check only sees what
		// this pick writes.
		new File(FILES, "strip.bmp.txt").delete();
		pick("strip.bmp");
		assertEquals(a.getString(R.string.info_txt_read_configfile_error), ShadowToast.getTextOfLatestToast());
		// After the configuration fails to load, the list is never given an adapter, so it stays
		// null.
		assertEquals(null, ((ListView) a.findViewById(R.id.lv_1)).getAdapter());
		assertFalse(new File(FILES, "strip.bmp.txt").exists());
	}
}
