package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MainActivityTest.dialog;
import static com.seltatro.pufa.activity.MeiRiRenWuActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The quiz: the seeded questions come in turn (1 single, right A; 2 multiple, right A B C; ...). */
@RunWith(RobolectricTestRunner.class)
public class DaTiYouJiangActivityTest {

	/** Opens the quiz from home and waits for its question. */
	static DaTiYouJiangActivity openQuiz(MainActivity home) throws Exception {
		DaTiYouJiangActivity quiz = MeiRiRenWuActivityTest.open(home, R.id.dati, DaTiYouJiangActivity.class);
		Phone.waitFor(() -> quiz.findViewById(R.id.root_view).getVisibility() == View.VISIBLE);
		return quiz;
	}

	static void tap(DaTiYouJiangActivity quiz, int row) {
		ListView lv = (ListView) quiz.findViewById(R.id.answer_lv);
		// The row must already be laid out, because its child view is passed to the click.
		lv.performItemClick(lv.getChildAt(row), row, 0);
	}

	/** The simple name of the next service that the quiz started, or stopped. */
	private static String service(DaTiYouJiangActivity quiz, boolean started) {
		Intent i = started ? shadowOf(quiz).getNextStartedService() : shadowOf(quiz).getNextStoppedService();
		// Keeps what follows the last dot, so ".service.Myservier" gives "Myservier". Returns null
		// once the queue is empty.
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** Taps "继续答题" in the result dialog and waits for the next question (loaded, not the last one's text). */
	private static void next(DaTiYouJiangActivity quiz, String kind) throws Exception {
		dialog(quiz).findViewById(R.id.submit).performClick();
		// Both conditions are needed: the old question may start with the same kind, and the
		// dialog goes away only once the next question is shown.
		Phone.waitFor(() -> text(quiz, R.id.question).startsWith(kind) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void singleChoiceByTapMultipleBySubmitWinAndLoseGold() throws Exception {
		DaTiYouJiangActivity quiz = openQuiz(MeiRiRenWuActivityTest.logIn());
		assertEquals("【单选】  我国的根本大法是哪一部法律？", text(quiz, R.id.question));
		// A single choice is answered by the tap alone, so no submit button is shown.
		assertEquals(View.GONE, quiz.findViewById(R.id.submit).getVisibility());
		assertEquals("120", text(quiz, R.id.jinbi));
		assertEquals("Myservier", service(quiz, true));

		tap(quiz, 0);
		Phone.waitFor(() -> dialog(quiz) != null);
		assertEquals("恭喜你,回答正确，奖励金币10个", text(dialog(quiz), R.id.title));
		assertEquals("Rightservier", service(quiz, true));
		next(quiz, "【多选】");
		// 120 plus the 10 won for the right answer.
		assertEquals("130", text(quiz, R.id.jinbi));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.submit).getVisibility());

		quiz.findViewById(R.id.submit).performClick();
		// Submitting with nothing chosen only shows a toast and sends nothing.
		assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
		tap(quiz, 0);
		tap(quiz, 1); // A B of A B C
		quiz.findViewById(R.id.submit).performClick();
		Phone.waitFor(() -> dialog(quiz) != null);
		assertEquals("很遗憾，回答错误，扣除金币10个", text(dialog(quiz), R.id.title));
		// A wrong answer starts these two services, in this order. service() takes them from the
		// queue in turn.
		assertEquals("Myservier", service(quiz, true));
		assertEquals("cuoservier", service(quiz, true));
		next(quiz, "【单选】  自然人年满多少周岁");
		// 130 less the 10 lost.
		assertEquals("120", text(quiz, R.id.jinbi));
	}

	@Test
	public void anAnswerThatDidNotGoThroughIsGivenAgain() throws Exception {
		DaTiYouJiangActivity quiz = openQuiz(MeiRiRenWuActivityTest.logIn());
		Phone.serverDown();
		tap(quiz, 0);
		Phone.toast("与服务器交互失败");
		MeiRiRenWuActivityTest.logIn(); // the server back (its questions from the first), the login anew
		// The same tap is sent again, because the first one never reached the server.
		tap(quiz, 0);
		Phone.waitFor(() -> dialog(quiz) != null);
		assertEquals("恭喜你,回答正确，奖励金币10个", text(dialog(quiz), R.id.title));

		next(quiz, "【单选】  我国的根本大法");
		FaLvZiXunActivityTest.online(false);
		tap(quiz, 0);
		// The offline check happens before any request, so the toast is already there and no wait
		// is needed.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		FaLvZiXunActivityTest.online(true);
		tap(quiz, 0);
		Phone.waitFor(() -> dialog(quiz) != null);
		assertEquals("恭喜你,回答正确，奖励金币10个", text(dialog(quiz), R.id.title));
	}

	@Test
	public void timeRunningOutEndsTheQuestionWithoutAnAnswer() throws Exception {
		DaTiYouJiangActivity quiz = openQuiz(MeiRiRenWuActivityTest.logIn());
		// Empties the queue of stopped services, so the assertions below see only the stop caused
		// by the timeout.
		while (service(quiz, false) != null) {
			// the stops before the question
		}
		// each 10 ms tick the clock "ss:hh" goes down, 24:10 to 24:09 and not up to 24:90
		String before = text(quiz, R.id.time);
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// Plain string order works because the text is always two digits, a colon and two
			// digits, and each tick must make it strictly smaller.
			assertTrue(before + " then " + text(quiz, R.id.time), text(quiz, R.id.time).compareTo(before) < 0);
			before = text(quiz, R.id.time);
		}
		// Moves the clock without running the looper, so the next tick sees the whole 30 s gone at
		// once.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30)); // the next tick finds the time up
		Phone.waitFor(() -> dialog(quiz) != null);
		assertEquals("很遗憾，时间到！", text(dialog(quiz), R.id.title));
		assertEquals("00:00", text(quiz, R.id.time));
		// The timeout stops Myservier exactly once.
		assertEquals("Myservier", service(quiz, false));
		assertNull(service(quiz, false));

		next(quiz, "【多选】");
		assertEquals("120", text(quiz, R.id.jinbi)); // nothing won or lost
	}
}
