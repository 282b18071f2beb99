/*
 * Drives the drugs screen, opened with no extras, through a catalogue sync started by a pull-down
 * gesture. It then adds a drug to the signed-in user's own list, opens the drug's detail page and
 * removes the drug again, and it also covers a sync while the backend is down. Each test gets a
 * fresh activity from open(). pull() is the only way a sync step is started, and the first test
 * depends on three pulls made in order.
 */
package com.zalrelix.function.drugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.MyDrugsDBHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrugMainActivityTest extends SignedInTestBase {
	private ActivityController<DrugMainActivity> screen;
	private DrugMainActivity drugs;

	/** Opened as the drawer's ll_drawer_5 and the health tab's ll_14 open it: no extras. */
	@Before
	public void open() {
		// setup() runs the activity through create, start and resume, so its views exist and
		// findViewById works as soon as this returns.
		screen = Robolectric.buildActivity(DrugMainActivity.class, new Intent(context, DrugMainActivity.class)).setup();
		drugs = screen.get();
	}

	/** Drags the list down as far as a finger would, then waits for the spinner to stop. */
	private void pull() throws Exception {
		// A real drag is replayed so that the layout's own gesture handling decides to refresh,
		// and the assert on its isRefreshing() confirms that it did.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) drugs.findViewById(R.id.swipe_refresh);
		long t = SystemClock.uptimeMillis();
		// The finger goes down near the top at y=10 and then moves in 30 px steps up to y=600, so
		// the drag covers 590 px in twenty moves.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		// The lift is stamped 700 ms after the down event so it comes after the last move, which
		// is stamped at t+600.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		assertTrue(swipe.isRefreshing());
		// the end of the spinner's animation calls the page's listener; Robolectric draws no frames
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// Running two seconds of main-looper time lets delayed and posted work from the refresh go
		// through before the wait below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Returns only once the page has turned its spinner off, which the later checks in each
		// test rely on.
		idleUntil(() -> !swipe.isRefreshing());
	}

	/**
	 * Presses the positive button of the most recent dialog and then drains the main looper, so
	 * the click's effects are visible to the next assert. It throws if no dialog is showing or if
	 * the latest one is not an AlertDialog.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Calls the list's long-click listener directly instead of synthesising a touch.
	 * getChildAt(position) matches the adapter position only while the list is scrolled to its
	 * top.
	 */
	private static void longPress(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
				list.getItemIdAtPosition(position));
	}

	/**
	 * The three pulls are separate sync steps. After the first, readDrugs() holds ten rows. After
	 * the second, readDrugs(1) holds twelve. The third shows the sync-done toast. Dropping or
	 * reordering a pull changes these counts.
	 */
	@Test
	public void drugFetchedByPullIsAddedToMyDrugsListedShownAndRemoved() throws Exception {
		ExpandableListView catalogue = (ExpandableListView) drugs.findViewById(R.id.elv_1);
		assertEquals(0, catalogue.getExpandableListAdapter().getGroupCount());
		pull();
		assertEquals(10, new DrugDBHelper(context).readDrugs().length);
		pull();
		assertEquals(12, new DrugDBHelper(context).readDrugs(1).length);
		pull();
		assertEquals(context.getString(R.string.info_sync_done), ShadowToast.getTextOfLatestToast());

		// Once group 0 is expanded, flat position 0 is that group's header row and position 1 is
		// its first child, which is the row used from here on.
		catalogue.expandGroup(0);
		ShadowLooper.idleMainLooper();
		assertEquals("drugtype:1, drugtype unknown", ((TextView) catalogue.getChildAt(0).findViewById(R.id.tv_1)).getText());
		String name = ((TextView) catalogue.getChildAt(1).findViewById(R.id.tv_1)).getText().toString();
		assertEquals(new DrugDBHelper(context).readDrug(1).getDrugname(), name);
		png(drugs, "drugs-catalogue");
		// A short click opens the detail screen with the child's drug id, and a long press
		// followed by confirm() stores that drug in the user's own list.
		catalogue.performItemClick(catalogue.getChildAt(1), 1, catalogue.getItemIdAtPosition(1));
		assertEquals(1, shadowOf(drugs).getNextStartedActivity().getIntExtra("drugid", -1));
		longPress(catalogue, 1);
		confirm();
		assertEquals(1, new MyDrugsDBHelper(context).readMyDrugs(userid)[0].getDrug_id());

		// Tapping ll_12 switches the page to the user's list, which should now hold exactly the
		// drug that was just added.
		click(drugs, R.id.ll_12);
		ListView mine = (ListView) drugs.findViewById(R.id.lv_mydrugs);
		assertEquals(1, mine.getCount());
		assertEquals(name, ((TextView) mine.getChildAt(0).findViewById(R.id.tv_drugname)).getText());
		png(drugs, "drugs-mine");

		// An item opened from the user's list carries the extra fromDisplayMyDrugsActivity="yes".
		// The detail activity is built from that captured intent, so it shows what the page
		// actually sent.
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		Intent detail = shadowOf(drugs).getNextStartedActivity();
		assertEquals("yes", detail.getStringExtra("fromDisplayMyDrugsActivity"));
		DisplayDrugActivity shown = Robolectric.buildActivity(DisplayDrugActivity.class, detail).setup().get();
		assertTrue(((TextView) shown.findViewById(R.id.tv_drugname)).getText().toString().contains(name));
		assertEquals("0.5 g，每日2-3次，随餐服用", ((TextView) shown.findViewById(R.id.tv_drug_description)).getText());
		assertEquals("2型糖尿病的血糖控制", ((TextView) shown.findViewById(R.id.tv_drug_functionality)).getText());
		png(shown, "drugs-detail");

		// Removing the drug must empty both the list's adapter and the stored rows for this user.
		longPress(mine, 0);
		confirm();
		assertEquals(0, mine.getAdapter().getCount());
		assertEquals(0, new MyDrugsDBHelper(context).readMyDrugs(userid).length);
	}

	@Test
	public void pullWithTheServerDownStopsTheSpinnerAndSaysSo() throws Exception {
		// With the backend stopped, the pull must end with the network-error toast, store no drugs
		// and still clear the spinner.
		server.stop();
		pull();
		assertEquals(context.getString(R.string.error_network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DrugDBHelper(context).readDrugs().length);
		assertFalse(((SwipeRefreshLayout) drugs.findViewById(R.id.swipe_refresh)).isRefreshing());
	}
}
