/*
 * Drives the family-member screens end to end under Robolectric: the member list starts the member
 * form for a result, the form is filled and submitted, and the result is handed back to the list
 * by hand so its refresh can be checked. Each change is checked in three places: the local members
 * table, the visible list rows, and the relationships the auth endpoint reports at login. The
 * screen and main fields hold the list between the tests and their helpers, so a test must set
 * them before it calls submit or row. Asynchronous work is waited out with idleUntil, and one test
 * holds the server's monitor to hold back its reply while the list goes through a lifecycle
 * change.
 */
package com.zalrelix.function.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.MembersDB;
import com.zalrelix.common.db.MembersDBHelper;
import com.zalrelix.common.util.MyHttpUtility;

import java.util.HashMap;

import org.json.JSONArray;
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
public class MembersTest extends SignedInTestBase {
	/**
	 * Lifecycle controller and activity of the member list. Each test that opens the list sets
	 * them, and submit and row read them as already set.
	 */
	private ActivityController<MemberMainActivity> screen;
	private MemberMainActivity main;

	/** Opens UpdateMemberActivity as the list started it, fills it in and submits; hands back its result. */
	private UpdateMemberActivity submit(IntentForResult started, String username, String pwd, String nickname,
			int relationship) throws Exception {
		// The list is paused and stopped before the form is built, so it goes through stop and
		// restart around the result as it would while covered by the form.
		screen.pause().stop();
		// The form is built from the exact intent the list started, so it receives the same extras
		// the list put there.
		UpdateMemberActivity u = Robolectric.buildActivity(UpdateMemberActivity.class, started.intent).setup().get();
		type(u, R.id.et_username, username);
		type(u, R.id.et_pwd, pwd);
		type(u, R.id.et_nickname, nickname);
		click(u, R.id.ll_relationship);
		// Picks the relationship by its index in the choice dialog. The tests later compare that
		// same index against R.array.relationship_strings and the server's type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(relationship);
		// The toast count is taken before submitting so that the wait below reacts to a new toast,
		// not an earlier one.
		int toasts = ShadowToast.shownToastCount();
		click(u, R.id.tv_submit);
		// Waits until the form either finishes (accepted) or shows a new toast (refused), so a
		// refused submit also ends the wait.
		idleUntil(() -> u.isFinishing() || ShadowToast.shownToastCount() > toasts);
		screen.restart();
		// Delivers the form's result code and intent to the list between restart and resume, the
		// order in which Android delivers activity results.
		shadowOf(main).receiveResult(started.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		screen.resume();
		// Runs the list's queued main-thread work so the rows reflect the result before the caller
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return u;
	}

	/**
	 * getChildAt counts only the list's laid-out children, so position must be a row that is
	 * currently laid out.
	 */
	private String row(int position, int id) {
		ListView list = (ListView) main.findViewById(R.id.lv_members);
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** The members the stand-in gives back at login: {member_userid, type, ...}. */
	private JSONArray linked() throws Exception {
		// Logs in again as ann through the auth form and parses the relationships string in the
		// response data, showing the server's side of each member change.
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("action", "getaccesstoken");
		form.put("username", "ann");
		form.put("password", "pw");
		String data = new JSONObject(MyHttpUtility.post(WeCareConstants.URL_AUTH, form)).getJSONObject("data")
				.getString("relationships");
		return new JSONArray(data);
	}

	@Test
	public void memberAddedWithItsRelationshipEditedInPlaceAndDeleted() throws Exception {
		// The assertions below expect the added member to be the only row, at position 0.
		screen = Robolectric.buildActivity(MemberMainActivity.class, new Intent(context, MemberMainActivity.class)).setup();
		main = screen.get();
		click(main, R.id.ll_add_member);
		IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		// Adding starts the form for a result with request code 1205. Tapping an existing row uses
		// 1206.
		assertEquals(1205, add.requestCode);
		submit(add, "bob", "pw2", "Bobby", 2);
		MembersDB[] rows = new MembersDBHelper(context).readMembers(userid);
		assertEquals(1, rows.length);
		assertEquals(2, rows[0].getRelationship());
		// The label shown is the relationship string at the chosen index: choosing 2 shows
		// relationship_strings[2].
		assertEquals(main.getResources().getStringArray(R.array.relationship_strings)[2], row(0, R.id.tv_relationship));
		// The server stores the same index as the relationship's type.
		assertEquals(2, linked().getJSONObject(0).getInt("type"));

		ListView list = (ListView) main.findViewById(R.id.lv_members);
		list.performItemClick(list.getChildAt(0), 0, 0);
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1206, edit.requestCode);
		// Same username and password, with a new nickname and relationship 3. Because the row
		// count stays at 1, the edit replaced the member instead of adding another.
		submit(edit, "bob", "pw2", "Bob B", 3);
		rows = new MembersDBHelper(context).readMembers(userid);
		assertEquals(1, rows.length);
		assertEquals("Bob B", rows[0].getMember_nickname());
		assertEquals(3, rows[0].getRelationship());
		assertEquals("Bob B", row(0, R.id.tv_nickname));
		assertEquals(main.getResources().getStringArray(R.array.relationship_strings)[3], row(0, R.id.tv_relationship));
		png(main, "members");

		// A long press asks for confirmation. The positive button starts a delete that finishes
		// asynchronously, hence the wait on the table.
		list.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> new MembersDBHelper(context).readMembers(userid).length == 0);
		assertEquals(main.getString(R.string.info_member_delete_ok), ShadowToast.getTextOfLatestToast());
		// Both the server's relationship list and the list adapter must be empty after the delete.
		assertEquals(0, linked().length());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void addingYourselfOrAKnownUserWithTheWrongPasswordIsRefused() throws Exception {
		// Registers carl on the server first, so carl is a known user whose password the form can
		// then get wrong.
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("action", "register");
		form.put("username", "carl");
		form.put("password", "secret");
		MyHttpUtility.post(WeCareConstants.URL_AUTH, form);
		// The form is opened directly rather than from the list, so no result is handed back in
		// this test.
		Activity u = Robolectric.buildActivity(UpdateMemberActivity.class,
				new Intent(context, UpdateMemberActivity.class)).setup().get();
		type(u, R.id.et_username, "ann");
		type(u, R.id.et_pwd, "pw");
		type(u, R.id.et_nickname, "me");
		click(u, R.id.tv_submit);
		// The refusal toast for adding the signed-in user is already shown when the click returns,
		// since it is asserted with no wait.
		assertEquals(u.getString(R.string.error_cannot_add_self), ShadowToast.getTextOfLatestToast());

		type(u, R.id.et_username, "carl");
		type(u, R.id.et_pwd, "guess");
		click(u, R.id.tv_submit);
		// The expected message is read by its index in json_result_strings, so this check depends
		// on that array's order.
		String wrongPassword = u.getResources().getStringArray(R.array.json_result_strings)[7];
		idleUntil(() -> wrongPassword.equals(ShadowToast.getTextOfLatestToast()));
		// A refused add keeps the form open and stores no member.
		assertFalse(u.isFinishing());
		assertEquals(0, new MembersDBHelper(context).readMembers(userid).length);
		png(u, "member-refused");
	}

	@Test
	public void aMemberDeletedWhileTheListIsLeftAndReopenedIsRemoved() throws Exception {
		screen = Robolectric.buildActivity(MemberMainActivity.class, new Intent(context, MemberMainActivity.class)).setup();
		main = screen.get();
		click(main, R.id.ll_add_member);
		submit(shadowOf(main).getNextStartedActivityForResult(), "bob", "pw2", "Bobby", 2);
		ListView list = (ListView) main.findViewById(R.id.lv_members);
		list.getChildAt(0).performLongClick();
		synchronized (server) {	// the stand-in answers only after the list has been left and opened again
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the delete request time to reach the server, which cannot answer while this
			// thread holds its monitor.
			Thread.sleep(200);
			// The list is left and reopened before the server can answer. Once the block releases
			// the server, the delete must still reach this list.
			screen.pause().stop().restart().resume();
		}
		idleUntil(() -> new MembersDBHelper(context).readMembers(userid).length == 0);
		// The adapter is read from the same ListView held before the lifecycle change, so that
		// instance must show the removal.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aRelationshipChosenBeforeTheEditScreenIsLeftIsKept() throws Exception {
		screen = Robolectric.buildActivity(MemberMainActivity.class, new Intent(context, MemberMainActivity.class)).setup();
		main = screen.get();
		click(main, R.id.ll_add_member);
		submit(shadowOf(main).getNextStartedActivityForResult(), "bob", "pw2", "Bobby", 2);
		ListView list = (ListView) main.findViewById(R.id.lv_members);
		list.performItemClick(list.getChildAt(0), 0, 0);
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		// From here the test does by hand what submit does, so it can put a full lifecycle cycle
		// between choosing the relationship and submitting.
		screen.pause().stop();
		ActivityController<UpdateMemberActivity> c = Robolectric.buildActivity(UpdateMemberActivity.class, edit.intent).setup();
		UpdateMemberActivity u = c.get();
		type(u, R.id.et_pwd, "pw2");
		type(u, R.id.et_nickname, "Bob B");
		click(u, R.id.ll_relationship);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// The form goes through pause, stop, restart and resume after relationship 3 is chosen.
		// The choice must survive this cycle to reach the result and the server.
		c.pause().stop().restart().resume();
		click(u, R.id.tv_submit);
		idleUntil(u::isFinishing);
		// The result intent carries the relationship and member_nickname extras. The -1 default
		// would show that the extra is missing.
		assertEquals(3, shadowOf(u).getResultIntent().getIntExtra("relationship", -1));
		assertEquals("Bob B", shadowOf(u).getResultIntent().getStringExtra("member_nickname"));
		assertEquals(3, linked().getJSONObject(0).getInt("type"));
	}
}
