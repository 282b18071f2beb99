/*
 * Drives the configuration hub and the screens its rows start, as a signed-in user, and checks
 * what each action leaves behind: personal-config fields, preferences, imported database rows,
 * files on disk, toasts and the Intents the screens start or return. The helpers open the hub,
 * follow a row into the screen it starts by rebuilding that screen from the recorded Intent, set
 * times in a time picker and click dialog views while draining the main looper. Assertions re-read
 * state through new database helpers rather than through the screens, so they see what was
 * persisted. Tests that wait on network work poll with idleUntil until a toast appears.
 */
package com.zalrelix.function.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.StandIn;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.DrugTypeDBHelper;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.PersonalConfigDB;
import com.zalrelix.common.db.PersonalConfigDBHelper;
import com.zalrelix.common.db.WeCareTestTypeDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyWeCareUtility;
import com.zalrelix.function.start.SplashActivity;
import com.zalrelix.standin.WebServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigurationActivityTest extends SignedInTestBase {

	/** Opens the settings hub as menu menuitem_1 and WeCareMainFragment5's ll_configuration do (request 1601). */
	private Activity openConfiguration() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks as soon as this returns.
		return Robolectric.buildActivity(ConfigurationActivity.class, new Intent(context, ConfigurationActivity.class)).setup().get();
	}

	/** Clicks a row of `from` and starts the screen it asks for with the Intent it put. */
	@SuppressWarnings("unchecked")
	private static Activity follow(Activity from, int row) throws Exception {
		// The click makes the screen call startActivity; Robolectric records that Intent instead
		// of launching anything.
		click(from, row);
		// getNextStartedActivity removes the Intent it returns, so following a second row of the
		// same screen gets that row's Intent, not an earlier one. If the row starts nothing, next
		// is null and the following line throws NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The target class is loaded from the Intent's component name, and the same Intent is
		// passed in so the new screen sees every extra the caller put.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
	}

	private PersonalConfigDB config() {
		// Each call reads through a new helper, so it reflects the latest write. It returns null
		// once the config row is gone, which the cleanup test relies on.
		return new PersonalConfigDBHelper(context).readPersonalConfig(userid);
	}

	/** Picks a time in the picker a row opens and returns the picker's start time. */
	private static String pickTime(Activity a, int row, int hour, int minute) {
		click(a, row);
		// The cast holds only when the row's click showed a TimePickerDialog as the most recent
		// dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		ShadowTimePickerDialog shadow = shadowOf(picker);
		// The hour and minute are joined without zero padding, so a picker opened at 06:45 yields
		// "6:45", while the stored value is "06:45".
		String opened = shadow.getHourOfDay() + ":" + shadow.getMinute();
		picker.updateTime(hour, minute);
		// Pressing the positive button after updateTime fires the picker's OnTimeSetListener with
		// the new hour and minute, which is what stores the value.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return opened;
	}

	@Test
	public void timePeriodsAreStoredInThePersonalConfigAndThePickerReopensAtTheNewTime() throws Exception {
		Activity times = follow(openConfiguration(), R.id.ll_11);
		pickTime(times, R.id.ll_timeperiod_breakfest, 6, 45);
		pickTime(times, R.id.ll_timeperiod_sleep, 23, 5);
		// Times are stored zero-padded as HH:mm: hour 6 and minute 45 become "06:45", and 23:05
		// keeps its leading zero in the minutes.
		assertEquals("06:45", config().getStr_breakfest());
		assertEquals("23:05", config().getStr_sleep());
		assertEquals("06:45", ((TextView) times.findViewById(R.id.tv_timeperiod_breakfest)).getText().toString());
		// the picker opens at the time just chosen, not the one the screen opened with
		assertEquals("6:45", pickTime(times, R.id.ll_timeperiod_breakfest, 7, 0));
		click(times, R.id.ll_start_weekday);
		// Item 1 is the second entry of the weekday list, and its index is what ends up in
		// start_weekday.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(1, config().getStart_weekday());
		png(times, "config-timeperiods");
	}

	@Test
	public void runningSetupSwitchesAndDebugOptionsAreStored() throws Exception {
		Activity setup = follow(openConfiguration(), R.id.ll_12);
		// The flag is read before the click, so the assertion holds whatever the stored default
		// is.
		boolean bp = config().isFlag_bp();
		click(setup, R.id.sw_flag_bp);
		click(setup, R.id.sw_isautologin);
		assertEquals(!bp, config().isFlag_bp());
		// The auto-login choice is checked through LocalUserDataService, not through the personal
		// config.
		assertTrue(new LocalUserDataService(context).isautologin);
		png(setup, "config-runningsetup");

		Activity debug = follow(setup, R.id.ll_debug);
		click(debug, R.id.sw_1);
		click(debug, R.id.ll_ssid);
		// The second entry of the SSID list is stored in ssid_wecare_box as "direct".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(config().isFlag_engineering_menu());
		assertEquals("direct", config().ssid_wecare_box);
		png(debug, "config-debugoptions");
		debug.onBackPressed();
		// Leaving the debug screen returns a result with mMenuChanged set after the
		// engineering-menu switch was flipped.
		assertTrue(shadowOf(debug).getResultIntent().getBooleanExtra("mMenuChanged", false));

		setup.onBackPressed();
		// The setup screen reports RESULT_OK with its own mMenuChanged extra when it is left.
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertTrue(shadowOf(setup).getResultIntent().getBooleanExtra("mMenuChanged", false));
	}

	@Test
	public void languageChangeIsStoredAndTheRestartedAppShowsIt() throws Exception {
		for (String skip : new String[] { "Skip", "跳过" }) { // from the default, Chinese, to English and back
			Activity hub = openConfiguration();
			// 1 - id swaps between the two language ids: 0 gives 1 and 1 gives 0. This works only
			// while the ids are 0 and 1.
			int other = 1 - config().getLanguage_id();
			click(hub, R.id.ll_13);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(other);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Draining the looper runs the work the confirm button posts, after which the hub is
			// finishing and the new language id is stored.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(hub.isFinishing());
			assertEquals(other, config().getLanguage_id());
			Intent result = shadowOf(hub).getResultIntent();
			assertTrue(result.getBooleanExtra("flag_restart", false));
			// the caller (WeCareMainActivity / WeCareMainBaseFragment, request 1601) restarts on flag_restart
			MyWeCareUtility.restartWeCare(context);
			Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.zalrelix.function.start.SplashActivity", restart.getComponent().getClassName());
			// The Intent's flags are tested bit by bit, so other flags may be set beside
			// FLAG_ACTIVITY_CLEAR_TASK.
			assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
			Activity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
			// The splash label follows the language stored in this pass, so the expected text
			// alternates with each pass.
			assertEquals(skip, ((TextView) splash.findViewById(R.id.tv_1)).getText().toString());
		}
	}

	@Test
	public void resourceSyncDownloadsTheFourFilesFromTheWebStandInAndImportsThem() throws Exception {
		// The server starts before the hub opens, and the finally block stops it even when an
		// assertion fails.
		WebServer web = StandIn.startWeb();
		try {
			Activity hub = openConfiguration();
			click(hub, R.id.ll_15);
			// String.valueOf turns a missing toast into the text "null", so startsWith can be
			// called before any toast has been shown.
			idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("r_result1"));
			// The single toast reports all three sync results as true.
			assertEquals("r_result1=true,r_result2=true,r_result3=true", ShadowToast.getTextOfLatestToast());
			for (String name : new String[] { "db_city.db", "drugtype.xls", "drugs.xls", "WeCareTestType.xls" }) {
				// File.length() is 0 for a missing file, so this fails whether a file is absent or
				// empty.
				assertTrue(name, new File(MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, name)).length() > 0);
			}
			// Rows are looked up by id in each imported table, which shows that the downloaded
			// files were imported and not just saved.
			assertEquals("Amlodipine", new DrugDBHelper(context).readDrug(9001).getDrugenglishname());
			assertEquals("Antidiabetics", new DrugTypeDBHelper(context).readDrugType(2).drugtype_name);
			assertEquals("LH", new WeCareTestTypeDBHelper(context).readWeCareTestType("2").wecaretesttype_name_e);
			png(hub, "config-main");
		} finally {
			web.stop();
		}
	}

	@Test
	public void feedbackReachesTheBackendAndTheDebugPackageGoesToAnEmail() throws Exception {
		Activity feedback = follow(openConfiguration(), R.id.ll_more_feedback);
		type(feedback, R.id.et_feedback, "The chart is hard to read");
		png(feedback, "config-feedback");
		click(feedback, R.id.tv_21);
		// Sending feedback ends with the screen finishing, so waiting on isFinishing means the
		// request has completed.
		idleUntil(feedback::isFinishing);
		// Only the first feedback the server received is checked.
		JSONObject received = server.getFeedbacks().get(0);
		assertEquals("The chart is hard to read", received.getString("content"));
		assertEquals(userid, received.getInt("userid"));
		assertEquals(context.getString(R.string.info_thanks_for_ur_feedback), ShadowToast.getTextOfLatestToast());

		click(feedback, R.id.tv_22);
		// tv_22 starts a chooser, and the mail Intent travels inside it as EXTRA_INTENT.
		Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(new File(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7)).isFile());

		// a log but no crash folder yet: the log alone is offered
		new File(WeCareConstants.MY_SDCARD_FILEPATH_LOGS).mkdirs();
		MyFileUtility.write2SDFromInput(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, "wecaredb.txt", "log");
		((FeedbackActivity) feedback).reportLogs();
		// With only a log present, reportLogs still starts a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(feedback).getNextStartedActivity().getAction());
	}

	@Test
	public void exportedBloodPressureRecordsAreImportedBack() throws Exception {
		MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);
		// This stores one blood-pressure record (type 5, period 0) for user userid. After the
		// round trip there should be two identical copies of it.
		records.insertMyDailyRecord(userid, -1, "mobile:test", "2026-03-10", "08:30:00", 0, 5, MyBPRecord.getJsonString(152, 97, 88));
		Activity hub = openConfiguration();
		click(hub, R.id.ll_config_export);
		AlertDialog export = (AlertDialog) ShadowDialog.getLatestDialog();
		export.findViewById(R.id.rb_1).performClick();
		export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends on the first toast whose text starts with the export title, and the next
		// line checks that it reports success.
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(context.getString(R.string.config_export)));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.info_success)));

		click(hub, R.id.ll_config_import);
		Dialog importing = ShadowDialog.getLatestDialog();
		click(importing, R.id.ll_filename);
		ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.lv_files);
		// Item 0 is the first file in the list, which here is the file the export just wrote.
		shadowOf(files).performItemClick(0);
		click(importing, R.id.tv_ok);
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(context.getString(R.string.config_import)));
		MyDailyRecordsDB[] bp = records.readMyDailyRecords(userid, 5);
		// Importing adds the exported record instead of replacing the stored one, so the same
		// reading now appears twice.
		assertEquals(2, bp.length);
		assertEquals(bp[0].getTs(), bp[1].getTs());
		// Both data strings are parsed and reserialized, so differences in formatting alone do not
		// fail the comparison.
		assertEquals(new JSONObject(bp[0].getData()).toString(), new JSONObject(bp[1].getData()).toString());

		// the same file imported as "all records": nothing is read, and the screen is not left blocked
		click(hub, R.id.ll_config_import);
		importing = ShadowDialog.getLatestDialog();
		click(importing, R.id.rb_3);
		click(importing, R.id.ll_filename);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_files)).performItemClick(0);
		click(importing, R.id.tv_ok);
		// After this import, the most recent dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted before the caller inspects dialogs
		// or toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cleanupEmptiesThePersonalConfigAndSettings() throws Exception {
		Activity hub = openConfiguration();
		// commit() writes the marker key before the cleanup starts, so its absence afterwards
		// shows that the cleanup removed it.
		context.getSharedPreferences("SavedContext", 0).edit().putString("k", "v").commit();
		click(hub, R.id.ll_14);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> context.getString(R.string.info_cleanup_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(context.getSharedPreferences("SavedContext", 0).contains("k"));
		// After cleanup, the personal config for userid can no longer be read.
		assertEquals(null, config());
	}

	@Test
	public void aboutAndDisclaimerShowTheirText() throws Exception {
		Activity hub = openConfiguration();
		Activity about = follow(hub, R.id.ll_more_about);
		// The version line is the version_name label followed by "1.0.0".
		assertEquals(about.getString(R.string.version_name) + "1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		png(about, "config-about");
		// The About Intent was already removed by follow, so this call gets the disclaimer's
		// Intent from the same hub.
		Activity disclaimer = follow(hub, R.id.ll_more_disclaimer);
		assertTrue(((TextView) disclaimer.findViewById(R.id.tv_1)).isShown());
		png(disclaimer, "config-disclaimer");
	}
}
