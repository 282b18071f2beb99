/*
 * Exercises the personal profile screens. The basic info form is validated, saved to the local
 * patient row and posted to the server, and the detail screen's address, phone and blood type
 * choices are saved and then sent when the user leaves with back. Checks read both the
 * PatientDBHelper row and server.patient, the copy the server received, so a change has to reach
 * both. saveProfile fills the same fields for each caller and waits for the form to finish. The
 * address test first downloads a city database from a local web server so that its picker has
 * data.
 */
package com.zalrelix.function.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.StandIn;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.PatientDB;
import com.zalrelix.common.db.PatientDBHelper;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyFileDownloader;
import com.zalrelix.standin.WebServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCentreTest extends SignedInTestBase {

	/** Fills and submits the basic profile as Fragment5's ll_basic (or the details' tl_basic_info) starts it. */
	private PersonalInfoActivity saveProfile(Intent intent, String name) throws Exception {
		// Every saved profile is female, 165 cm and 58 kg, and callers check those values in the
		// row, the screen and the server copy.
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
		type(a, R.id.et_name, name);
		a.findViewById(R.id.rb_female).performClick();
		type(a, R.id.et_height, "165");
		type(a, R.id.et_weight, "58");
		click(a, R.id.tv_submit);
		// Saving ends with the form finishing, and that is the only signal waited for.
		idleUntil(a::isFinishing);
		return a;
	}

	@Test
	public void basicProfileIsRefusedWithoutANameThenSavedKeepingTheDetailsAndSent() throws Exception {
		new LocalUserDataService(context);	// the first screen after login makes the patient row
		// A telephone is stored first so that the test can show that saving the basic form leaves
		// this column untouched.
		new PatientDBHelper(context).updateTelephone(userid, "020-1234567");
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class,
				new Intent(context, PersonalInfoActivity.class)).setup().get();
		// Only the height is entered. With the name empty, submit is refused with
		// error_strings_empty and the form stays open.
		type(a, R.id.et_height, "165");
		click(a, R.id.tv_submit);
		assertEquals(a.getString(R.string.error_strings_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		png(a, "personal-info-refused");

		saveProfile(new Intent(context, PersonalInfoActivity.class), "Ann Lee");
		PatientDB row = new PatientDBHelper(context).readPatient(userid);
		assertEquals("Ann Lee", row.getName());
		// Choosing rb_female stores gender 1 locally, and the server receives it as the string
		// "1".
		assertEquals(1, row.getGender());
		assertEquals(165, row.getHeight());
		assertEquals("020-1234567", row.getTelephone());
		// server.patient returns the fields the server received for this user as strings, so
		// numbers are compared in their string form.
		JSONObject sent = server.patient(userid);
		assertEquals("Ann Lee", sent.getString("name"));
		assertEquals("1", sent.getString("gender"));
		assertEquals("58", sent.getString("weight"));
	}

	@Test
	public void addressPickedFromTheDownloadedCityFileAndPhoneSavedAndSentOnBack() throws Exception {
		ActivityController<PersonalDetailActivity> screen = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent(context, PersonalDetailActivity.class)).setup();
		PersonalDetailActivity a = screen.get();
		// before any download the picker opens with empty lists and OK stores no city
		click(a, R.id.ll_address);
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, ((Spinner) empty.findViewById(R.id.sp_province)).getCount());
		empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no city chosen, getCityNum of the stored address is 0.
		assertEquals(0, PatientDB.getCityNum(new PatientDBHelper(context).readPatient(userid).getAddress()));

		// The web server is needed only for the download, and it is stopped in finally even if the
		// wait fails.
		WebServer web = StandIn.startWeb();
		try {
			AtomicBoolean done = new AtomicBoolean();
			// The downloader runs the callback when it is done, which sets the flag that idleUntil
			// polls.
			new MyFileDownloader(a, WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, new String[] {"db_city.db"},
					() -> done.set(true)).start();
			idleUntil(done::get);
		} finally {
			web.stop();
		}

		click(a, R.id.ll_address);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) picker.findViewById(R.id.sp_province)).setSelection(2);
		// The city spinner is filled by the province spinner's selection handling, which runs only
		// once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Spinner cities = (Spinner) picker.findViewById(R.id.sp_city);
		// The province at index 2 has three cities in the downloaded file. City index 1 gives the
		// label and city number checked below.
		assertEquals(3, cities.getCount());
		cities.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The address label joins the province and city names with one space.
		assertEquals("Guangdong Shenzhen", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());

		click(a, R.id.ll_telephone);
		AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) phone.findViewById(R.id.et_1)).setText("020-7654321");
		phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		png(a, "personal-detail");

		// Pressing back is what triggers the upload of the phone and address checked below.
		a.onBackPressed();
		idleUntil(a::isFinishing);
		JSONObject sent = server.patient(userid);
		assertEquals("020-7654321", sent.getString("telephone"));
		// The address travels as a JSON string inside the patient object, so it is parsed a second
		// time.
		JSONObject address = new JSONObject(sent.getString("address"));
		assertEquals("Shenzhen", address.getString("cityname"));
		assertEquals(1030200, address.getLong("city_num"));
	}

	@Test
	public void detailsShowTheBasicProfileSavedFromThemAndABloodTypeChangeKeepsIt() throws Exception {
		ActivityController<PersonalDetailActivity> screen = Robolectric.buildActivity(PersonalDetailActivity.class,
				new Intent(context, PersonalDetailActivity.class)).setup();
		PersonalDetailActivity a = screen.get();
		click(a, R.id.tl_basic_info);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The details screen starts the basic form for a result with request code 1202.
		assertEquals(1202, started.requestCode);
		screen.pause().stop();
		PersonalInfoActivity info = saveProfile(started.intent, "Ann Lee");
		screen.restart();
		// The result is handed back between restart and resume, as Android does, so the details
		// reload the saved name and height.
		shadowOf(a).receiveResult(started.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		screen.resume();
		assertEquals("Ann Lee", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
		// Height is shown with a cm suffix, so 165 is displayed as 165cm.
		assertEquals("165cm", ((TextView) a.findViewById(R.id.tv_height)).getText().toString());

		click(a, R.id.ll_bloodtype);
		// Blood type index 3 is saved as soon as it is chosen. The name saved from the basic form
		// must still be in the row afterwards.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		PatientDB row = new PatientDBHelper(context).readPatient(userid);
		assertEquals(3, row.getBloodtype());
		assertEquals("Ann Lee", row.getName());
		png(a, "personal-detail-basic");
		a.onBackPressed();
		idleUntil(a::isFinishing);
		// The server copy receives the blood type index as the string "3" after back is pressed.
		assertEquals("3", server.patient(userid).getString("bloodtype"));
	}
}
