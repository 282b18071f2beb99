/*
 * Tests the engineering menu and the screens it opens, with external storage mounted before each
 * test. The static helpers menu, open and pick are shared with DetectLineTest. open taps a menu
 * row, checks that the intent it fired names the expected class, and builds that screen from the
 * intent. pick chooses a file by name in the latest file dialog. The tests cover generating and
 * wiping local test data, cleaning crash files, deleting the user's data on the backend,
 * decrypting a debug package, the Wi-Fi page, encrypting and decrypting a configuration, and
 * importing test types from a spreadsheet.
 */
package com.zalrelix.function.engineering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.UsersDBHelper;
import com.zalrelix.common.db._WeCareDBHelper;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.MyHttpUtility;
import com.zalrelix.common.util.MyWeCareUtility;
import com.zalrelix.function.testtype.DisplayWeCareTestTypeActivity;
import com.zalrelix.function.testtype.ReadWeCareTestTypeActivity;
import com.zalrelix.standin.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The engineering menu as the main screen's menuitem_3 opens it (a plain Intent), its jobs and its tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineeringActivityTest extends SignedInTestBase {

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static Activity menu(Context context) {
		// The menu is started with a plain intent that carries no extras.
		return Robolectric.buildActivity(EngineeringActivity.class, new Intent(context, EngineeringActivity.class)).setup().get();
	}

	/** Taps a menu row and opens the screen it starts. */
	static <T extends Activity> T open(Context context, int row, Class<T> screen) {
		Activity menu = menu(context);
		click(menu, row);
		// getNextStartedActivity takes the intent off the queue. If the tap started nothing,
		// started is null and the next line throws.
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Picks a file by name in the MyFileManagerDialog on screen. */
	static void pick(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView files = dialog.findViewById(R.id.lv_files);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			// equals only matches when the adapter's item equals the given name exactly, so an
			// item of another type or with a different path never matches.
			if (name.equals(files.getAdapter().getItem(i))) {
				// The click passes a null view, so the dialog's listener must work from the
				// position alone. Idling afterwards lets the work the pick posts reach the screen.
				files.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail(name + " is not listed");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the rows of a table that match where. A null where counts every row.
	 */
	private long rows(String table, String where, String... args) {
		SQLiteDatabase db = new _WeCareDBHelper(context).getDatabase();
		return DatabaseUtils.queryNumEntries(db, table, where, args);
	}

	@Test
	public void menuGeneratesTestDataThenWipesItAndCleansCrashFiles() throws Exception {
		Activity a = menu(context);
		png(a, "engineering_menu");
		// The first ten rows must be visible and the next ten hidden. shown() decides visibility.
		for (int row : new int[] {R.id.ll_test1, R.id.ll_test2_1, R.id.ll_test2_2, R.id.ll_test3, R.id.ll_test4, R.id.ll_test11_3,
				R.id.ll_test13_1, R.id.ll_test13_2, R.id.ll_test15, R.id.ll_test17}) {
			assertTrue(shown(a.findViewById(row)));
		}
		for (int row : new int[] {R.id.ll_test5, R.id.ll_test6, R.id.ll_test7, R.id.ll_test8, R.id.ll_test9, R.id.ll_test11_1,
				R.id.ll_test11_2, R.id.ll_test12, R.id.ll_test14, R.id.ll_test16}) {
			assertFalse(shown(a.findViewById(row)));
		}

		// ll_test1 generates the data. Afterwards user 111 has id 8888, user 777 has id 8894 and a
		// patient row, and the signed-in user has daily records of types 1, 2, 5, 8 and 11, plus
		// messages and courses.
		click(a, R.id.ll_test1);
		assertEquals(a.getString(R.string.info_testing_data_generated), ShadowToast.getTextOfLatestToast());
		UsersDBHelper users = new UsersDBHelper(context);
		assertEquals(8888, users.getUserID("111"));
		assertEquals(8894, users.getUserID("777"));
		assertEquals(1, rows("patient", "userid=?", "8894"));
		for (int type : new int[] {1, 2, 5, 8, 11}) {
			assertTrue("type " + type, rows("mydailyrecords", "userid=? and type=?", String.valueOf(userid), String.valueOf(type)) > 0);
		}
		assertTrue(rows("messages", "userid=?", String.valueOf(userid)) > 0);
		assertTrue(rows("wecarecourse", "patientuserid=?", String.valueOf(userid)) > 0);
		assertTrue(rows("drugtype", null) > 0 && rows("drugs", null) > 0 && rows("wecareschema", null) > 0);

		// The sync file is created before the wipe so the test can check that ll_test2_1 deletes
		// it along with the rows.
		File sync = new File(WeCareConstants.MY_SDCARD_FILEPATH_FILE, "zalrelix_sync.ser");
		sync.getParentFile().mkdirs();
		assertTrue(sync.createNewFile());
		click(a, R.id.ll_test2_1);
		assertEquals(a.getString(R.string.info_testing_data_deleted), ShadowToast.getTextOfLatestToast());
		// Every table listed in mTableNames has to be empty after the wipe.
		for (String table : _WeCareDBHelper.mTableNames) {
			assertEquals(table, 0, rows(table, null));
		}
		assertFalse(sync.exists());

		File crash = new File(WeCareConstants.MY_SDCARD_FILEPATH_CRASH, "crash-1.log");
		crash.getParentFile().mkdirs();
		Files.write(crash.toPath(), "trace".getBytes());
		// ll_test3 has to leave the crash folder empty.
		click(a, R.id.ll_test3);
		assertEquals(a.getString(R.string.info_clean_crashfiles), ShadowToast.getTextOfLatestToast());
		assertEquals(0, crash.getParentFile().listFiles().length);
	}

	/**
	 * Builds a form from action, userid and accesstoken, then adds fields as alternating
	 * name/value pairs. An odd number of fields throws ArrayIndexOutOfBoundsException, and a reply
	 * that is not JSON throws JSONException.
	 */
	private JSONObject post(String action, int user, String accesstoken, String... fields) throws Exception {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("action", action);
		form.put("userid", String.valueOf(user));
		form.put("accesstoken", accesstoken);
		for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
		return new JSONObject(MyHttpUtility.post(WeCareConstants.URL_TESTDATA, form));
	}

	/**
	 * Uploads one empty type-5 record for the given user.
	 */
	private JSONObject upload(int user, String accesstoken) throws Exception {
		return post("createtestdata", user, accesstoken, "testdata",
				"{\"type\":\"5\",\"ts\":\"1700000000000\",\"testdate\":\"2026-03-10\",\"testtime\":\"08:00\",\"data\":{}}");
	}

	/**
	 * Asks for up to ten type-5 records starting at 0. A NONE code counts as zero, otherwise the
	 * length of the data array is used, so more than ten would read as ten.
	 */
	private int held(int user, String accesstoken) throws Exception {
		JSONObject r = post("batchfetchtestdata", user, accesstoken, "patientuserid", String.valueOf(user), "testtype", "5",
				"ts", "0", "start", "0", "size", "10");
		return r.getInt("code") == BackendServer.NONE ? 0 : r.getJSONArray("data").length();
	}

	/**
	 * Two records are uploaded for the signed-in user and one for a second registered user.
	 * ll_test2_2 must remove only the signed-in user's two records.
	 */
	@Test
	public void deletesTheSignedInUsersDataOnTheServerOnly() throws Exception {
		upload(userid, token);
		upload(userid, token);
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("action", "register");
		form.put("username", "bob");
		form.put("password", "pw");
		JSONObject bob = new JSONObject(MyHttpUtility.post(WeCareConstants.URL_AUTH, form)).getJSONObject("data");
		upload(bob.getInt("userid"), bob.getString("accesstoken"));

		Activity a = menu(context);
		click(a, R.id.ll_test2_2);
		idleUntil(() -> a.getString(R.string.info_delete_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, held(userid, token));
		assertEquals(1, held(bob.getInt("userid"), bob.getString("accesstoken")));

		// the server gone: the post's "error:" result is shown as its message number
		server.stop();
		// The toasts are cleared so the wait below can only end on the toast from the second tap.
		ShadowToast.reset();
		click(a, R.id.ll_test2_2);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// With the backend stopped, the message has to end with the number in brackets, (-2).
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("(-2)"));
	}

	@Test
	public void decryptsFeedbacksDebugPackageBackToTheSameZip() throws Exception {
		// A log line is written first so that the debug package has something in it.
		File log = new File(WeCareConstants.MY_SDCARD_FILEPATH_LOGS, "wecare.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "a log line".getBytes());
		// The test keeps the zip's bytes and deletes the zip. Decrypting wecare.DES must then
		// recreate it byte for byte, so the package call has to leave a wecare.DES that the file
		// dialog lists.
		MyWeCareUtility.zipAndSendWeCareDebugPkg(context);
		File zip = new File(WeCareConstants.MY_SDCARD_FILEPATH_DEBUG, WeCareConstants.WECARE_ZIP_FILENAME);
		byte[] original = Files.readAllBytes(zip.toPath());
		assertTrue(zip.delete());

		Activity a = open(context, R.id.ll_test4, MyDecryptFileActivity.class);
		click(a, R.id.tv_11);
		pick("wecare.DES");
		assertEquals("SUCCESS: Debug File Decrypted", text(a, R.id.tv_2));
		assertArrayEquals(original, Files.readAllBytes(zip.toPath()));
		png(a, "engineering_decrypt");

		// Picking the plain zip, which is not encrypted, has to produce text starting with
		// "Decryption ERROR".
		click(a, R.id.tv_11);
		pick(WeCareConstants.WECARE_ZIP_FILENAME);
		assertTrue(text(a, R.id.tv_2), text(a, R.id.tv_2).startsWith("Decryption ERROR"));
	}

	/**
	 * Only the SSID, BSSID and capabilities vary between results. Frequency is fixed at 2412 and
	 * level at -50.
	 */
	private static ScanResult scan(String ssid, String bssid, String caps) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = caps;
		r.frequency = 2412;
		r.level = -50;
		return r;
	}

	@Test
	public void wifiPageListsTheScanAndConnectsToAChosenNetwork() throws Exception {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]"),
				scan("Cafe", "66:77:88:99:aa:bb", "[ESS]")));
		// The saved entry uses the quoted SSID form that WifiConfiguration stores. Its id is what
		// the chooser must enable later.
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"HomeNet\"";
		int id = wifi.addNetwork(saved);

		Activity a = open(context, R.id.ll_test11_3, WifiActivity3.class);
		ListView list = a.findViewById(R.id.lv_1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("SSID=HomeNet, BSSID=00:11:22:33:44:55",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_1)).getText().toString());

		// tv_13 opens the network chooser. Item 0 is HomeNet, the first scan result.
		click(a, R.id.tv_13);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choose).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.valueOf(id), shadowOf(wifi).getLastEnabledNetwork().first);

		// the host joins the network it was asked to
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.0.23"));
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		idleUntil(() -> "wifi connected".equals(ShadowToast.getTextOfLatestToast()));
		// The header is the current-network label, the quoted SSID with [WPA], a newline and then
		// the IP address.
		assertTrue(text(a, R.id.tv_2), text(a, R.id.tv_2).startsWith(a.getString(R.string.info_current_network) + "\"HomeNet\"[WPA]\nIP:192.168.0.23"));
		png(a, "engineering_wifi");
	}

	@Test
	public void configurationIsShownEncryptedAndDecrypted() throws Exception {
		File dir = new File(WeCareConstants.MY_SDCARD_FILEPATH_CONFIG);
		dir.mkdirs();
		Files.copy(Paths.get("stubs/server/web/downloads.example/productconfig/PSAXXXXXX-XXXXX-2015-XX-X3.json"),
				new File(dir, "psa.json").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		Activity a = open(context, R.id.ll_test15, DisplayConfigFileActivity.class);
		// tv_11 shows the plain configuration. The three substrings come from the JSON copied
		// above.
		click(a, R.id.tv_11);
		pick("psa.json");
		String shown = text(a, R.id.tv_2);
		assertTrue(shown, shown.contains("ConfigVersion: 3") && shown.contains("--TestType=PSA") && shown.contains("> 10 ng/mL"));

		// tv_13 writes an encrypted copy named psa.json.E. ISO-8859-1 turns every byte into one
		// character, so any bytes can be searched for the plain text.
		click(a, R.id.tv_13);
		pick("psa.json");
		assertEquals("SUCCESS: encoderConfigFile", text(a, R.id.tv_2));
		File encrypted = new File(dir, "psa.json.E");
		assertFalse(new String(Files.readAllBytes(encrypted.toPath()), "ISO-8859-1").contains("ConfigVersion"));
		// encrypted with the key the strip test reads .DES configurations with
		File des = new File(dir, "psa.DES");
		// The encrypted copy, renamed to .DES, has to be readable by TestBoard.readConfigFile,
		// which shows the two use the same key.
		Files.copy(encrypted.toPath(), des.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertTrue(new TestBoard().readConfigFile(des.getPath()));

		// tv_12 decrypts to psa.DES.D. Its display must match the plain one except for the file
		// name.
		click(a, R.id.tv_12);
		pick("psa.DES");
		assertEquals(shown.replace("psa.json", "psa.DES.D"), text(a, R.id.tv_2));
		png(a, "engineering_config");
	}

	/** WeCareTestType.xls in the resource folder: its header row, a blank row, then these types. */
	private static void testTypesXls(String[]... types) throws Exception {
		String[][] cells = new String[types.length + 2][];
		cells[0] = new String[] {"id", "name_c", "name_e", "f1", "f2", "f3", "f4"};
		cells[1] = new String[] {"", "", "", "", "", "", ""};
		System.arraycopy(types, 0, cells, 2, types.length);
		File xls = new File(WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, "WeCareTestType.xls");
		xls.getParentFile().mkdirs();
		WritableWorkbook book = Workbook.createWorkbook(xls);
		WritableSheet sheet = book.createSheet("types", 0);
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < cells[r].length; c++) sheet.addCell(new Label(c, r, cells[r][c]));
		book.write();
		book.close();
	}

	@Test
	public void testTypesAreImportedFromTheXlsAndOneIsShown() throws Exception {
		testTypesXls(new String[] {"1", "前列腺特异抗原", "PSA", "blood", "ng/mL", "4", "10"},
				new String[] {"2", "黄体生成素", "LH", "urine", "mIU/mL", "25", ""});

		Activity a = open(context, R.id.ll_test17, ReadWeCareTestTypeActivity.class);
		click(a, R.id.tv_11);
		pick("WeCareTestType.xls");
		ListView list = a.findViewById(R.id.lv_21);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("黄体生成素 (LH)", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_21)).getText().toString());
		png(a, "engineering_testtypes");

		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(a).getNextStartedActivity();
		Activity type = Robolectric.buildActivity(DisplayWeCareTestTypeActivity.class, started).setup().get();
		assertEquals("2", text(type, R.id.tv_112));
		assertEquals("黄体生成素 (LH)", text(type, R.id.tv_122));
		assertTrue(text(type, R.id.tv_131).contains("urine") && text(type, R.id.tv_131).contains("mIU/mL"));
		png(type, "engineering_testtype");
	}

	@Test
	public void testTypesAllDeletedAreShownAsAnEmptyListWhenTheScreenComesBack() throws Exception {
		testTypesXls(new String[] {"1", "前列腺特异抗原", "PSA", "blood", "ng/mL", "4", "10"});
		Activity menu = menu(context);
		click(menu, R.id.ll_test17);
		ActivityController<ReadWeCareTestTypeActivity> screen =
				Robolectric.buildActivity(ReadWeCareTestTypeActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		Activity a = screen.get();
		click(a, R.id.tv_11);
		pick("WeCareTestType.xls");
		ListView list = a.findViewById(R.id.lv_21);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		screen.pause().stop().restart().start().resume();
		assertEquals(0, list.getAdapter().getCount());
	}
}
