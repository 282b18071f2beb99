/*
 * Tests the update check that ConfigurationActivity's ll_check_updates starts, against a web
 * server started afresh for each test. The check reports either with a toast or with an
 * AlertDialog, so checkUpdates presses the view and waits for whichever comes. One test accepts
 * the offer and follows the APK to the install intent. Another covers an equal version code and a
 * server answering 503. The last test sends a package-removed broadcast to
 * MyPkgInstallBootReceiver and checks which saved settings it clears.
 */
package com.zalrelix.function.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.StandIn;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.function.configuration.ConfigurationActivity;
import com.zalrelix.standin.WebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check as Configuration's ll_check_updates starts it, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpgradeManagerTest extends SignedInTestBase {
	private WebServer web;
	/**
	 * Built fresh before each test, it is both where the check starts and the activity that starts
	 * the installer.
	 */
	private Activity hub;

	@Before
	public void openConfiguration() throws Exception {
		web = StandIn.startWeb();
		hub = Robolectric.buildActivity(ConfigurationActivity.class, new Intent(context, ConfigurationActivity.class)).setup().get();
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	private void checkUpdates() throws Exception {
		// Without this reset, the first check's toast would end the second check's wait at once.
		ShadowToast.reset();
		click(hub, R.id.ll_check_updates);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	/** Draws a dialog's window as Screens.save draws an activity's. */
	private static void png(Dialog dialog, String name) throws Exception {
		View root = dialog.getWindow().getDecorView();
		// The dialog must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void aNewerVersionIsOfferedAndItsApkDownloadedAndHandedToTheInstaller() throws Exception {
		checkUpdates();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.info_sw_upgrade), shadowOf(notice).getTitle());
		png(notice, "upgrade-offer");
		// The positive button downloads the APK and hands it to the installer, which arrives
		// asynchronously.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent install = shadowOf(hub).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path is the downloaded file, compared byte for byte with the one the
		// web server serves.
		File apk = new File(install.getData().getPath());
		assertEquals("wecare.apk", apk.getName());
		assertArrayEquals(Files.readAllBytes(new File(WebServer.ROOT, "config.example/apks/wecare.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// This flag is what the package-removed receiver later looks for and clears.
		assertEquals("yes", new LocalUserDataService(context).readStringKeyFromSavedContext("installed_from_upgrade"));
	}

	@Test
	public void theSameVersionOrAStandInThatDoesNotAnswerOffersNoUpgrade() throws Exception {
		// With the installed version code set to 101, the check finds no newer version and answers
		// with a toast.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 101;
		checkUpdates();
		assertEquals(context.getString(R.string.info_sw_upgrade_no_need), ShadowToast.getTextOfLatestToast());

		// An empty 503 answer for the config.example host makes the check fail, giving a different
		// toast.
		web.route("config.example", ex -> WebServer.send(ex, 503, new byte[0]));
		checkUpdates();
		assertEquals(context.getString(R.string.info_sw_version_chk_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void removingThePackageAfterAnUpgradeClearsTheSavedSettings() {
		new LocalUserDataService(context).updateStringKeyToSavedContext("installed_from_upgrade", "yes");
		// An entry in MyPreference lets the test see that the receiver empties that file.
		context.getSharedPreferences("MyPreference", 0).edit().putString("guide_activity", "false").commit();
		// addressed to the receiver: Robolectric keeps only the actions of a manifest filter, not its data scheme
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.zalrelix"))
				.setClass(context, MyPkgInstallBootReceiver.class));
		// Idling delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// The saved flag reads back as an empty string once cleared.
		assertEquals("", new LocalUserDataService(context).readStringKeyFromSavedContext("installed_from_upgrade"));
		assertTrue(context.getSharedPreferences("MyPreference", 0).getAll().isEmpty());
	}
}
