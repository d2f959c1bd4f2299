package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MainActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Daily tasks: claiming gold, a task earned by the quiz, an expired login. */
@RunWith(RobolectricTestRunner.class)
public class MeiRiRenWuActivityTest {

	/** The seeded account (120 gold) logged in on a fresh server: its home screen. */
	static MainActivity logIn() throws Exception {
		// A fresh server each time, so the account starts from its seeded gold.
		Phone.server();
		return Phone.next(LoginActivityTest.logIn(false, "13800000001", "123456"), MainActivity.class);
	}

	/** Taps the home screen's entry and returns the screen it opens. */
	static <T extends Activity> T open(MainActivity home, int entry, Class<T> screen) throws Exception {
		home.findViewById(entry).performClick();
		return Phone.next(home, screen);
	}

	/**
	 * Takes an activity or a view, so text can be read from list rows as well as from screens.
	 */
	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The task list once shown, and the claim button of row. */
	private static Button claim(MeiRiRenWuActivity tasks, int row) throws Exception {
		ListView lv = (ListView) tasks.findViewById(R.id.renwu_lv);
		// Rows exist only once laid out; with all three on screen, a child index equals the row
		// position.
		Phone.waitFor(() -> lv.getChildCount() == 3);
		return (Button) lv.getChildAt(row).findViewById(R.id.lingqu);
	}

	@Test
	public void loginTaskPaysOnceAndAnswerTaskWaitsForARightAnswer() throws Exception {
		MainActivity home = logIn();
		MeiRiRenWuActivity tasks = open(home, R.id.renwu, MeiRiRenWuActivity.class);
		// The answer task shows its progress on the button and stays disabled until it is earned.
		assertEquals("0/1", claim(tasks, 1).getText().toString());
		assertEquals("答对1道题", text(((ListView) tasks.findViewById(R.id.renwu_lv)).getChildAt(1), R.id.renwu_name));
		assertFalse(claim(tasks, 1).isEnabled());

		claim(tasks, 0).performClick();
		Phone.waitFor(() -> dialog(tasks) != null);
		assertEquals("成功领取金币5个", text(dialog(tasks), R.id.choice_one_text));
		dialog(tasks).findViewById(R.id.right_btn).performClick();
		// The login task pays 5 gold: 120 becomes 125.
		Phone.waitFor(() -> "125".equals(text(tasks, R.id.jinbi)));
		assertEquals("已领取", claim(tasks, 0).getText().toString());
		assertFalse(claim(tasks, 0).isEnabled());

		// one right answer in the quiz (its first question: A) earns the second task
		DaTiYouJiangActivity quiz = DaTiYouJiangActivityTest.openQuiz(home);
		DaTiYouJiangActivityTest.tap(quiz, 0);
		Phone.waitFor(() -> dialog(quiz) != null);
		// A new task screen is opened so the figures are loaded again after the quiz.
		MeiRiRenWuActivity again = open(home, R.id.renwu, MeiRiRenWuActivity.class);
		// The right answer raised the gold from 125 to 135.
		Phone.waitFor(() -> "135".equals(text(again, R.id.jinbi)));
		assertEquals("领取", claim(again, 1).getText().toString());
		assertTrue(claim(again, 1).isEnabled());
		assertEquals("1/5", claim(again, 2).getText().toString());
	}

	@Test
	public void expiredLoginIsClearedFromThePhone() throws Exception {
		MainActivity home = logIn();
		Phone.server(); // laid anew: the stored token is no longer the account's
		MeiRiRenWuActivity tasks = open(home, R.id.renwu, MeiRiRenWuActivity.class);
		Phone.waitFor(() -> dialog(tasks) != null);
		assertEquals("您的账号已在其他地方登录或登录已失效，请重新登录", text(dialog(tasks), R.id.choice_one_text));
		// The stored login is already cleared when the dialog shows, before its button is tapped.
		ColumValue user = new ColumValue(RuntimeEnvironment.getApplication());
		assertFalse(user.getIsLogin());
		assertEquals("", user.getUid());
		assertEquals("", user.getToken());
		assertEquals(0, user.getGold_num());
		dialog(tasks).findViewById(R.id.right_btn).performClick();
		assertTrue(tasks.isFinishing());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof LoadingDialog && shown.isShowing()); // closed with the screen
		}
	}
}
