/*
 * Tests weight entry as the signed-in user from SignedInTestBase. It covers the range check on
 * save, then storing, uploading and listing a record of type 11 with its BMI. It also covers the
 * chart and table pages, opening a row from either list, and deleting a row from the table. Each
 * test saves through saveAndReturn before it reads the lists.
 */
package com.zalrelix.function.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowAlertDialog;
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
		// A 300 kg weight fails the range check with a toast and saves nothing; one row is found
		// after the second save.
		type(a, R.id.et_weight, "300");
		click(a, R.id.tv_save);
		assertEquals(a.getString(R.string.error_outofrange), ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_weight, "70");
		saveAndReturn(screen);
		assertEquals(1, new MyDailyRecordsDBHelper(context).readMyDailyRecords(userid, 11).length);
		// uploaded(11) counts the type-11 records the server received, so the save reached it as
		// well.
		assertEquals(1, uploaded(11));
		ListView day = (ListView) a.findViewById(R.id.lv_records);
		assertEquals(1, day.getAdapter().getCount());
		// BMI is 70 / 1.75² = 22.857, shown as 22.9.
		assertTrue(((TextView) day.getChildAt(0).findViewById(R.id.tv_3)).getText().toString().endsWith("22.9"));
		png(a, "weight-record");

		click(a, R.id.ll_chart);
		// One saved record gives one child in each chart.
		assertEquals(1, children(a, R.id.ll_weight_chart));
		assertEquals(1, children(a, R.id.ll_bmi_chart));
		png(a, "weight-chart");
		click(a, R.id.ll_table);
		ListView table = (ListView) a.findViewById(R.id.lv_table);
		assertEquals(1, table.getAdapter().getCount());
		png(a, "weight-table");
		// A plain click on a table row opens the record's result screen.
		table.performItemClick(table.getChildAt(0), 0, 0);
		assertEquals(WeCareDisplayRecordResultActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSavedRowOpenedFromTheDayListShowsItsOwnBmi() throws Exception {
		ActivityController<WeightActivity> screen = Robolectric.buildActivity(WeightActivity.class,
				new Intent(context, WeightActivity.class)).setup();
		type(screen.get(), R.id.et_height, "175");
		type(screen.get(), R.id.et_weight, "70");
		saveAndReturn(screen);
		// A new screen reads the saved row back from the database, not from the previous instance.
		WeightActivity later = Robolectric.buildActivity(WeightActivity.class, new Intent(context, WeightActivity.class)).setup().get();
		ListView day = (ListView) later.findViewById(R.id.lv_records);
		day.performItemClick(day.getChildAt(0), 0, 0);
		// The tv_bmi extra carries the row's own 22.9, worked out from its stored height and
		// weight.
		assertEquals("22.9", shadowOf(later).getNextStartedActivityForResult().intent.getStringExtra("tv_bmi"));
	}

	@Test
	public void aRowDeletedFromTheTableStaysGoneAfterSwipingThroughThePages() throws Exception {
		ActivityController<WeightActivity> screen = Robolectric.buildActivity(WeightActivity.class,
				new Intent(context, WeightActivity.class)).setup();
		WeightActivity a = screen.get();
		type(a, R.id.et_height, "175");
		type(a, R.id.et_weight, "70");
		saveAndReturn(screen);
		click(a, R.id.ll_table);
		ListView table = (ListView) a.findViewById(R.id.lv_table);
		// The long-click listener is called directly; it asks for confirmation, which the next
		// step accepts.
		table.getOnItemLongClickListener().onItemLongClick(table, table.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, table.getAdapter().getCount());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Paging away and back lets the table page be rebuilt.
		for (int page : new int[] {1, 0, 1, 2}) {
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// lv_table is looked up again because the page may have been rebuilt; zero rows shows the
		// deletion reached the stored data.
		assertEquals(0, ((ListView) a.findViewById(R.id.lv_table)).getAdapter().getCount());
	}
}
