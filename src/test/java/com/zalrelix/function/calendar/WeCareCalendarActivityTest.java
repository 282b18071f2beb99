/*
 * Stores one blood pressure record, type 5, at 15:00 on the 10th of last month, opens
 * WeCareCalendarActivity with a bare intent and checks the day flags the activity hands to its
 * Caldroid fragment under "mArrayList".
 */
package com.zalrelix.function.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.belneza.roomorama.caldroid.CaldroidFragment;
import com.zalrelix.R;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.dataclass.MyDailyRecordFlags;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;
import com.zalrelix.SignedInTestBase;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeCareCalendarActivityTest extends SignedInTestBase {
	@Test
	public void monthShowsEachDaysRecordKinds() {
		// Last month's first day plus nine days is its 10th.
		DateTime d = DateTime.today(TimeZone.getDefault()).getStartOfMonth().minusDays(1).getStartOfMonth().plusDays(9);
		String day = d.format("YYYY-MM-DD");
		new MyDailyRecordsDBHelper(context).insertMyDailyRecord(userid, -1, "mobile:test", day, "15:00:00", 0, 5, MyBPRecord.getJsonString(120, 80, 70));

		// nothing starts it: as an Intent without extras would
		FragmentActivity a = Robolectric.buildActivity(WeCareCalendarActivity.class, new Intent(context, WeCareCalendarActivity.class)).setup().get();
		CaldroidFragment calendar = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_calendar);
		@SuppressWarnings("unchecked")
		ArrayList<MyDailyRecordFlags> flags = (ArrayList<MyDailyRecordFlags>) calendar.getExtraData().get("mArrayList");
		for (MyDailyRecordFlags f : flags) {
			DateTime date = f.getDateTime();
			// Only days 9 to 11 of that month are compared for isb_tv_4, while every flag in the
			// list is checked against isb_tv_3.
			if (date.getMonth().equals(d.getMonth()) && date.getDay() >= 9 && date.getDay() <= 11) {
				// True exactly on the 10th and false on the 9th and 11th, so the record marks its
				// own day and neither neighbour.
				assertTrue(date + " blood pressure", f.isb_tv_4() == (date.getDay() == 10));
			}
			// Nothing stored here sets isb_tv_3 on any day.
			assertFalse(f.isb_tv_3());
		}
	}
}
