/*
 * Exercises WeCareMainActivity after sign-in, with the default time zone pinned to GMT+8 for each
 * test so "today" matches the records inserted. Helpers do the repeated steps: tab presses a tab
 * and returns its fragment, opens checks which activity a click starts, and sync waits for the
 * success toast. todayRow reads the home list, and changePassword drives the password dialog. The
 * tests cover tab and drawer navigation, the options menu, Back handling, member selection, the
 * home tab's list, chart and shortcuts, upload and fetch of records, the password change, logout
 * and the profile picture. NATIVE graphics mode gives bitmaps real pixels, which the pixel check
 * and the PNG dumps rely on.
 */
package com.zalrelix.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.widgets.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The main screen as LoginActivity opens it after a sign-in: tabs, drawer, menu, Back, avatar, home tab and its sync, health and personal tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends SignedInTestBase {
	/**
	 * Holds the default zone seen before each test so it can be put back afterwards.
	 */
	private TimeZone zone;

	/** The home tab takes "today" in GMT+8; the device runs there too, so the day is one. */
	@Before
	public void inGmt8() {
		zone = TimeZone.getDefault();
		// bpToday formats today with SimpleDateFormat in the default zone; setting that zone to
		// GMT+8 keeps its day equal to the home tab's day near midnight.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
	}

	@After
	public void backToZone() {
		// Restoring the zone keeps the GMT+8 default from leaking into later tests in the same
		// JVM.
		TimeZone.setDefault(zone);
	}

	private WeCareMainActivity main() {
		// CLEAR_TOP is set on the intent in the same way LoginActivity starts the screen after
		// sign-in.
		return Robolectric.buildActivity(WeCareMainActivity.class, new Intent(context, WeCareMainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T tab(WeCareMainActivity a, int tab, Class<T> type) {
		// The tab is pressed first, so the fragment is the one created or shown for it; the first
		// fragment of the asked type is returned.
		click(a, tab);
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return (T) f;
		// Fails with the fragment type's simple name when no fragment of that type is attached.
		throw new AssertionError(type.getSimpleName());
	}

	private static void opens(Activity a, View row, Class<?> screen) {
		row.performClick();
		// Idling runs the click's posted work, so the started activity is recorded before it is
		// peeked.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so successive calls each check the next
		// start.
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchDrawerAndMenuOpenTheirScreensBackTwiceExitsAvatarPicksAMember() throws Exception {
		// The daily and menstruation flags are turned on before the activity is created, so their
		// drawer items are visible.
		LocalUserDataService config = new LocalUserDataService(context);
		config.mPersonalConfig.setFlag_daily(true);
		config.mPersonalConfig.setFlag_menstruation(true);
		config.mPersonalConfigDBHelper.updatePersonalConfig(config.mPersonalConfig);
		// One member row is added so the avatar dialog has an entry to pick; the toast later ends
		// with its userid, 2002.
		MembersDB dad = new MembersDB();
		dad.setMy_userid(userid);
		dad.setMember_userid(2002);
		dad.setMember_username("dad");
		new MembersDBHelper(context).insertMember(dad);
		WeCareMainActivity a = main();
		Class<?>[] pages = {WeCareMainFragment1.class, WeCareMainFragment2.class, WeCareMainFragment3.class,
				WeCareMainFragment4.class, WeCareMainFragment5.class};
		int[] tabs = {R.id.ll_main_11, R.id.ll_main_12, R.id.ll_main_13, R.id.ll_main_14, R.id.ll_main_15};
		String[] titles = {a.getString(R.string.app_name), a.getString(R.string.info_health), a.getString(R.string.info_monitor),
				a.getString(R.string.info_community), a.getString(R.string.info_personal)};
		View bar = a.getActionBar().getCustomView();
		// The tabs are walked from last to first, so the loop ends on the home tab, which the
		// "main-home" image captures.
		for (int t = tabs.length - 1; t >= 0; t--) {
			tab(a, tabs[t], Fragment.class);
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.pager);
			// Pager index t must equal the tab's position, and the adapter's item at t must be
			// that tab's fragment class.
			assertEquals(t, pager.getCurrentItem());
			assertTrue(pages[t].isInstance(((WeCareMainActivity.MyAdapter) pager.getAdapter()).getItem(t)));
			// The custom action bar title follows the tab: the app name for home, then the health,
			// monitor, community and personal strings.
			assertEquals(titles[t], ((android.widget.TextView) bar.findViewById(R.id.tv_title)).getText().toString());
		}
		png(a, "main-home");

		bar.findViewById(R.id.ll_upleft).performClick();
		// One second of looper time lets the drawer's opening animation finish before it is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		png(a, "main-drawer");
		int[] items = {R.id.ll_drawer_1, R.id.ll_drawer_2, R.id.ll_drawer_3, R.id.ll_drawer_4, R.id.ll_drawer_5,
				R.id.ll_drawer_6, R.id.ll_drawer_20};
		Class<?>[] screens = {com.zalrelix.function.bloodpressure.BPActivity.class, com.zalrelix.function.bloodglucose.BGActivity.class,
				com.zalrelix.function.psa.PSAActivity.class, com.zalrelix.function.calendar.MenstruationCalendarActivity.class,
				com.zalrelix.function.drugs.DrugMainActivity.class, com.zalrelix.function.daily.DailyActivity.class,
				com.zalrelix.function.managebox.ManageBoxMainActivity.class};
		// Each drawer item must be visible and start its screen; the arrays pair item i with
		// screen i.
		for (int i = 0; i < items.length; i++) {
			View item = a.findViewById(items[i]);
			assertEquals(View.VISIBLE, item.getVisibility());
			opens(a, item, screens[i]);
		}

		// A PopupMenu supplies an empty Menu that the activity fills and prepares as it would its
		// own options menu.
		Menu menu = new PopupMenu(a, bar).getMenu();
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// menuitem_3 stays hidden until the engineering flag is stored and refreshPersonalConfig
		// reloads it.
		assertFalse(menu.findItem(R.id.menuitem_3).isVisible());
		config.mPersonalConfig.setFlag_engineering_menu(true);
		config.mPersonalConfigDBHelper.updatePersonalConfig(config.mPersonalConfig);
		a.refreshPersonalConfig();
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menuitem_3).isVisible());
		// menuitem_1 starts ConfigurationActivity and menuitem_3 starts EngineeringActivity.
		a.onOptionsItemSelected(menu.findItem(R.id.menuitem_1));
		assertEquals(com.zalrelix.function.configuration.ConfigurationActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(menu.findItem(R.id.menuitem_3));
		assertEquals(com.zalrelix.function.engineering.EngineeringActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		bar.findViewById(R.id.ll_profile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog members = ShadowDialog.getLatestDialog();
		png(members, "main-avatar-members");
		ListView list = (ListView) members.findViewById(R.id.lv_members);
		// Clicking row 0 selects the one member added above.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("userid2002"));
		bar.findViewById(R.id.ll_profile).performClick();
		// The second opening of the dialog is used for its add entry, which starts
		// UpdateMemberActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_add).performClick();
		assertEquals(com.zalrelix.function.members.UpdateMemberActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The first Back only shows the "one more click" toast.
		a.onBackPressed();
		assertEquals(a.getString(R.string.info_one_more_click), ShadowToast.getTextOfLatestToast());
		// After more than two seconds the next Back is again treated as a first press, so the
		// activity must not finish; an immediate third press then finishes it.
		Thread.sleep(2100); // the app's clock is the wall clock, in whole seconds
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// A second activity is needed because the first is already finishing; menuitem_2 finishes
		// it too.
		WeCareMainActivity b = main();
		b.onOptionsItemSelected(menu.findItem(R.id.menuitem_2));
		assertTrue(b.isFinishing());
	}

	/** A BP record of today at 08:00, saved on this phone and not yet uploaded. */
	private MyDailyRecordsDBHelper bpToday() {
		MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);
		// The three numbers given to getJsonString are the ones todayRow's pattern expects to see
		// as 128/85 and 72.
		records.insertMyDailyRecord(userid, -1, "mobile:test", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "08:00:00", 0, 5,
				MyBPRecord.getJsonString(128, 85, 72));
		return records;
	}

	@SuppressWarnings("unchecked")
	private static String todayRow(WeCareMainFragment1 home) {
		ListView list = (ListView) home.getView().findViewById(R.id.lv_1);
		// Exactly one row is required, so a sync that duplicated the record would fail here.
		assertTrue("no record today", list.getAdapter() != null && list.getAdapter().getCount() == 1);
		java.util.Map<String, Object> row = (java.util.Map<String, Object>) list.getAdapter().getItem(0);
		// Each row is a map; joining str_time and str_record gives text such as "08:00 ... 128/85
		// ... 72".
		return row.get("str_time") + " " + row.get("str_record");
	}

	@Test
	public void homeTabListsTodayChartsSevenDaysOffersACourseAndItsShortcutsOpenTheChosenInput() throws Exception {
		bpToday();
		WeCareMainActivity a = main();
		WeCareMainFragment1 home = tab(a, R.id.ll_main_11, WeCareMainFragment1.class);
		View v = home.getView();
		// The row text is also the failure message, so a mismatch shows what was listed.
		assertTrue(todayRow(home), todayRow(home).matches("08:00 .*128/85.*72"));
		png(a, "home-today");
		v.findViewById(R.id.tv_3212).performClick();
		// tv_3212 moves pager vp_3221 to page 1; one second of looper time lets the page change
		// settle before its children are searched for a chart view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		android.support.v4.view.ViewPager data = (android.support.v4.view.ViewPager) v.findViewById(R.id.vp_3221);
		assertEquals(1, data.getCurrentItem());
		boolean chart = false;
		for (int i = 0; i < data.getChildCount(); i++) chart |= data.getChildAt(i) instanceof org.achartengine.GraphicalView;
		assertTrue(chart);
		png(a, "home-chart");
		v.findViewById(R.id.tv_3213).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		png(a, "home-course");
		// tv_3213 turns to the course page, whose tv_112 starts SchemaMainActivity.
		opens(a, v.findViewById(R.id.tv_112), com.zalrelix.function.course.SchemaMainActivity.class);

		// Without a stored choice, a plain click on ll_21 opens blood pressure input.
		opens(a, v.findViewById(R.id.ll_21), com.zalrelix.function.bloodpressure.BPActivity.class);
		int[] picks = {R.id.popup_menu_bg, R.id.popup_menu_psa};
		Class<?>[] screens = {com.zalrelix.function.bloodglucose.BGActivity.class, com.zalrelix.function.psa.PSAActivity.class};
		// Choosing blood glucose stores manual_input_type 1 and PSA stores 15; after each choice
		// the plain click opens the matching screen.
		int[] types = {1, 15};
		for (int i = 0; i < picks.length; i++) {
			v.findViewById(R.id.ll_21).performLongClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			// The popup's listener is called directly with the chosen item, the same path a tap
			// would take.
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(picks[i]));
			assertEquals(types[i], new LocalUserDataService(context).mPersonalConfig.manual_input_type);
			opens(a, v.findViewById(R.id.ll_21), screens[i]);
		}
		png(a, "home-psa-shortcut");
		// ll_22 starts TestMainActivity.
		opens(a, v.findViewById(R.id.ll_22), com.zalrelix.function.test.TestMainActivity.class);
	}

	private static void sync(WeCareMainActivity a) throws Exception {
		// Resetting drops toasts from earlier syncs, which would otherwise end the wait at once.
		ShadowToast.reset();
		tab(a, R.id.ll_main_11, WeCareMainFragment1.class).getView().findViewById(R.id.iv_refresh).performClick();
		String done = a.getString(R.string.info_sync_success);
		// The toast only has to start with the success text, so anything appended after it does
		// not matter.
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(done));
	}

	@Test
	public void syncSendsUnsentRecordsAndAFreshPhoneFetchesThemOntoTheirOwnDay() throws Exception {
		MyDailyRecordsDBHelper records = bpToday();
		WeCareMainActivity a = main();
		sync(a);
		// uploaded(5) must report the one type-5 record, and the false query of unsent rows must
		// come back empty.
		assertEquals(1, uploaded(5));
		assertEquals(0, records.readMyDailyRecords(userid, false).length);

		// a fresh phone: no records, no sync context
		for (MyDailyRecordsDB r : records.readMyDailyRecords(userid)) records.deleteMyDailyRecord(r.get_id());
		// Deleting every row and the home fragment's serialize file puts the phone back to having
		// nothing stored before the next sync.
		new File(tab(a, R.id.ll_main_11, WeCareMainFragment1.class).mFullSerializeFileName).delete();
		// A new activity builds its home tab from the now empty state, so the row can only come
		// from the sync.
		WeCareMainActivity b = main();
		sync(b);
		WeCareMainFragment1 home = tab(b, R.id.ll_main_11, WeCareMainFragment1.class);
		assertTrue(todayRow(home), todayRow(home).matches("08:00 .*128/85.*72"));
		// After the fetch the true query holds exactly the one row, listed at its own time of
		// 08:00.
		assertEquals(1, records.readMyDailyRecords(userid, true).length);
		png(b, "home-synced");
	}

	@Test
	public void healthAndPersonalRowsOpenTheirScreensPasswordIsChangedAndLogoutReturnsToLogin() throws Exception {
		WeCareMainActivity a = main();
		View health = tab(a, R.id.ll_main_12, WeCareMainFragment2.class).getView();
		png(a, "main-health");
		int[] rows = {R.id.ll_11, R.id.ll_12, R.id.ll_13, R.id.ll_14, R.id.ll_15};
		Class<?>[] screens = {com.zalrelix.function.test.TestMainActivity.class, com.zalrelix.function.records.DisplayRecordsActivity.class,
				com.zalrelix.function.calendar.MenstruationCalendarActivity.class, com.zalrelix.function.drugs.DrugMainActivity.class,
				com.zalrelix.function.daily.DailyActivity.class};
		// Each health row is paired with the screen it must start, by position in the two arrays.
		for (int i = 0; i < rows.length; i++) opens(a, health.findViewById(rows[i]), screens[i]);

		View me = tab(a, R.id.ll_main_15, WeCareMainFragment5.class).getView();
		int[] mine = {R.id.ll_basic, R.id.ll_detail, R.id.ll_dailyrecords, R.id.ll_member_mgmt, R.id.ll_reminders, R.id.ll_configuration};
		Class<?>[] its = {com.zalrelix.function.mycenter.PersonalInfoActivity.class, com.zalrelix.function.mycenter.PersonalDetailActivity.class,
				com.zalrelix.function.records.DisplayRecordsActivity.class, com.zalrelix.function.members.MemberMainActivity.class,
				com.zalrelix.function.reminder.ReminderMainActivity.class, com.zalrelix.function.configuration.ConfigurationActivity.class};
		// The personal rows are checked the same way against the six screens in its.
		for (int i = 0; i < mine.length; i++) opens(a, me.findViewById(mine[i]), its[i]);
		png(a, "main-personal");

		// the password: a wrong old one and a short new one are refused, then it is changed on the stand-in and here
		changePassword(me, "nope", "secret2");
		// A wrong old password is refused with error_pwd_wrong before anything is sent.
		assertEquals(a.getString(R.string.error_pwd_wrong), ShadowToast.getTextOfLatestToast());
		changePassword(me, "pw", "new1");
		// A short new password is refused with error_pwd_mismatch.
		assertEquals(a.getString(R.string.error_pwd_mismatch), ShadowToast.getTextOfLatestToast());
		changePassword(me, "pw", "secret2");
		String changed = a.getString(R.string.info_pwd_chg_ok);
		// The valid change reports success asynchronously, so the toast is polled for.
		idleUntil(() -> changed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("secret2", new UsersDBHelper(context).readUser(userid).getPwd());
		// The new password must reach both the users table and the "pwd" key of the LocalLoginInfo
		// preferences.
		assertEquals("secret2", context.getSharedPreferences("LocalLoginInfo", 0).getString("pwd", null));
		// A token request to URL_AUTH with the new password answering code 0 shows the server took
		// the change too.
		java.util.HashMap<String, String> form = new java.util.HashMap<String, String>();
		form.put("action", "getaccesstoken");
		form.put("username", "ann");
		form.put("password", "secret2");
		assertEquals(0, new org.json.JSONObject(com.zalrelix.common.util.MyHttpUtility.post(
				com.zalrelix.common.baseclass.WeCareConstants.URL_AUTH, form)).getInt("code"));

		// Logout starts LoginActivity and finishes the main screen.
		opens(a, me.findViewById(R.id.ll_logout), com.zalrelix.function.start.LoginActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aPasswordChangeThatCannotReachTheServerIsReportedAsFailed() throws Exception {
		WeCareMainActivity a = main();
		View me = tab(a, R.id.ll_main_15, WeCareMainFragment5.class).getView();
		// With the server stopped, the change cannot be sent, and the toast polled for is the
		// change title followed by the failure text.
		server.stop();
		changePassword(me, "pw", "secret2");
		String failed = a.getString(R.string.personal_center_chgpwd) + a.getString(R.string.info_failure);
		idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** ImageView decodes the picked file through ImageDecoder, whose descriptor close needs the JVM's java.io opened (surefire argLine). */
	@Test
	public void profilePictureIsPickedAndShown() throws Exception {
		WeCareMainActivity a = main();
		View me = tab(a, R.id.ll_main_15, WeCareMainFragment5.class).getView();
		// the picker's answer is a red image
		me.findViewById(R.id.ll_config_profile).performClick();
		// The click must start a GET_CONTENT request for images; peek leaves it in place for
		// receiveResult.
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File picture = new File(context.getCacheDir(), "me.png");
		// An 8 by 8 bitmap filled red is written as a PNG, so any pixel of the shown image can be
		// checked against Color.RED.
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String uri = Uri.fromFile(picture).toString();
		// The result carries a file Uri, the form whose string must be stored as the profile Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		CircleImageView shown = (CircleImageView) me.findViewById(R.id.iv_config_profile);
		// Pixel (4, 4) sits at the centre of the 8 by 8 picture, away from the circular view's
		// edge.
		assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(4, 4));
		assertEquals(uri, new UsersDBHelper(context).readUser(userid).getUri_profile());

		png(a, "main-picture");
	}

	private static void png(Dialog d, String name) throws Exception {
		View root = d.getWindow().getDecorView();
		// The dialog must already be laid out, since Bitmap.createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// FileOutputStream throws if target/screens does not exist; the same folder takes the
		// activity images.
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void changePassword(View me, String old, String pwd) {
		me.findViewById(R.id.ll_chg_pwd).performClick();
		// The latest dialog is the one the click just opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_oldpwd)).setText(old);
		((EditText) dialog.findViewById(R.id.et_pwd1)).setText(pwd);
		((EditText) dialog.findViewById(R.id.et_pwd2)).setText(pwd);
		// Both new fields get the same text, so only the old password or the new one's length can
		// make the change fail.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's handler, so the caller can read a refusal toast at once or poll
		// for the server's answer.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
