/*
 * Runs the strip test screen end to end under Robolectric with native graphics, as the signed-in
 * user from SignedInTestBase. Before each test, external storage and a Wi-Fi connection are set up
 * and the web server from StandIn.startWeb is started. toStep3 drives the shared first steps: the
 * QR scan returned as an activity result, the downloaded configuration, the countdown and a
 * recreate. One test carries on to a verdict that is saved and listed in the PSA table; another
 * stops the box's server and expects an error dialog with nothing saved. A third calls
 * LineDetectProvider.detectLine directly on generated bitmaps.
 */
package com.zalrelix.function.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.StandIn;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.testboard.LineDetectProvider;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.testboard._TestResult;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.function.psa.PSAActivity;
import com.zalrelix.standin.DeviceServer;
import com.zalrelix.standin.WebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The strip test as the menstruation calendar's ll_11 starts it: QR code, configuration, countdown, box picture, verdict. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestMainActivityTest extends SignedInTestBase {
	private WebServer web;

	@Before
	public void onTheBoxWifi() throws Exception {
		// A mounted state lets the app write its configuration and picture files, and mkdirs
		// creates their root folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(WeCareConstants.MY_SDCARD_FILEPATH_ROOT).mkdirs();
		web = StandIn.startWeb();
		// the phone is on the box's Wi-Fi, so the pictures are fetched at once
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("WeCare.me");
		shadowOf((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	/** Steps 0-2 with the PSA box's QR code; returns when step 3 has started. */
	private ActivityController<TestMainActivity> toStep3() throws Exception {
		// The controller is kept so the lifecycle can be driven by hand around the scan result and
		// the recreate.
		ActivityController<TestMainActivity> screen = Robolectric.buildActivity(TestMainActivity.class, new Intent(context, TestMainActivity.class)).setup();
		Activity a = screen.get();
		png(a, "strip_step0");
		click(a, R.id.tv_next);

		click(a, R.id.tv_42);
		IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.zxing.activity.QRCodeCaptureActivity", scan.intent.getComponent().getClassName());
		// Pause, stop, restart, result, then resume follows the order a real return from another
		// activity takes, so the result arrives before the screen resumes.
		screen.pause().stop();
		screen.restart();
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", TestBoard.DEFAULT_PSA_QRCODE));
		screen.resume();
		// tv_next is enabled only once the configuration has been fetched and stored as the code's
		// .json file.
		idleUntil(() -> a.findViewById(R.id.tv_next).isEnabled());
		assertEquals("PSA", ((TextView) a.findViewById(R.id.tv_232)).getText().toString());
		assertTrue(new File(WeCareConstants.MY_SDCARD_FILEPATH_CONFIG, TestBoard.DEFAULT_PSA_QRCODE + ".json").isFile());
		png(a, "strip_step1");

		click(a, R.id.tv_next);
		// a configuration change mid-test keeps the scanned configuration and the start time
		screen.recreate();
		LocalUserDataService saved = new LocalUserDataService(context);
		// The configuration file name and the start time are kept under these keys, which is what
		// the rebuilt screen restores from.
		assertEquals(TestBoard.DEFAULT_PSA_QRCODE + ".json", saved.readStringKeyFromSavedContext("TestSubFragment1_mConfigFileName"));
		assertFalse(saved.readStringKeyFromSharePreference("TestingResult", "Start").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// tv_22 reads 30 after 30 s of looper time.
		assertEquals("30", ((TextView) screen.get().findViewById(R.id.tv_22)).getText().toString());
		png(screen.get(), "strip_step2");
		return screen;
	}

	@Test
	public void psaStripIsReadToAVerdictSavedAndListed() throws Exception {
		TestMainActivity a = toStep3().get();
		ImageView[] picture = new ImageView[1];
		// Registered before step 3's fragment exists, so its iv_31 is caught when the view is
		// created; the one-element array lets the anonymous class store it.
		a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
				if (f instanceof TestSubFragment3) picture[0] = v.findViewById(R.id.iv_31);
			}
		}, false);
		// 31 more seconds carries the countdown past the point where step 3 fetches the picture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		idleUntil(() -> a.findViewById(R.id.tv_save) != null && a.findViewById(R.id.tv_save).isShown());
		// The same text must appear in the PSA table row, and it goes with result index 1 read
		// back below.
		String middle = "4 - 10 ng/mL";
		assertEquals(middle, ((TextView) a.findViewById(R.id.tv_22)).getText().toString());
		png(a, "strip_step4");
		// step 3's picture from the box (shown in debug mode), with the check areas and the lines found drawn on it
		if (picture[0] != null && picture[0].getDrawable() instanceof BitmapDrawable) {
			try (FileOutputStream out = new FileOutputStream("target/screens/strip_step3_picture.png")) {
				((BitmapDrawable) picture[0].getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}

		a.findViewById(R.id.tv_save).performClick();
		// Saving starts another activity for a result, so the wait is on that start.
		idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		// Record type 15 for this user: exactly one row, marked as coming from the box.
		MyDailyRecordsDB[] saved = new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 15);
		assertEquals(1, saved.length);
		assertEquals("wecarebox", saved[0].getSource());
		MyPSARecord psa = new MyPSARecord();
		// setMyRecord parses the stored data string back into the result index and area.
		psa.setMyRecord(0, saved[0].getData());
		assertEquals(1, psa.psa_result_index);
		assertTrue(psa.areaAll > 250 && psa.areaAll < 700);

		// asDrawerStarts prepares the intent as the drawer would when it opens the PSA screen.
		Activity table = Robolectric.buildActivity(PSAActivity.class, asDrawerStarts(new Intent(context, PSAActivity.class))).setup().get();
		table.findViewById(R.id.ll_table).performClick();
		ListView list = table.findViewById(R.id.lv_psa_table);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(middle, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_12)).getText().toString());
	}

	@Test
	public void boxNotAnsweringEndsStep3WithAMessageAndNoResult() throws Exception {
		ActivityController<TestMainActivity> screen = toStep3();
		Activity a = screen.get();
		// the box's address stays routed to the stand-in's port, where nothing listens any more
		String port = System.getProperty("http.proxyPort");
		// The proxy settings are set again after stopping, so the app's requests still go to the
		// closed port and fail there.
		web.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
		png(a, "strip_step3_nobox");
		assertTrue(message, message.endsWith("Error in downloading the test image!"));
		// No result file is written when the picture cannot be fetched.
		assertFalse(new File(WeCareConstants.MY_SDCARD_FILEPATH_FILE, "testboard.png.txt").exists());

		// Confirming the message sends the test back to step 0, where tv_previous shows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("back at step 0", a.findViewById(R.id.tv_previous).isShown());
		assertEquals(0, new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 15).length);
	}

	@Test
	public void darkerTestLineGivesTheLargerArea() throws Exception {
		// Both pictures are 640 by 480 and differ only in the last two arguments, so any
		// difference in the result comes from the line itself.
		File faint = File.createTempFile("faint", ".bmp"), dark = File.createTempFile("dark", ".bmp");
		Files.write(faint.toPath(), DeviceServer.stripPicture(640, 480, 30, 1));
		Files.write(dark.toPath(), DeviceServer.stripPicture(640, 480, 90, 2));
		LineDetectProvider detect = new LineDetectProvider();
		// The same check area and settings are used for both pictures, so only the file changes
		// between the two calls.
		_TestResult weak = detect.detectLine(280, 360, 260, 350, faint.getPath(), 11, false, 80, 5);
		_TestResult strong = detect.detectLine(280, 360, 260, 350, dark.getPath(), 11, false, 80, 5);
		// The darker line must give more than twice the faint one's total area, not just more.
		assertTrue(weak.areaAll + " < " + strong.areaAll, weak.areaAll > 0 && strong.areaAll > 2 * weak.areaAll);
		assertTrue(strong.delta > weak.delta && strong.areaMax > weak.areaMax);
		// the line's rows 300-309 lie 40-49 rows into the check area
		assertTrue(strong.top <= 40 && strong.peak >= 40 && strong.peak <= 49 && strong.bottom >= 49 && strong.bottom < 52);

		// the same strip read sideways, a line-free area, a missing picture: no line, and never NaN
		_TestResult across = detect.detectLine(280, 360, 260, 350, dark.getPath(), 11, true, 80, 5);
		_TestResult board = detect.detectLine(0, 200, 0, 480, dark.getPath(), 11, false, 80, 5);
		// A missing file still returns a result instead of throwing, and it must hold zeros, not
		// NaN.
		_TestResult none = detect.detectLine(280, 360, 260, 350, new File(faint.getParent(), "none.bmp").getPath(), 11, false, 80, 5);
		for (_TestResult r : new _TestResult[] {across, board, none}) {
			assertTrue(r.areaAll < weak.areaAll / 10 && !Double.isNaN(r.cv) && !Double.isNaN(r.a));
		}
		assertEquals(0.0, none.areaAll + none.areaAllR + none.cv, 0);
	}
}
