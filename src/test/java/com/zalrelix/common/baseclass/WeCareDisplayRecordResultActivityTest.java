/*
 * Tests the screen that shows a saved record, using a blood-pressure record. A server login for
 * user 42 is stored first, and each test saves a record and starts the screen with the extras the
 * BP input fragment sends. One test checks the texts, the title, the share dialog and the result
 * returned on back press. The other turns titles off in the personal config and expects the action
 * bar hidden.
 */
package com.zalrelix.common.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.common.db.PersonalConfigDB;
import com.zalrelix.common.util.LocalUserDataService;
import com.zalrelix.common.util.MyTimeUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeCareDisplayRecordResultActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the title test can edit this user's personal config through it.
	 */
	private LocalUserDataService session;

	/** Signs "ann" in as LoginActivity stores a server login. */
	@Before
	public void signIn() {
		// The stored token is empty; no server is started for these tests.
		session = SignedInTestBase.storeLogin(context, 42, "ann", "", false);
	}

	/** Starts the screen with the extras BPInputRecordFragment.showResultActivity2 puts. */
	private Activity show(MyDailyRecordsDB record) {
		Intent intent = new Intent(context, WeCareDisplayRecordResultActivity.class);
		intent.putExtra("image_id", R.drawable.ic_wecare_bp);
		intent.putExtra("_id", record.get_id());
		intent.putExtra("tv_date", record.getDate());
		intent.putExtra("tv_time", record.getTime());
		intent.putExtra("tv_timeperiod", MyTimeUtility.timeperiod2String(context, record.getTimePeriod()));
		intent.putExtra("type", record.getType());
		intent.putExtra("tv_data", record.getData());
		// setup() runs create, start and resume, so the views are filled when this returns.
		return Robolectric.buildActivity(WeCareDisplayRecordResultActivity.class, intent).setup().get();
	}

	private MyDailyRecordsDB saveBP() {
		MyDailyRecordsDBHelper records = new MyDailyRecordsDBHelper(context);
		// The data is BP JSON for 150/95 with pulse 72; the row is read back so the record has its
		// _id for the extras.
		long id = records.insertMyDailyRecord(42, -1, "mobile:test", "2026-03-10", "08:00:00", 0, 5, MyBPRecord.getJsonString(150, 95, 72));
		return records.readMyDailyRecord((int) id);
	}

	@Test
	public void savedRecordIsShownSharedAndHandedBack() {
		MyDailyRecordsDB record = saveBP();
		Activity screen = show(record);

		// The expected strings come from MyBPRecord itself, parsed from the same stored data, so
		// the test checks where they are shown rather than their wording.
		MyBPRecord bp = new MyBPRecord();
		bp.setMyRecord(0L, record.getData());
		assertEquals("2026-03-10", ((TextView) screen.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(bp.getBloodPressureResultString(context), ((TextView) screen.findViewById(R.id.tv_12)).getText().toString());
		assertEquals(bp.getHeartRateResultString(context), ((TextView) screen.findViewById(R.id.tv_22)).getText().toString());
		TextView title = (TextView) screen.getActionBar().getCustomView().findViewById(R.id.tv_title);
		assertEquals(context.getString(R.string.info_health_record), title.getText().toString());

		// share: only SMS is offered, as WeChat is not installed
		screen.getActionBar().getCustomView().findViewById(R.id.ll_upright).performClick();
		// The dialog offers one item only, the SMS label.
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, share.getListView().getAdapter().getCount());
		assertEquals(context.getString(R.string.info_sms), share.getListView().getAdapter().getItem(0));

		// Back press must return RESULT_OK with the record's _id, which tells the caller which
		// record was shown.
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(record.get_id(), shadowOf(screen).getResultIntent().getIntExtra("_id", -1));
	}

	@Test
	public void titleBarIsHiddenWhenTheUserTurnedTitlesOff() {
		// refreshDB loads mPersonalConfig for the stored user before it is edited and saved.
		session.refreshDB();
		PersonalConfigDB config = session.mPersonalConfig;
		config.setFlag_showtitle(false);
		session.mPersonalConfigDBHelper.updatePersonalConfig(config);
		// The record is saved and the screen started only after the config is saved, so the screen
		// reads the flag when it is created.
		assertFalse(show(saveBP()).getActionBar().isShowing());
	}
}
