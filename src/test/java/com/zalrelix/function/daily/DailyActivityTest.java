/*
 * Opens DailyActivity for user 42 after storing an offline login before each test, and exercises
 * its four input tabs: drug, meal, sport and diary. Each test checks the daily records saved under
 * one record type (2 drug, 3 meal, 4 sport, 14 diary) and the rows its fragment lists. page idles
 * the main looper and returns the view of the first fragment of a given class, and tab clicks a
 * tab button before doing the same. row binds a fresh list row through the adapter, and saved
 * reads records for user 42 by type. Several tests cycle the activity's lifecycle to check that
 * lists and entries are reloaded.
 */
package com.zalrelix.function.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.dataclass.MyDrugRecord;
import com.zalrelix.common.dataclass.MyMealRecord;
import com.zalrelix.common.db.DrugDB;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.DrugTypeDB;
import com.zalrelix.common.db.DrugTypeDBHelper;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.MyDrugsDB;
import com.zalrelix.common.db.MyDrugsDBHelper;
import com.zalrelix.common.util.MyTimeUtility;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);
	private ActivityController<DailyActivity> controller;
	private DailyActivity daily;

	/** Signs "ann" in offline, as LoginActivity stores a local login, and opens the page as the drawer does. */
	@Before
	public void signInAndOpen() {
		// User id 42 must match the id that saved() reads and that the inserted records use.
		SignedInTestBase.storeLogin(context, 42, "ann", "", true);
		controller = Robolectric.buildActivity(DailyActivity.class, new Intent(context, DailyActivity.class)).setup();
		daily = controller.get();
	}

	private View page(Class<?> kind) {
		// Idling commits pending fragment transactions, so a newly shown tab's fragment is already
		// in the manager's list.
		ShadowLooper.idleMainLooper();
		for (Fragment f : daily.getSupportFragmentManager().getFragments())
			if (kind.isInstance(f)) return f.getView();
		throw new AssertionError(kind + " not shown");
	}

	private View tab(int id, Class<?> kind) {
		daily.findViewById(id).performClick();
		// Advancing the clock by one second also runs tasks the tab switch posted with a delay,
		// not just those due now.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return page(kind);
	}

	private String row(ListView list, int position, int id) {
		// Passing a null convertView makes the adapter inflate a new row, so this works for
		// positions that are not laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private MyDailyRecordsDB[] saved(int type) {
		return records.readMyDailyRecords(42, type);
	}

	private void shoot(String name) throws Exception {
		// Each screenshot is written as target/screens/daily_<name>.png.
		com.zalrelix.Screens.save(daily, new File("target/screens/daily_" + name + ".png"));
	}

	/** Amlodipine (an antihypertensive) in the user's drug box. */
	private void amlodipineInMyDrugs() {
		DrugTypeDB type = new DrugTypeDB();
		// The ids link the three rows: type 3 is the drug's type, and the drug box entry for user
		// 42 points at type 3 and drug 101.
		type.drugtype_id = 3;
		type.drugtype_name = "Antihypertensive";
		new DrugTypeDBHelper(context).insertDrugType(type);
		DrugDB drug = new DrugDB();
		drug.setDrugid(101);
		drug.setDrugtype_id(3);
		drug.setDrugname("Amlodipine");
		new DrugDBHelper(context).insertDrug(drug);
		MyDrugsDB mine = new MyDrugsDB();
		// The drug box row ties user 42 to drug type 3 and drug 101, which is what the drug picker
		// offers.
		mine.setMyDrugBox(42, 3, 101);
		new MyDrugsDBHelper(context).updateMyDrugs(mine);
	}

	@Test
	public void drugIntakeIsSavedWithItsTypeAndListed() throws Exception {
		amlodipineInMyDrugs();

		// The drug page is found without a tab click, because it is already shown when the
		// activity opens.
		View view = page(DailyInputDrugFragment.class);
		view.findViewById(R.id.ll_11).performClick();
		// Item 0 is the only drug in the box, Amlodipine.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		((TextView) view.findViewById(R.id.et_121)).setText("12");
		view.findViewById(R.id.tv_save).performClick();
		// A volume of 12 is refused with the over-eaten toast, and nothing is written under type
		// 2.
		assertEquals(context.getString(R.string.info_over_eaten), ShadowToast.getTextOfLatestToast());
		assertEquals(0, saved(2).length);
		((TextView) view.findViewById(R.id.et_121)).setText("2");
		view.findViewById(R.id.tv_save).performClick();

		assertEquals(context.getString(R.string.info_save_local), ShadowToast.getTextOfLatestToast());
		// A successful local save goes on to the record-result screen.
		Intent result = shadowOf(daily).getNextStartedActivity();
		assertEquals(WeCareDisplayRecordResultActivity.class.getName(), result.getComponent().getClassName());
		MyDrugRecord stored = new MyDrugRecord();
		stored.setMyDailyDrugRecord(saved(2)[0].getData());
		// The saved record carries the drug type's name, not only the drug.
		assertEquals("Antihypertensive", stored.drugtype);
		assertEquals(2, stored.drugvolume);

		// After the lifecycle cycle, the list is rebuilt from the database, so the row shows what
		// was persisted.
		controller.pause().stop().restart().start().resume();
		ListView list = (ListView) page(DailyInputDrugFragment.class).findViewById(R.id.lv_drugs);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Antihypertensive", row(list, 0, R.id.tv_1));
		assertEquals("Amlodipine", row(list, 0, R.id.tv_2));
		shoot("drug");
	}

	@Test
	public void drugChosenBeforeLeavingThePageIsStillChosenAndSavedOnReturn() throws Exception {
		amlodipineInMyDrugs();
		View view = page(DailyInputDrugFragment.class);
		view.findViewById(R.id.ll_11).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// The drug is chosen before the lifecycle cycle, and the page still shows it afterwards.
		controller.pause().stop().restart().start().resume();
		view = page(DailyInputDrugFragment.class);
		assertEquals("Amlodipine", ((TextView) view.findViewById(R.id.tv_112)).getText().toString());
		((TextView) view.findViewById(R.id.et_121)).setText("2");
		view.findViewById(R.id.tv_save).performClick();
		MyDrugRecord stored = new MyDrugRecord();
		stored.setMyDailyDrugRecord(saved(2)[0].getData());
		// The drug kept across the cycle is the one written into the saved record.
		assertEquals("Amlodipine", stored.drugname);
	}

	@Test
	public void drugSaveWithoutADrugIsRefused() {
		View view = page(DailyInputDrugFragment.class);
		view.findViewById(R.id.ll_11).performClick();
		// With an empty drug box, opening the picker only shows the mydrugs_empty toast.
		assertEquals(context.getString(R.string.info_mydrugs_empty), ShadowToast.getTextOfLatestToast());
		((TextView) view.findViewById(R.id.et_121)).setText("2");
		view.findViewById(R.id.tv_save).performClick();
		assertEquals(0, saved(2).length);
		// The refused save stores nothing and starts no screen.
		assertNull(shadowOf(daily).getNextStartedActivity());
	}

	@Test
	public void mealIsAddedThroughItsDialogAndListed() throws Exception {
		View view = tab(R.id.ll_2, DailyInputMealFragment.class);
		// On the meal page, tv_save opens the add dialog instead of saving at once.
		view.findViewById(R.id.tv_save).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.et_mealname)).setText("Rice");
		((TextView) add.findViewById(R.id.et_mealvolume)).setText("200");
		add.findViewById(R.id.tv_ok).performClick();

		// The dialog's OK writes exactly one meal record, under type 3.
		assertEquals(1, saved(3).length);
		ListView list = (ListView) view.findViewById(R.id.lv_meals);
		assertEquals("Rice", row(list, 0, R.id.tv_1));
		// The volume is shown followed by the first mealunit_strings entry, for example "200" plus
		// that unit.
		assertEquals("200" + context.getResources().getStringArray(R.array.mealunit_strings)[0], row(list, 0, R.id.tv_2));
		shoot("meal");
	}

	@Test
	public void mealsOfADayPickedOnThePageAreListed() throws Exception {
		Calendar yesterday = SignedInTestBase.dayAt(-1, 12, 30);
		MyMealRecord soup = new MyMealRecord();
		soup.setMyDailyMealRecord("Soup", 0, 300);
		// The meal is stored with yesterday's date, so the list shows it only after that day is
		// picked.
		records.insertMyDailyRecord(42, -1, "mobile:test", MyTimeUtility.dateToString(yesterday.getTime()), "12:30:00", 0, 3, soup.getJsonString());
		View view = tab(R.id.ll_2, DailyInputMealFragment.class);
		view.findViewById(R.id.tv_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed
		// through unchanged.
		date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the page reload its list for the picked day before it is read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) view.findViewById(R.id.lv_meals);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Soup", row(list, 0, R.id.tv_1));
	}

	@Test
	public void sportIsAddedForTodayAndListed() throws Exception {
		View view = tab(R.id.ll_3, DailyInputSportFragment.class);
		view.findViewById(R.id.tv_addsport).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.et_sporttime)).setText("30");
		add.findViewById(R.id.tv_ok).performClick();

		DailyInputSportFragment sport = null;
		for (Fragment f : daily.getSupportFragmentManager().getFragments())
			if (f instanceof DailyInputSportFragment) sport = (DailyInputSportFragment) f;
		// A sport added without picking a day is stored for the current year, as the fragment's
		// yyyy shows.
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), sport.yyyy);
		assertEquals(1, saved(4).length);
		ListView list = (ListView) view.findViewById(R.id.lv_sports);
		assertEquals(1, list.getAdapter().getCount());
		// The amount is shown followed by the first sportunit_strings entry.
		assertEquals("30" + context.getResources().getStringArray(R.array.sportunit_strings)[0], row(list, 0, R.id.tv_2));
		shoot("sport");
	}

	@Test
	public void diaryIsOneEntryADayShownAsItsText() throws Exception {
		View view = tab(R.id.ll_4, DailyInputDiaryFragment.class);
		TextView text = (TextView) view.findViewById(R.id.et_1);
		text.setText("Slept well");
		view.findViewById(R.id.ll_upright).performClick();
		// The first save on a day shows the diary_saved toast.
		assertEquals(context.getString(R.string.info_diary_saved), ShadowToast.getTextOfLatestToast());
		text.setText("Slept well, walked");
		view.findViewById(R.id.ll_upright).performClick();
		// Saving a second time the same day still leaves one type-14 record, not two.
		assertEquals(1, saved(14).length);

		controller.pause().stop().restart().start().resume();
		text = (TextView) page(DailyInputDiaryFragment.class).findViewById(R.id.et_1);
		// After the reload, the page shows the text of the second save.
		assertEquals("Slept well, walked", text.getText().toString());
		shoot("diary");
	}
}
