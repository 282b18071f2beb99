/*
 * Drives the box management screens against a DeviceServer, which answers the phone's requests and
 * records what it receives, and a WebServer that serves product configurations. openRow starts
 * ManageBoxMainActivity and follows a row to its screen. host plays the system's part after the
 * app enables a Wi-Fi network, and runUntil pumps the looper and host together until a condition
 * holds. The tests read and store the box identity, fetch PSA records over the box network and
 * save them, send a configuration found by its QR text, and check the errors when the box does not
 * answer.
 */
package com.zalrelix.function.managebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.StandIn;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.WeCareBoxDB;
import com.zalrelix.common.db.WeCareBoxDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.standin.DeviceServer;
import com.zalrelix.standin.WebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageBoxTest extends SignedInTestBase {
	/**
	 * The QR text under test; per the asserts, its first dash-separated part appears as the test
	 * code and its second on tv_262.
	 */
	static final String QR = "PSA150724-L0815-2027-12-X3";
	/**
	 * The product configuration file for that QR text, copied onto the phone by tests that pick a
	 * local configuration.
	 */
	static final File CONFIG = new File(WebServer.ROOT, "configs.example/productconfig/" + QR + ".json");
	/**
	 * The box's state (id, name, received config, off switch) is read and set directly by the
	 * tests.
	 */
	private final DeviceServer box = new DeviceServer();
	private WebServer web;

	@Before
	public void startBox() throws Exception {
		// Mounted external storage is needed before MyFileUtility can resolve the shared folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the home tab leaves the storage folders made before the drawer opens the box screens
		MyFileUtility.getFilePath(context, WeCareConstants.MY_SDCARD_FILEPATH_FILE);
		// The web server is started with the box, so both answer for the whole test.
		web = StandIn.startWeb(box);
	}

	@After
	public void stopBox() {
		// Stopping the server after each test frees it for the next one.
		web.stop();
	}

	/** Debug options' box SSID, stored in the personal config as DebugOptionActivity stores it. */
	private void boxSsid(String ssid) {
		settings(ssid, false);
	}

	/** The same with Debug options' debug switch (the box screens then show their log and ask the SSID). */
	private void settings(String ssid, boolean debug) {
		// The config is read, changed and written back whole, so the other personal settings keep
		// their values.
		LocalUserDataService service = new LocalUserDataService(context);
		service.mPersonalConfig.ssid_wecare_box = ssid;
		service.mPersonalConfig.setDebug_flag(debug);
		service.mPersonalConfigDBHelper.updatePersonalConfig(service.mPersonalConfig);
	}

	/** ManageBoxMainActivity as the drawer's ll_drawer_20 starts it; a row starts its screen. */
	private ActivityController<? extends Activity> openRow(int row, String png) throws Exception {
		Activity manage = Robolectric.buildActivity(ManageBoxMainActivity.class, new Intent(context, ManageBoxMainActivity.class)).setup().get();
		// The optional image captures the management list before a row is followed.
		if (png != null) png(manage, png);
		manage.findViewById(row).performClick();
		Intent started = shadowOf(manage).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
		// The target screen is built from that intent and run through setup, and the controller is
		// returned so tests can pause and resume it.
		return Robolectric.buildActivity(screen, started).setup();
	}

	/**
	 * The host's part once a Wi-Fi network was joined: with Wi-Fi on, the phone is on the network last
	 * enabled; with it off, on none. Before that it keeps the network it has.
	 */
	private void host() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
		// Until the app (or a test) has enabled a network, the current connection is left
		// untouched.
		if (last == null) return;
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (wifi.isWifiEnabled() && last != null) {
			// WifiConfiguration SSIDs carry quotes, while WifiInfo reports them bare, so the
			// quotes are removed.
			shadowOf(info).setSSID(shadowOf(wifi).getWifiConfiguration(last.first).SSID.replace("\"", ""));
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		} else {
			// With Wi-Fi off the phone has no active network at all.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		// The connection info is replaced in both cases; when Wi-Fi is off it carries no SSID.
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Runs the main looper (and the host) until done, for up to 30 s: the Wi-Fi steps poll once a second. */
	private void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 3000 rounds of roughly 10 ms each, plus idle time, give the 30 s limit; host
		// runs each round so network switches made by the app take effect.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			host();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Asserting after the loop turns a timeout into a test failure instead of a silent pass.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void boxIdentityIsReadStoredAndShown() throws Exception {
		// "direct" makes the screens talk to the box without switching Wi-Fi, as the configuration
		// test shows.
		boxSsid("direct");
		Activity screen = openRow(R.id.ll_11, "managebox").get();
		click(screen, R.id.tv_next);
		// The wait needs both the stored box row and the one-row list, since the UI may update
		// after the database write.
		runUntil(() -> new WeCareBoxDBHelper(context).readWeCareBox(box.id) != null
				&& ((ListView) screen.findViewById(R.id.lv_111)).getCount() == 1);

		WeCareBoxDB stored = new WeCareBoxDBHelper(context).readWeCareBox(box.id);
		assertEquals(box.name, stored.wecarebox_name);
		// The stored firmware version must be the one the box reported.
		assertEquals("1011.2", stored.firmware_ver);
		// The box id is also written as JSON to wecareboxid.txt in the logs folder.
		String file = new String(Files.readAllBytes(new File(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, "wecareboxid.txt").toPath()));
		assertEquals(box.id, new JSONObject(file).getString("wecarebox_id"));
		png(screen, "managebox_identity");
	}

	@Test
	public void recordsAreRetrievedOverTheBoxWifiJudgedOnTheirOwnLineAndSaved() throws Exception {
		// With a real SSID the records screen must join the box network and then go back to the
		// home one.
		boxSsid("WeCare.me");
		// the phone is on its home Wi-Fi, which it gets back afterwards
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = new WifiConfiguration();
		// Quoted as Android stores SSIDs; host strips the quotes for the connection info.
		home.SSID = "\"HomeNet\"";
		int homeId = wifi.addNetwork(home);
		wifi.enableNetwork(homeId, true);
		// The phone starts out connected to the home network before the screen opens.
		host();
		// A configuration in the phone's config folder gives the file dialog an entry to pick.
		File config = new File(MyFileUtility.getFilePath(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG), QR + ".json");
		Files.copy(CONFIG.toPath(), config.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		Activity screen = openRow(R.id.ll_13, null).get();
		click(screen, R.id.tv_next);
		ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_files);
		files.performItemClick(files.getChildAt(0), 0, 0);
		// lv_21 may not exist until the records arrive, so its presence is checked before its
		// count of two.
		runUntil(() -> screen.findViewById(R.id.lv_21) != null && ((ListView) screen.findViewById(R.id.lv_21)).getCount() == 2);
		// The last enabled network being the home id shows the screen rejoined it after fetching.
		assertEquals("the home Wi-Fi is joined again", homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		// The box network must have been added among the configured networks on the way.
		assertTrue("the box network was joined", wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.equals("\"WeCare.me\"")));
		png(screen, "managebox_records");

		click(screen, R.id.tv_next);
		// Pressing next saves the listed records as type-15 rows, each tagged with the box id in
		// its source.
		MyDailyRecordsDB[] saved = new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 15);
		assertEquals(2, saved.length);
		for (MyDailyRecordsDB row : saved) {
			assertEquals("wecarebox_standalone:" + box.id, row.getSource());
			MyPSARecord psa = new MyPSARecord();
			psa.setMyRecord(0, row.getData());
			// Both records share the same total area, so any difference in result comes from their
			// test lines.
			assertEquals(150.5, psa.areaAll, 1e-6);
			// the same value judged on its own test line: line 0 (100, 200) and line 1 (300, 600)
			assertEquals(psa.delta > 12 ? "4-10 ng/mL" : "below 20 ng/mL", psa.psa_result_string);
			// A delta above 12 gives the "4-10 ng/mL" result with index 1; otherwise "below 20
			// ng/mL" with index 0.
			assertEquals(psa.delta > 12 ? 1 : 0, psa.psa_result_index);
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the final dialog finishes the screen.
		assertTrue(screen.isFinishing());
	}

	/** Step 1 as the QR scan answers: the configuration is downloaded by its QR text. */
	private Activity scanAndDownload(ActivityController<? extends Activity> screen) throws Exception {
		Activity a = screen.get();
		click(a, R.id.tv_42);
		// tv_42 starts the QR capture screen for a result.
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.zxing.activity.QRCodeCaptureActivity", scan.intent.getComponent().getClassName());
		// Pausing before the result and resuming after follows the order Android uses when the
		// scanner returns.
		screen.pause();
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", QR));
		screen.resume();
		// tv_next becomes enabled once the configuration for that QR text has been downloaded, so
		// the caller continues only after that.
		runUntil(() -> a.findViewById(R.id.tv_next).isEnabled());
		return a;
	}

	@Test
	public void configurationIsDownloadedByItsQrTextAndSentToTheBox() throws Exception {
		// The debug switch is on, so step 2 asks for the SSID instead of using the stored one.
		settings("WeCare.me", true);
		ActivityController<? extends Activity> screen = openRow(R.id.ll_12, null);
		Activity a = scanAndDownload(screen);
		assertEquals(QR, ((TextView) a.findViewById(R.id.tv_212)).getText().toString());
		assertEquals("L0815", ((TextView) a.findViewById(R.id.tv_262)).getText().toString());
		png(a, "managebox_config_step1");

		click(a, R.id.tv_next);
		// in debug mode step 2 asks the SSID: "direct" sends at once, and is stored
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("direct", new LocalUserDataService(context).mPersonalConfig.ssid_wecare_box);
		// The wait covers both the box receiving the config and tv_51 being enabled afterwards.
		runUntil(() -> box.config != null && a.findViewById(R.id.tv_51).isEnabled());
		JSONObject sent = new JSONObject(box.config);
		// The config must be sent compact, with no spaces or line breaks.
		assertFalse("sent without whitespace", box.config.contains(" ") || box.config.contains("\n"));
		assertEquals("PSA150724", sent.getJSONObject("TestBoard").getString("TestCode"));
		// The first test strip in the sent config must carry two test lines.
		assertEquals(2, sent.getJSONObject("TestBoard").getJSONArray("TestStrips").getJSONObject(0).getJSONArray("TestLines").length());
		png(a, "managebox_config_step2");
	}

	@Test
	public void boxNotAnswering() throws Exception {
		boxSsid("direct");
		// With the switch off the box does not answer, so every request fails.
		box.off = true;
		Files.copy(CONFIG.toPath(), new File(MyFileUtility.getFilePath(context, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG), QR + ".json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		// the configuration picked among those on the phone cannot be sent: the error is shown
		Activity transfer = openRow(R.id.ll_12, null).get();
		// tv_41 lists the configurations already on the phone; item 0 is the file copied just
		// above.
		click(transfer, R.id.tv_41);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(QR, ((TextView) transfer.findViewById(R.id.tv_212)).getText().toString());
		click(transfer, R.id.tv_next);
		// The dialog's message view is checked for null first, since other dialogs may be latest
		// while waiting.
		runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null && ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().startsWith("Error in transferring!"));
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
		// The message must start with the transfer error and end with the "(1002) connection
		// exception" detail.
		assertTrue(message, message.startsWith("Error in transferring!") && message.endsWith("(1002) connection exception"));

		// the identity read stores the code's stand-in box for an unreachable one (as intended)
		Activity identity = openRow(R.id.ll_11, null).get();
		click(identity, R.id.tv_next);
		// The wait is on id 99999999 being stored, not box.id, since the box never answers.
		runUntil(() -> new WeCareBoxDBHelper(context).readWeCareBox("99999999") != null);

		// records asked of it: the error is shown, and no records are listed
		Activity records = openRow(R.id.ll_13, null).get();
		click(records, R.id.tv_next);
		ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_files);
		files.performItemClick(files.getChildAt(0), 0, 0);
		// Ending on either a listing or the retrieve error makes an unexpected listing fail at the
		// next assert instead of timing out.
		runUntil(() -> (records.findViewById(R.id.lv_21) != null && ((ListView) records.findViewById(R.id.lv_21)).getCount() > 0)
				|| (ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null && ((TextView) ShadowDialog
						.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().startsWith("Error in retrieving!")));
		// Either lv_21 was never created or it lists no rows.
		assertTrue("no records listed", records.findViewById(R.id.lv_21) == null || ((ListView) records.findViewById(R.id.lv_21)).getCount() == 0);
	}
}
