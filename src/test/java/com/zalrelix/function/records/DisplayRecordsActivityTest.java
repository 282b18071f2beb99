/*
 * Tests the daily records view for one day. Before each test, a user is stored as signed in
 * offline, five records of different types are written for today, and the view is opened on
 * today's date. One test checks that every record is listed with its unit text and that the type
 * filter leaves only the MyBGRecord entry. The other exports the day to an Excel sheet, reads it
 * back with jxl, and checks that it is offered as an e-mail attachment. listed and menu read the
 * list and drive the action-bar menu for both tests.
 */
package com.zalrelix.function.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.Screens;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyDiaryRecord;
import com.zalrelix.common.dataclass.MyDrugRecord;
import com.zalrelix.common.dataclass.MyMealRecord;
import com.zalrelix.common.dataclass.MySportRecord;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.io.File;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayRecordsActivityTest {
	/**
	 * The class does not extend SignedInTestBase. It signs in through storeLogin itself and writes
	 * records straight into the database.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private DisplayRecordsActivity view;

	/** Signs "ann" in offline, stores a day of records as the daily pages and BG page do, and opens today's view as WeCareMainFragment5 does. */
	@Before
	public void openToday() {
		// User id 42 matches the first argument of every insert below.
		SignedInTestBase.storeLogin(context, 42, "ann", "", true);

		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so one is added for the date string and for the mm
		// extra.
		String today = MyTimeUtility.dateToString(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);
		MyDrugRecord drug = new MyDrugRecord();
		drug.setMyDailyDrugRecord(3, "Antihypertensive", 101, "Amlodipine", 2);
		records.insertMyDailyRecord(42, -1, "s", today, "08:00:00", 1, 2, drug.getJsonString());
		MyMealRecord meal = new MyMealRecord();
		meal.setMyDailyMealRecord("Noodles", 0, 150);
		records.insertMyDailyRecord(42, -1, "s", today, "21:40:00", -1, 3, meal.getJsonString());
		MySportRecord sport = new MySportRecord();
		sport.setMyDailySportRecord("Running", 0, 30);
		records.insertMyDailyRecord(42, -1, "s", today, "18:00:00", 4, 4, sport.getJsonString());
		// The diary is stored at midnight and the others at their own times, giving five records
		// on the same day.
		records.insertMyDailyRecord(42, -1, "s", today, "00:00:00", 0, 14, MyDiaryRecord.getJsonString("Slept well"));
		records.insertMyDailyRecord(42, -1, "s", today, "07:00:00", 0, 1, MyBGRecord.getJsonString(1, 5.6f));

		Intent intent = new Intent(context, DisplayRecordsActivity.class);
		intent.putExtra("record_type", 0);
		intent.putExtra("yyyy", c.get(Calendar.YEAR));
		intent.putExtra("mm", c.get(Calendar.MONTH) + 1);
		intent.putExtra("dd", c.get(Calendar.DAY_OF_MONTH));
		// record_type 0 plus the three date extras opens the view on today, where all five records
		// are expected.
		view = Robolectric.buildActivity(DisplayRecordsActivity.class, intent).setup().get();
	}

	/**
	 * Builds each row with getView and joins its two text columns, one row per line, so assertions
	 * can search the text without the list being laid out.
	 */
	private String listed(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			all.append(((TextView) row.findViewById(R.id.tv_dailyrecord_2)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.tv_dailyrecord_3)).getText()).append('\n');
		}
		return all.toString();
	}

	/** Opens the upright menu and picks an entry: 0 filter, 1 export. */
	private void menu(int entry) {
		// The menu opens from the custom action-bar view, not from an options menu.
		view.getActionBar().getCustomView().findViewById(R.id.ll_upright).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_1);
		// performItemClick with a null view still runs the item listener for that position.
		items.performItemClick(null, entry, entry);
	}

	@Test
	public void dayListsEveryTypeAndFiltersByType() throws Exception {
		ListView list = (ListView) view.findViewById(R.id.lv_dailyrecords);
		String all = listed(list);
		assertEquals(5, list.getAdapter().getCount());
		// Drug, meal and sport rows show the amount followed directly by the first unit string of
		// their type, for example 2 plus drugunit_strings[0].
		assertTrue(all, all.contains("Antihypertensive Amlodipine 2" + view.getResources().getStringArray(R.array.drugunit_strings)[0]));
		assertTrue(all, all.contains("Noodles 150" + view.getResources().getStringArray(R.array.mealunit_strings)[0]));
		assertTrue(all, all.contains("Running 30" + view.getResources().getStringArray(R.array.sportunit_strings)[0]));
		assertTrue(all, all.contains(context.getString(R.string.info_txt_daily_diary)));
		Screens.save(view, new File("target/screens/records_day.png"));

		menu(0);
		// Filter item 1 leaves a single row, the 5.6 reading.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		list = (ListView) view.findViewById(R.id.lv_dailyrecords);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(listed(list).contains("5.6"));
	}

	@Test
	public void exportWritesTheRecordsToAnXlsAndOffersItByEmail() throws Exception {
		// The export path expects mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		menu(1);
		AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
		export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The export completes off the main thread. The loop sleeps and idles the looper up to 100
		// times at 50 ms, about five seconds, until a new dialog replaces the export one.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == export; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Confirming the follow-up dialog starts an ACTION_SEND intent with the file as
		// EXTRA_STREAM.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent mail = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File xls = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(xls.getPath(), xls.getPath().startsWith(WeCareConstants.MY_SDCARD_FILEPATH_EXPORT));
		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		// There is one sheet row per record. Column 2 holds the time and column 5 the record's
		// JSON data.
		assertEquals(5, sheet.getRows());
		StringBuilder rows = new StringBuilder();
		for (int r = 0; r < sheet.getRows(); r++)
			rows.append(sheet.getCell(2, r).getContents()).append(' ').append(sheet.getCell(5, r).getContents()).append('\n');
		assertTrue(rows.toString(), rows.toString().contains("08:00:00 {\"drugtype_id\":3"));
		assertTrue(rows.toString(), rows.toString().contains("Noodles"));
		assertTrue(rows.toString(), rows.toString().contains("Running"));
		assertTrue(rows.toString(), rows.toString().contains("Slept well"));
	}
}
