package com.zalrelix.function.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.SignedInTestBase;
import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareDisplayRecordResultActivity;
import com.zalrelix.common.db.MyDailyRecordsDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeightActivityTest extends SignedInTestBase {
	@Test
	public void enteredWeightIsRefusedOutOfRangeThenSavedUploadedListedChartedAndOpenedFromTheTable() throws Exception {
		ActivityController<WeightActivity> screen = Robolectric.buildActivity(WeightActivity.class,
				new Intent(context, WeightActivity.class)).setup();
		WeightActivity a = screen.get();
		type(a, R.id.et_height, "175");
		type(a, R.id.et_weight, "300");
		click(a, R.id.tv_save);
		assertEquals(a.getString(R.string.error_outofrange), ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_weight, "70");
		saveAndReturn(screen);
		assertEquals(1, new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 11).length);
		assertEquals(1, uploaded(11));
		ListView day = (ListView) a.findViewById(R.id.lv_records);
		assertEquals(1, day.getAdapter().getCount());
		assertTrue(((TextView) day.getChildAt(0).findViewById(R.id.tv_3)).getText().toString().endsWith("22.9"));
		png(a, "weight-record");

		click(a, R.id.ll_chart);
		assertEquals(1, children(a, R.id.ll_weight_chart));
		assertEquals(1, children(a, R.id.ll_bmi_chart));
		png(a, "weight-chart");
		click(a, R.id.ll_table);
		ListView table = (ListView) a.findViewById(R.id.lv_table);
		assertEquals(1, table.getAdapter().getCount());
		png(a, "weight-table");
		table.performItemClick(table.getChildAt(0), 0, 0);
		assertEquals(WeCareDisplayRecordResultActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
