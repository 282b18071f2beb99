package com.zalrelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.db.UsersDB;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.standin.BackendServer;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Signs a user in against the backend stand-in as LoginActivity stores an online login; drives the record screens. */
public abstract class SignedInTestBase {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected BackendServer server;
	protected int userid;
	protected String token;

	@Before
	public void signIn() throws Exception {
		server = StandIn.start();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("action", "register");
		form.put("username", "ann");
		form.put("password", "pw");
		// The register reply carries userid and accesstoken under "data"; if either is missing,
		// the JSON getters throw and setup fails.
		JSONObject data = new JSONObject(MyHttpUtility.post(WeCareConstants.URL_AUTH, form)).getJSONObject("data");
		userid = data.getInt("userid");
		token = data.getString("accesstoken");
		storeLogin(context, userid, "ann", token, false);
	}

	/** Stores a login as LoginActivity does: the users row and LocalLoginInfo (offline: a local login). */
	public static LocalUserDataService storeLogin(Context context, int userid, String username, String token, boolean offline) {
		LocalUserDataService service = new LocalUserDataService(context);
		UsersDB user = new UsersDB();
		user.setUserid(userid);
		user.setUsername(username);
		user.setPwd("pw");
		service.mCurrentUser.setUserDB(user);
		// The users row is written first; the token and flags are set on the service before
		// writeLocalLoginInfoToSharedPreferences, the last step, persists the login info.
		new UsersDBHelper(context).updateUser(service.mCurrentUser);
		service.accesstoken = token;
		service.isoffline = offline;
		// islocallogin follows offline, so storeLogin(..., true) stores a local offline login and
		// false stores a server login.
		service.islocallogin = offline;
		service.writeLocalLoginInfoToSharedPreferences();
		return service;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The extras the drawer and the home tab's manual input put. */
	protected static Intent asDrawerStarts(Intent intent) {
		return intent.putExtra("iCurrentFragment", 0).putExtra("mFlagOnBackPressed", 1);
	}

	/**
	 * Polls at most 500 times, running pending main-looper tasks and then sleeping 10 ms, which
	 * gives background threads about 5 s of real time. The final assert fails the test if the
	 * condition never became true.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The day so many days from today, at hour:minute. */
	public static Calendar dayAt(int daysAhead, int hour, int minute) {
		// Example: dayAt(4, 7, 15) is four days after today at 07:15:00.000. Calendar.add rolls
		// over month and year ends, and zeroing the seconds and milliseconds lets the result equal
		// alarm trigger times exactly.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Advancing the main looper by one second of clock also runs tasks the click posted with a
		// delay of up to one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Saves with tv_save; when the result screen opens, goes there and back as the user does. */
	protected static void saveAndReturn(ActivityController<? extends Activity> screen) throws Exception {
		// Follows the Android order: the record screen is paused and stopped while the result
		// screen runs, then restarted. The result screen's back press sets its result, which is
		// delivered with receiveResult before resume, so the screen's result handling runs as on a
		// device.
		Activity a = screen.get();
		click(a, R.id.tv_save);
		// Saving may start the result screen only after background work finishes, so this waits
		// rather than reading the next activity at once.
		idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		screen.pause().stop();
		Activity result = Robolectric.buildActivity(WeCareDisplayRecordResultActivity.class, started.intent).setup().get();
		result.onBackPressed();
		screen.restart();
		shadowOf(a).receiveResult(started.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		screen.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records of the type the stand-in holds for this user. */
	protected int uploaded(int type) throws Exception {
		// Asks for the first page (start 0, size 10) with ts 0; the count is the length of the
		// reply's "data" array.
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("action", "batchfetchtestdata");
		form.put("userid", String.valueOf(userid));
		form.put("accesstoken", token);
		form.put("patientuserid", String.valueOf(userid));
		form.put("testtype", String.valueOf(type));
		form.put("ts", "0");
		form.put("start", "0");
		form.put("size", "10");
		return new JSONObject(MyHttpUtility.post(WeCareConstants.URL_TESTDATA, form)).getJSONArray("data").length();
	}

	protected static void png(Activity a, String name) throws Exception {
		Screens.save(a, new File("target/screens/" + name + ".png"));
	}

	protected static int children(Activity a, int id) {
		// Throws if the id is not on the screen or is not a ViewGroup.
		return ((android.view.ViewGroup) a.findViewById(id)).getChildCount();
	}

	protected static boolean shown(View v) {
		// A null view counts as not shown; isShown also requires every ancestor to be visible.
		return v != null && v.isShown();
	}
}
