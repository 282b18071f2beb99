/*
 * Runs the forum screens of the community tab against a ForumServer that StandIn.startForum starts
 * on top of the base class's server before each test and stops after it. Robolectric builds one
 * screen at a time, so the tests wire them by hand. The intent a screen started is taken from its
 * shadow and used to build the next one, and results go back through receiveResult. Forum lists
 * are pull-to-refresh lists filled asynchronously, so the tests wait with idleUntil, count rows
 * without header and footer views, and load newer or older pages with synthetic drags.
 */
package com.zalrelix.function.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalrelix.R;
import com.zalrelix.SignedInTestBase;
import com.zalrelix.StandIn;
import com.zalrelix.function.main.WeCareMainFragment4;
import com.zalrelix.standin.ForumServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest extends SignedInTestBase {
	private ForumServer forum;

	@Before
	public void startForum() throws Exception {
		// JUnit runs the base class's @Before methods before this one, so their setup is in place
		// when the forum is started.
		forum = StandIn.startForum(server);
	}

	@After
	public void stopForum() {
		// Runs even when the test fails; the last test also stops the forum itself.
		forum.stop();
	}

	/** The community tab as the main screen hosts it; clicks one of its tiles and answers the screen it starts. */
	private Intent fromCommunityTab(int tile) throws Exception {
		// Hosts WeCareMainFragment4 in a plain FragmentActivity's content view; commitNow attaches
		// it synchronously, and the idle runs what it posts while starting.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, WeCareMainFragment4.newInstance("WeCare:4")).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		png(host, "community-tab");
		click(host, tile);
		// The tile's screen is not launched; the caller builds it from this intent.
		return shadowOf(host).getNextStartedActivity();
	}

	/** The list of the category page shown in a pager screen, once it has loaded. */
	private static ListView shownList(FragmentActivity a) throws Exception {
		// shownPage is null until a page has a view, and the adapter appears only after the page
		// sets it, so waiting on both avoids reading an unbuilt list.
		idleUntil(() -> shownPage(a) != null && ((ListView) shownPage(a).getRefreshableView()).getAdapter() != null);
		return shownPage(a).getRefreshableView();
	}

	private static PullToRefreshListView shownPage(FragmentActivity a) {
		// Pages that a pager hasn't made current carry a false user-visible hint, so the loop
		// returns the shown category's list; null means no page has a view yet.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint() && f.getView() != null) return (PullToRefreshListView) f.getView().findViewById(R.id.listTips);
		return null;
	}

	private static int rows(ListView list) {
		// getAdapter() includes any header and footer views, so they are subtracted: an adapter
		// count of 8 with one header and one footer is 6 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// Asks the adapter for a view of data row i, so rows scrolled out of sight can be read;
		// passing null as the convert view makes the adapter build a new one.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Drags the list down (newer) or up (older) past the loading header and lets go, as a finger does. */
	private static void pull(PullToRefreshBase<?> view, boolean down) {
		// The drag runs from the centre in 20 moves of 20 px, 400 px in all, over 300 ms; the
		// one-second idle covers the release and the start of the load.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + (down ? 20 : -20) * i, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + (down ? 400 : -400), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void knowledgeBaseListsACategorysArticlesAndTakesAVote() throws Exception {
		Intent started = fromCommunityTab(R.id.ll_11);
		assertEquals(MyQAKnowledgeBaseActivity.class.getName(), started.getComponent().getClassName());
		MyQAKnowledgeBaseActivity kb = Robolectric.buildActivity(MyQAKnowledgeBaseActivity.class, started).setup().get();
		assertEquals(3, children(kb, R.id.ll_container));	// one tab per category
		ListView list = shownList(kb);
		assertEquals(6, rows(list));	// the newest page of "Blood pressure"
		assertEquals("Keeping a record", text(row(list, 0), R.id.txtTitle));
		png(kb, "knowledgebase");
		// Scrolls to the last row first, since the list takes a pull from its end only when
		// scrolled there.
		list.setSelection(list.getAdapter().getCount() - 1);	// scrolled to the end
		shadowOf(Looper.getMainLooper()).idle();
		pull(shownPage(kb), false);	// older
		// The older page adds two rows to the six, and its last one becomes row 7.
		idleUntil(() -> rows(list) == 8);
		assertEquals("What the two numbers mean", text(row(list, 7), R.id.txtTitle));

		// The click's position counts header views, so data row 0 sits at getHeaderViewsCount().
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		IntentForResult open = shadowOf(kb).getNextStartedActivityForResult();
		MyQAKnowledgeBaseContentActivity article = Robolectric.buildActivity(MyQAKnowledgeBaseContentActivity.class, open.intent).setup().get();
		TextView votes = article.findViewById(R.id.txtNumOfVote);
		// The vote count is filled in once the article has loaded; an empty text means it hasn't
		// loaded yet.
		idleUntil(() -> votes.getText().length() > 0);
		assertEquals("Keeping a record", ((TextView) article.findViewById(R.id.txtTitle)).getText().toString());
		article.findViewById(R.id.imgVote).performClick();
		// The shown count rises to 1 on the tap itself.
		assertEquals("1", votes.getText().toString());
		png(article, "knowledgebase-article");
		article.onBackPressed();	// sends the vote

		// A second screen from the same intent reads the count back from the forum, so 1 here
		// shows the vote was stored there and not only on the first screen.
		MyQAKnowledgeBaseContentActivity again = Robolectric.buildActivity(MyQAKnowledgeBaseContentActivity.class, open.intent).setup().get();
		TextView votes2 = again.findViewById(R.id.txtNumOfVote);
		idleUntil(() -> votes2.getText().length() > 0);
		assertEquals("1", votes2.getText().toString());
	}

	/** Clicks a menu item's action view, where the forum screens handle their menu. */
	private static void action(Activity a, int item) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(a).getOptionsMenu().findItem(item).getActionView().performClick();
	}

	/** Types a question (or an answer) on the screen the intent starts and submits it. */
	private static Activity post(Intent intent, String title, String content) {
		MyQANewQuestionActivity page = Robolectric.buildActivity(MyQANewQuestionActivity.class, intent).setup().get();
		type(page, R.id.txtNewQuestionTitle, title);
		type(page, R.id.txtNewQuestionContent, content);
		click(page, R.id.btnNewQuestionSubmit);
		return page;
	}

	@Test
	public void questionIsAskedAnsweredAndFoundWithItsAnswer() throws Exception {
		Intent started = fromCommunityTab(R.id.ll_12);
		MyQAQAActivity qa = Robolectric.buildActivity(MyQAQAActivity.class, started).setup().get();
		ListView list = shownList(qa);
		// The shown category has no questions yet.
		assertEquals(0, rows(list));

		action(qa, R.id.menuNewQuestion);
		Intent ask = shadowOf(qa).getNextStartedActivity();
		// ActivityType 1 opens the posting screen for a question; 2, below, opens it for an
		// answer.
		assertEquals(1, ask.getIntExtra("ActivityType", 0));
		Activity asked = post(ask, "Coffee first?", "Should I wait after coffee before measuring?");
		// Submitting finishes the posting screen with RESULT_OK.
		assertTrue(asked.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());

		pull(shownPage(qa), true);	// newer
		idleUntil(() -> rows(list) == 1);
		assertEquals("Coffee first?", text(row(list, 0), R.id.txtQuestionTitle));
		png(qa, "qa");

		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(qa).getNextStartedActivityForResult().intent;
		MyQAContentActivity q = Robolectric.buildActivity(MyQAContentActivity.class, open).setup().get();
		// Waits for the question's title to load so the answer menu acts on a loaded post.
		idleUntil(() -> ((TextView) q.findViewById(R.id.txtTitle)).length() > 0);
		action(q, R.id.menuAnswer);
		IntentForResult answer = shadowOf(q).getNextStartedActivityForResult();
		assertEquals(2, answer.intent.getIntExtra("ActivityType", 0));
		// Only content is typed for the answer; the title is left empty.
		Activity answered = post(answer.intent, "", "Wait an hour.");
		// The answer screen's result is handed back as onActivityResult would deliver it, and the
		// question screen shows the answer without being reopened.
		shadowOf(q).receiveResult(answer.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
		ViewGroup shown = (ViewGroup) ((ViewGroup) q.findViewById(R.id.layoutContainer)).getChildAt(0);	// the answer, under its question
		// The answer body is rendered in a WebView, the third child of the first block; the shadow
		// keeps the last HTML given to loadDataWithBaseURL.
		assertTrue(shadowOf((WebView) shown.getChildAt(2)).getLastLoadDataWithBaseURL().data.contains("hour."));
		png(q, "qa-question");

		action(qa, R.id.menuAllMyAnswers);
		// The all-my-answers screen lists the posted answer's text in txtMyQATitle.
		MyQAAllMine mine = Robolectric.buildActivity(MyQAAllMine.class, shadowOf(qa).getNextStartedActivity()).setup().get();
		ListView answers = ((PullToRefreshListView) mine.findViewById(R.id.listAllMine)).getRefreshableView();
		idleUntil(() -> answers.getAdapter() != null && rows(answers) == 1);
		View row = row(answers, 0);
		assertEquals("Wait an hour.", text(row, R.id.txtMyQATitle));
		png(mine, "qa-my-answers");
		row.performClick();	// opens its question
		// The row opens the question it answers: the started intent carries the same postid as the
		// one used to open that question.
		assertEquals(open.getStringExtra("postid"), shadowOf(mine).getNextStartedActivity().getStringExtra("postid"));
	}

	@Test
	public void myQuestionsAreListedAndALongPressHidesOneWithoutOpeningIt() throws Exception {
		// Posts two questions straight from an intent with ActivityType 1 and CategoryId 2,
		// without going through the question list.
		Intent ask = new Intent(context, MyQANewQuestionActivity.class).putExtra("ActivityType", 1).putExtra("CategoryId", 2);
		post(ask, "Fasting test", "How long should I fast?");
		post(ask, "Strip expired", "Can I still use it?");
		// Built without an intent, only to reach its menu.
		MyQAQAActivity qa = Robolectric.buildActivity(MyQAQAActivity.class).setup().get();
		action(qa, R.id.menuAllMyQuestions);
		Intent mineIntent = shadowOf(qa).getNextStartedActivity();
		MyQAAllMine mine = Robolectric.buildActivity(MyQAAllMine.class, mineIntent).setup().get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listAllMine)).getRefreshableView();
		// Two rows, newest first: the question posted second is at the top.
		idleUntil(() -> list.getAdapter() != null && rows(list) == 2);
		png(mine, "qa-my-questions");
		// getChildAt gives the laid-out row; unlike a view made by row(), it is attached to the
		// list, so touch events sent to it reach the list's handlers.
		View newest = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("Strip expired", text(newest, R.id.txtMyQATitle));

		// a long press on the row, then letting go (it used to open the post behind the dialog)
		long t = SystemClock.uptimeMillis();
		newest.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// One second of looper time passes between press and release, longer than Android's
		// long-press timeout, so the long press fires first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		newest.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The release after the long press starts no screen.
		assertNull(shadowOf(mine).getNextStartedActivity());
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming hides the question, and the list drops it at once.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(list));
		assertEquals("Fasting test", text(row(list, 0), R.id.txtMyQATitle));

		// the forum no longer lists it, in my questions or in its category
		MyQAAllMine reopened = Robolectric.buildActivity(MyQAAllMine.class, mineIntent).setup().get();
		ListView again = ((PullToRefreshListView) reopened.findViewById(R.id.listAllMine)).getRefreshableView();
		idleUntil(() -> again.getAdapter() != null);
		assertEquals(1, rows(again));
		// Category tabs are found by tag; the tapped category's list shows only the question that
		// was not hidden.
		qa.findViewById(R.id.ll_container).findViewWithTag(1).performClick();	// "Blood glucose"
		ListView category = shownList(qa);
		assertEquals(1, rows(category));
		assertEquals("Fasting test", text(row(category, 0), R.id.txtQuestionTitle));
	}

	@Test
	public void whenTheForumDoesNotAnswerTheKnowledgeBaseSaysSo() throws Exception {
		// Stopping the forum first makes every request from the screens below fail.
		forum.stop();
		MyQAKnowledgeBaseActivity kb = Robolectric.buildActivity(MyQAKnowledgeBaseActivity.class).setup().get();
		// The failed load shows myqa_prompt_error_content as a toast and adds no category tab.
		assertEquals(kb.getString(R.string.myqa_prompt_error_content), ShadowToast.getTextOfLatestToast());
		assertEquals(0, children(kb, R.id.ll_container));
		// an article page opened meanwhile stays blank; its loading task doesn't crash the app
		AtomicReference<Throwable> crash = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception thrown on a thread without its own handler lands here instead, so a crash
		// of the article's loading task shows up in crash.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
		Activity article = Robolectric.buildActivity(MyQAKnowledgeBaseContentActivity.class,
				new Intent(context, MyQAKnowledgeBaseContentActivity.class).putExtra("postid", "1")).setup().get();
		// The failing request runs on another thread, outside the looper's clock, so real time
		// must pass; the idle then runs what it posted back.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// The previous handler is restored before the asserts, so a failing assert leaves no
		// handler behind.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(crash.get());
		// The title stays empty when the article couldn't load.
		assertEquals("", ((TextView) article.findViewById(R.id.txtTitle)).getText().toString());
	}
}
