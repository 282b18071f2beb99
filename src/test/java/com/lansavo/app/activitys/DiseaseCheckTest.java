/*
 * Drives the disease self-check screens under Robolectric. One test covers the full run from the
 * body map through symptoms, secondary symptoms and possible diseases to a detail page. The others
 * cover a rotation, a main symptom with no secondary symptoms, and an API that cannot be reached.
 * Each next screen is started from the Intent the previous one recorded, so the app's own extras
 * are carried along. Answers come from the DiseaseServer that StandIn.startDisease returns and
 * arrive asynchronously, so waitFor polls while idling the main looper.
 */
package com.lansavo.app.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansavo.app.R;
import com.lansavo.app.utools.Constant;
import com.zalrelix.Screens;
import com.zalrelix.StandIn;
import com.zalrelix.standin.DiseaseServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The disease self-check, started as the README says: an Intent for DiseaseCheckActivity. Its API is
 * https, through the JDK's TLS: Robolectric's Conscrypt provider is off.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiseaseCheckTest {

	@Test
	public void bodyMapToSymptomsToPossibleDiseasesToDetail() throws Exception {
		// Every screen after the body map loads from this server; the finally block stops it even
		// when an assertion fails.
		DiseaseServer server = StandIn.startDisease();
		try {
			ActivityController<DiseaseCheckActivity> checkScreen = Robolectric.buildActivity(DiseaseCheckActivity.class, new Intent()).setup();
			DiseaseCheckActivity check = checkScreen.get();
			// Indices are rows of each tab's list; the female choice is what makes the female
			// figures appear below.
			pick(check, R.id.disease_expandtab_view, 0, 1); // 女
			pick(check, R.id.disease_expandtab_view, 1, 6); // 40-49岁
			pick(check, R.id.disease_expandtab_view, 2, 1); // 教师
			// the back figure, then the front again: one figure shows at a time
			check.findViewById(R.id.disease_back_select_btn).performClick();
			// The back button shows the female back figure and hides the female front figure.
			assertEquals(View.VISIBLE, figure(check, R.id.female_back).getVisibility());
			assertEquals(View.GONE, figure(check, R.id.female_belly).getVisibility());
			Screens.save(check, new File("target/screens/disease-1-back-figure.png"));
			check.findViewById(R.id.disease_back_select_btn).performClick();
			// A second click returns to the front, and the male figure stays hidden, so the sex
			// choice survives the toggle.
			assertEquals(View.GONE, figure(check, R.id.male_belly).getVisibility());
			assertEquals(View.GONE, figure(check, R.id.female_back).getVisibility());

			View belly = check.findViewById(R.id.female_belly);
			touch(figure(check, R.id.female_belly), belly.getLeft() + 5, belly.getTop() + 5); // a clear pixel: no part
			// peek does not consume the Intent, so getNextStartedActivity below sees only the
			// Intent from the real tap.
			assertEquals(null, shadowOf(check).peekNextStartedActivity());
			// Coordinates are in the figure's space, offset from the belly view's position; this
			// point hits a part and starts the part screen with position 10.
			touch(figure(check, R.id.female_belly), belly.getLeft() + 80, belly.getTop() + 135);
			Intent partIntent = shadowOf(check).getNextStartedActivity();
			assertEquals(10, partIntent.getIntExtra("position", -1));
			Screens.save(check, new File("target/screens/disease-2-body-map.png"));

			DiseaseSelectPartActivity part = start(DiseaseSelectPartActivity.class, partIntent);
			ListView symptoms = part.findViewById(R.id.xListView2);
			// The symptom list fills from the server after the screen starts, so the test waits
			// before reading row 0.
			waitFor(() -> symptoms.getAdapter().getCount() > 0);
			assertEquals("腹痛", name(symptoms, 0));
			// after a sex change the highlighted part's symptoms reload
			pick(part, R.id.disease_part_expandtab_view, 0, 0); // 男
			// Changing sex reloads the list behind a progress dialog; once the dialog is closed,
			// the reload is done.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("腹痛", name(symptoms, 0));
			Screens.save(part, new File("target/screens/disease-3-symptoms.png"));
			// layout gives the list time to create its row views before row 0 is clicked.
			layout(symptoms).getChildAt(0).performClick();
			Intent secondIntent = shadowOf(part).getNextStartedActivity();
			assertEquals("301", secondIntent.getStringExtra("diseaseId"));

			SelectDiseaseSecondActivity second = start(SelectDiseaseSecondActivity.class, secondIntent);
			ListView seconds = second.findViewById(R.id.disease_second_disease_listview);
			waitFor(() -> seconds.getAdapter().getCount() > 0);
			layout(seconds);
			assertEquals("发热", ((TextView) seconds.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
			assertEquals("腹泻", ((TextView) seconds.getChildAt(1).findViewById(R.id.tv_device_name)).getText().toString());
			// Row 1 is ticked before row 0; the Intent below carries the main id first and then
			// the ticked ids, each followed by a comma.
			seconds.getChildAt(1).findViewById(R.id.checkBox1).performClick();
			seconds.getChildAt(0).findViewById(R.id.checkBox1).performClick();
			layout(seconds);
			Screens.save(second, new File("target/screens/disease-4-secondary-symptoms.png"));
			// On this screen tbOtherBtn submits the chosen symptoms.
			second.findViewById(R.id.tbOtherBtn).performClick();
			Intent resultIntent = shadowOf(second).getNextStartedActivity();
			assertEquals("301,104,302,", resultIntent.getStringExtra("diseases"));

			DiseaseResultActivity result = start(DiseaseResultActivity.class, resultIntent);
			ListView diseases = result.findViewById(R.id.disease_result_disease_listview);
			waitFor(() -> diseases.getAdapter().getCount() > 0);
			layout(diseases);
			assertEquals("急性胃肠炎", ((TextView) diseases.getChildAt(0).findViewById(R.id.item_dis)).getText().toString());
			// Row 0 is checked both by its name and by the value of its progress bar.
			assertEquals(75, ((ProgressBar) diseases.getChildAt(0).findViewById(R.id.item_progressbar)).getProgress());
			Screens.save(result, new File("target/screens/disease-5-possible-diseases.png"));
			diseases.getChildAt(0).performClick();
			Intent detailIntent = shadowOf(result).getNextStartedActivity();

			DiseaseDetailActivity detail = start(DiseaseDetailActivity.class, detailIntent);
			TextView title = detail.findViewById(R.id.tbTitleTv);
			// The title is set only once the detail has arrived, so its text serves as the wait
			// condition.
			waitFor(() -> title.getText().toString().equals("急性胃肠炎详情"));
			assertTrue(((TextView) detail.findViewById(R.id.tv_intro)).getText().toString().startsWith("胃肠黏膜"));
			detail.findViewById(R.id.tv_zhengzhuang_change).performClick();
			// Clicking tv_zhengzhuang_change makes tv_zhengzhuang_long visible.
			assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_zhengzhuang_long).getVisibility());
			Screens.save(detail, new File("target/screens/disease-6-detail.png"));

			// "重查" opens a new check screen while the old one is still closing: its front figure shows
			result.findViewById(R.id.tbOtherBtn).performClick();
			// check is the first screen; isFinishing shows it was asked to close, though its
			// controller has not destroyed it yet.
			assertTrue(check.isFinishing());
			DiseaseCheckActivity again = start(DiseaseCheckActivity.class, shadowOf(result).getNextStartedActivity());
			// The new screen must show exactly one figure while the old one still exists.
			assertEquals(1, shownFigures(again));
			assertEquals(View.VISIBLE, figure(again, R.id.male_belly).getVisibility());
			checkScreen.pause().stop().destroy(); // the self-check is left
		} finally {
			server.stop();
		}
	}

	@Test
	public void oneFigureShowsAfterARotation() {
		ActivityController<DiseaseCheckActivity> check =
				Robolectric.buildActivity(DiseaseCheckActivity.class, new Intent()).setup();
		pick(check.get(), R.id.disease_expandtab_view, 0, 1); // 女
		// recreate rebuilds the activity as a rotation would; idling lets posted fragment work
		// finish before the count.
		check.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = shownFigures(check.get());
		check.pause().stop().destroy();
		// The count is taken before teardown and asserted after it, so the controller is destroyed
		// even when the assertion fails.
		assertEquals(1, shown);
	}

	/** A main symptom without secondary ones goes straight to the results, with its id. */
	@Test
	public void noSecondarySymptomsGoesStraightToResults() throws Exception {
		DiseaseServer server = StandIn.startDisease();
		try {
			Constant.sex_select = Constant.sex[1][0]; // 男: no disease of his has 月经不调
			Intent intent = new Intent().putExtra("diseaseId", "804").putExtra("disease", "月经不调");
			SelectDiseaseSecondActivity second = start(SelectDiseaseSecondActivity.class, intent);
			// With no secondary symptoms the screen forwards at once and finishes itself, so
			// finishing is the wait condition.
			waitFor(() -> second.isFinishing());
			assertEquals("804,", shadowOf(second).getNextStartedActivity().getStringExtra("diseases"));
		} finally {
			server.stop();
			// sex_select is static, so it is reset here to keep it from leaking into other tests.
			Constant.sex_select = null;
		}
	}

	/** The API not answering: the loading stops and the screen's message shows. */
	@Test
	public void apiNotAnswering() throws Exception {
		int closedPort;
		// Port 0 picks a free loopback port; closing the socket leaves a port where nothing
		// listens.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		// JDK https traffic goes through a proxy at that closed port, so every API call fails to
		// connect.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(closedPort));
		try {
			DiseaseResultActivity result = start(DiseaseResultActivity.class, new Intent().putExtra("diseases", "301,"));
			TextView error = result.findViewById(R.id.errText);
			waitFor(() -> error.isShown());
			// The results screen shows its un_known string and hides the loading layout.
			assertEquals(result.getString(R.string.un_known), error.getText().toString());
			assertEquals(View.GONE, result.findViewById(R.id.loadLayoutIng).getVisibility());
			Screens.save(result, new File("target/screens/disease-error.png"));

			start(DiseaseSelectPartActivity.class, new Intent().putExtra("position", 0));
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The part screen reports the failure as a toast and closes its progress dialog.
			assertEquals("系统开小差了，请联系客服人员。", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Clearing the properties in finally keeps the proxy from breaking later tests in the
			// same JVM.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass points the Intent at type, so a bare Intent or one recorded by another screen
		// can be launched.
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens tab `tab` of the ExpandTabView and taps entry `item` of its list. */
	private static void pick(Activity a, int tabView, int tab, int item) {
		ViewGroup etv = a.findViewById(tabView);
		((ViewGroup) etv.getChildAt(0)).getChildAt(tab).performClick();
		ListView list = (ListView) ((ViewGroup) etv.getChildAt(1)).getChildAt(0);
		// populateItems creates the list rows so getChildAt(item) exists; idling then runs the
		// selection handling.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(item), item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int shownFigures(Activity a) {
		ViewGroup content = a.findViewById(R.id.disease_content_layout);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
		return shown;
	}

	/** The body figure (fragment view) holding this part. */
	private static View figure(Activity a, int part) {
		// Idling first lets pending fragment transactions attach the figure views.
		shadowOf(Looper.getMainLooper()).idle();
		return (View) a.findViewById(part).getParent();
	}

	private static void touch(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// DOWN and UP at the same point and time make a tap; the coordinates are in v's own space.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets the list lay out its new rows (a frame). */
	private static ListView layout(ListView list) {
		// idleFor advances the paused looper's clock by 100 ms and runs everything scheduled in
		// that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private static String name(ListView list, int row) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it works
		// before layout.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.nameTv)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each time so
		// that posted callbacks run; the final assert fails the test if the condition is still
		// false.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
