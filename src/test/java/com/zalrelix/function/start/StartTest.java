/*
 * Drives the app's start-up screens under Robolectric against a BackendServer that StandIn.start
 * gives each test afresh. Tests build the splash, guide, registration and login activities
 * directly, press their views, and move the main looper's clock forward. They then read the next
 * started activity or the latest toast to see where control went. Server accounts are set up and
 * checked with direct form posts (post, signIn) that bypass the screens. Local state is checked
 * through the database helpers and LocalUserDataService, and asynchronous sign-in and registration
 * results are awaited with SignedInTestBase.idleUntil.
 */
package com.zalrelix.function.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.StandIn;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.function.main.WeCareMainActivity;
import com.zalrelix.standin.BackendServer;
import com.zalrelix.standin.WebServer;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start: splash, first-run guide, sign-up and sign-in, as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The Robolectric application is shared by every activity, preference file and database in a
	 * test, so what one screen writes the next one reads.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private BackendServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for each test keeps accounts from leaking between tests, and stopServer
		// releases it even when a test fails.
		server = StandIn.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstRunShowsTheGuideOnceThenTheLoginScreen() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2900 ms is just short of the three-second wait, so nothing may have started yet; the
		// further 200 ms on the next step brings the total to 3100 ms, past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull("the splash stays 3 s", shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// getNextStartedActivity consumes the intent, unlike the peek before it, so later checks
		// on this activity see only newer starts.
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Robolectric does not launch a started intent by itself, so each following screen is
		// built by hand.
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.tv_2).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// not again: the next start goes to the login screen, and tv_1 skips the wait
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// With the guide already seen, tv_1 moves straight on without waiting for the timer.
		splash.findViewById(R.id.tv_1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signUpOnlineAndOffline() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_32).performClick();
		Intent registration = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());

		// Building with the intent the login screen sent passes on whatever extras it carried.
		Activity a = Robolectric.buildActivity(RegistrationActivity.class, registration).setup().get();
		// Both password fields get the same value in register, so only the three-letter name can
		// fail here; "annlee" then passes the same check.
		register(a, "ann", "secret1");
		assertEquals(context.getString(R.string.error_username_length), ShadowToast.getTextOfLatestToast());
		register(a, "annlee", "secret1");
		// Online registration answers asynchronously, so the looper is run until a start appears.
		SignedInTestBase.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(WeCareMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A code of 0 from getaccesstoken shows the account now exists on the server as well.
		assertEquals(0, signIn("annlee", "secret1").getInt("code"));
		int userid = new UsersDBHelper(context).getUserID("annlee");
		// count reads the raw table, so a second row from the rejected first attempt would show up
		// here.
		assertEquals("one users row", 1, count("users", userid));
		assertEquals(userid, new LocalUserDataService(context).mCurrentUser.getUserid());

		// without a network the account is made on this phone only
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		register(offline, "bobbie", "secret2");
		// No wait is needed: the offline path starts the main screen before performClick returns.
		assertEquals(WeCareMainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, new UsersDBHelper(context).checkUsernameAndPassword("bobbie", "secret2"));
		// Code 4 instead of 0: the server does not accept this account, which was made only in the
		// local database.
		assertEquals(4, signIn("bobbie", "secret2").getInt("code"));
	}

	@Test
	public void signInOnlineOfflineAndRefused() throws Exception {
		// Set up on the server only; data holds the userid and accesstoken used in the later
		// calls.
		JSONObject ann = post(WeCareConstants.URL_AUTH, "action", "register", "username", "annlee", "password", "secret1")
				.getJSONObject("data");
		// The member added here is what the online sign-in later copies into the local members
		// table.
		post(WeCareConstants.URL_RELATIONSHIP, "action", "addrelationship", "userid", ann.getString("userid"), "accesstoken",
				ann.getString("accesstoken"), "memberdata", "{\"username\":\"dad\",\"password\":\"pw\",\"relnames\":\"Dad\",\"relname\":\"1\"}");

		Activity a = login("annlee", "wrong", false);
		// The refusal's toast ends with entry 7 of json_result_strings followed by ")", so the
		// wait matches on that suffix.
		SignedInTestBase.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().endsWith(context.getResources().getStringArray(R.array.json_result_strings)[7] + ")"));
		assertNull(shadowOf(a).getNextStartedActivity());

		a = login("annlee", "secret1", false);
		startsMain(a);
		int userid = ann.getInt("userid");
		// Only an online sign-in brings the server's member into the local database, so exactly
		// one is read back.
		assertEquals(1, new MembersDBHelper(context).readMembers(userid).length);

		// the password changed on the server: the next online sign-in stores it for offline use
		post(WeCareConstants.URL_USER, "action", "changepassword", "userid", ann.getString("userid"), "accesstoken",
				ann.getString("accesstoken"), "username", "annlee", "oldpassword", "secret1", "newpassword", "secret9");
		// Order matters: this online sign-in with secret9 stores the new password locally, and
		// without it the offline checks below would still hold secret1.
		startsMain(login("annlee", "secret9", false));
		startsMain(login("annlee", "secret9", true));
		a = login("annlee", "secret1", true);
		// The offline refusal is decided locally, so its toast is there without waiting.
		assertEquals(context.getString(R.string.error_pwd_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void expiredAutoLoginStaysOnTheLoginScreen() throws Exception {
		post(WeCareConstants.URL_AUTH, "action", "register", "username", "annlee", "password", "secret1");
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.cb_isautologin)).setChecked(true);
		SignedInTestBase.type(a, R.id.editText_username, "annlee");
		SignedInTestBase.type(a, R.id.editText_pwd, "secret1");
		a.findViewById(R.id.tv_login).performClick();
		startsMain(a);
		// Marking the guide as seen sends the splash to the login screen instead of the guide.
		new LocalUserDataService(context).writeStringKeyToSharePreference("MyPreference", SplashActivity.KEY_GUIDE_ACTIVITY, "false");

		// a restart: the stand-in's session has expired, so the login screen shows and stays
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.tv_1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Idling lets the automatic sign-in run; the server refuses the saved session, so no
		// activity starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void theLoginScreenChecksForAnUpgradeWhenAutoCheckIsSet() throws Exception {
		// A saved login for user 1001 with the automatic upgrade check turned on, read by
		// LoginActivity when it starts.
		SignedInTestBase.storeLogin(context, 1001, "annlee", "token", false).updatebAutocheckupgradeToLocalLoginInfo(true);
		WebServer web = StandIn.startWeb();
		// try/finally stops the web server even when the dialog never appears.
		try {
			Robolectric.buildActivity(LoginActivity.class).setup();
			// The version check answers asynchronously, so the looper runs until an AlertDialog is
			// the latest dialog.
			SignedInTestBase.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			assertEquals(context.getString(R.string.info_sw_upgrade), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		} finally {
			web.stop();
		}
	}

	@Test
	public void aTouchHoldsTheSplashOnlyWhileItLasts() {
		new LocalUserDataService(context).writeStringKeyToSharePreference("MyPreference", SplashActivity.KEY_GUIDE_ACTIVITY, "false");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The touch comes 1000 ms in, before the three-second wait has run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Five seconds of held touch is well past the normal wait, yet nothing starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertNull("held while touched", shadowOf(splash).peekNextStartedActivity());
		splash.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		// 3100 ms after release is enough for the splash to move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	private static void register(Activity a, String name, String pwd) {
		SignedInTestBase.type(a, R.id.editText_newuser, name);
		SignedInTestBase.type(a, R.id.editText_pwd1, pwd);
		SignedInTestBase.type(a, R.id.editText_pwd2, pwd);
		a.findViewById(R.id.tv_newuser).performClick();
	}

	/**
	 * Returns as soon as the login button is pressed; callers wait for the result themselves,
	 * since online sign-in is asynchronous.
	 */
	private static Activity login(String name, String pwd, boolean offline) {
		new LocalUserDataService(RuntimeEnvironment.getApplication()); // as the splash before it: sets the app's language
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SignedInTestBase.type(a, R.id.editText_username, name);
		SignedInTestBase.type(a, R.id.editText_pwd, pwd);
		((CheckBox) a.findViewById(R.id.cb_isoffline)).setChecked(offline);
		a.findViewById(R.id.tv_login).performClick();
		return a;
	}

	/**
	 * Waits with peek, then consumes the intent, so a later call on the same activity sees only
	 * newer starts.
	 */
	private static void startsMain(Activity a) throws Exception {
		SignedInTestBase.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(WeCareMainActivity.class.getName(), next.getComponent().getClassName());
	}

	private JSONObject signIn(String name, String pwd) throws Exception {
		return post(WeCareConstants.URL_AUTH, "action", "getaccesstoken", "username", name, "password", pwd);
	}

	/**
	 * pairs alternates key and value; an odd count throws ArrayIndexOutOfBoundsException, and a
	 * repeated key keeps its last value.
	 */
	private static JSONObject post(String url, String... pairs) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) form.put(pairs[i], pairs[i + 1]);
		return new JSONObject(MyHttpUtility.post(url, form));
	}

	/**
	 * Reads wecare.db directly instead of going through a helper; the table name is spliced into
	 * the SQL while userid is bound as a parameter.
	 */
	private int count(String table, int userid) {
		new UsersDBHelper(context);
		try (android.database.Cursor c = android.database.sqlite.SQLiteDatabase.openDatabase(context.getDatabasePath("wecare.db")
				.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY).rawQuery("select count(*) from " + table + " where userid = ?", new String[] {String.valueOf(userid)})) {
			c.moveToFirst();
			// count(*) yields one row; the assertion turns an empty cursor into a clear failure
			// instead of a cursor exception.
			assertTrue(c.getCount() > 0);
			return c.getInt(0);
		}
	}
}
