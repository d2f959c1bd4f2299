package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MainActivityTest.dialog;
import static com.seltatro.pufa.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KaoShiLianXiActivityTest {

	/** Logs 李娜 (an attested examinee) in; the home screen. */
	static MainActivity examineeHome() throws Exception {
		Phone.server();
		// Resets the server first, so each caller starts from the seeded answers and figures.
		return Phone.next(LoginActivityTest.logIn(true, "李娜", "310115198805124027"), MainActivity.class);
	}

	/** Taps entry on home, waits for the list of `rows` rows there and taps row; the next screen. */
	static <T extends Activity> T open(int entry, Class<? extends Activity> listScreen, int rows, int row, Class<T> next)
			throws Exception {
		MainActivity home = examineeHome();
		home.findViewById(entry).performClick();
		Activity plans = Phone.next(home, listScreen);
		ListView list = (ListView) plans.findViewById(R.id.lv);
		Phone.waitFor(() -> list.getAdapter().getCount() == rows);
		// The position is the row. The list itself is passed as the view.
		list.performItemClick(list, row, 0);
		return Phone.next(plans, next);
	}

	static String shown(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static KaoShiLianXiDetails practice(int row) throws Exception {
		KaoShiLianXiDetails d = open(R.id.lianxi, KaoShiLianXiActivity.class, 2, row, KaoShiLianXiDetails.class);
		Phone.waitFor(() -> d.findViewById(R.id.problem).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Taps option i; returns the drawable that marks it then (dui right, cuo wrong, huise plain). */
	private static int tap(Activity d, int i) {
		ListView list = (ListView) d.findViewById(R.id.lv);
		list.performItemClick(list, i, 0);
		// A fresh row view from the adapter, whose background shows which drawable resource the
		// option is marked with.
		return shadowOf(list.getAdapter().getView(i, null, list).findViewById(R.id.img).getBackground())
				.getCreatedFromResId();
	}

	/** "Next" records the answer; the next question comes with the new figures. */
	private static void next(Activity d, String answered) throws Exception {
		d.findViewById(R.id.next_problem).performClick();
		// The answer count changes only when the next question arrives, so the wait ends then.
		Phone.waitFor(() -> shown(d, R.id.answer_num).equals(answered));
	}

	@Test
	public void singleChoiceIsMarkedAtOnceAndCounted() throws Exception {
		KaoShiLianXiDetails d = practice(0);
		assertEquals("正确率:70%", shown(d, R.id.accuracy)); // 7 of 10 answered before
		assertTrue(shown(d, R.id.problem).startsWith("【单选题】"));

		int mark = tap(d, 0);
		assertEquals("我的答案：A", shown(d, R.id.my_answer));
		boolean right = shown(d, R.id.right_answer).equals("正确答案：A");
		// The seeded right answer is not fixed here, so either mark is accepted as long as it
		// matches the answer shown.
		assertEquals(right ? R.drawable.dui : R.drawable.cuo, mark);
		tap(d, 1); // the choice is final
		assertEquals("我的答案：A", shown(d, R.id.my_answer));

		next(d, "回答数量:11");
		// Truncated, not rounded: 8 of 11 is 72.7%, shown as 72%, and 7 of 11 is 63.6%, shown as
		// 63%.
		assertEquals(right ? "正确率:72%" : "正确率:63%", shown(d, R.id.accuracy));

		// the login runs out after the next answer is recorded, before the next question comes:
		// the last question goes
		tap(d, 0);
		d.findViewById(R.id.next_problem).performClick(); // the answer goes with the login it had
		// The token goes stale only after the answer has been sent with the old one, so it is the
		// next question's request that fails.
		new ColumValue(RuntimeEnvironment.getApplication()).setToken("stale");
		Phone.toast("您的账号已在其他地方登录或登录已失效，请重新登录");
		assertEquals(View.GONE, d.findViewById(R.id.problem).getVisibility());
	}

	@Test
	public void wrongMultipleChoiceIsJudgedOnSubmit() throws Exception {
		KaoShiLianXiDetails d = practice(1);
		assertTrue(shown(d, R.id.problem).startsWith("【多选题】"));
		d.findViewById(R.id.submit).performClick();
		assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());

		for (int i = 0; i < 4; i++) {
			// Choices of a multiple-choice question show dui until the answer is judged.
			assertEquals(R.drawable.dui, tap(d, i)); // chosen, not judged yet
		}
		d.findViewById(R.id.submit).performClick(); // no question of this plan has D right
		assertEquals("我的答案：A、B、C、D", shown(d, R.id.my_answer));
		assertTrue(shown(d, R.id.right_answer).startsWith("正确答案：A、B"));
		// Once judged, the wrong D shows cuo.
		assertEquals(R.drawable.cuo, tap(d, 3));

		next(d, "回答数量:1");
		// None right out of one answered.
		assertEquals("正确率:0%", shown(d, R.id.accuracy));
	}

	@Test
	public void expiredTokenLogsTheExamineeOut() throws Exception {
		ColumValue user = new ColumValue(RuntimeEnvironment.getApplication());
		MainActivity home = examineeHome();
		String old = user.getToken();
		Phone.next(LoginActivityTest.logIn(true, "李娜", "310115198805124027"), MainActivity.class);
		user.setToken(old); // logged in again elsewhere: this phone's token is stale

		home.findViewById(R.id.lianxi).performClick();
		KaoShiLianXiActivity plans = Phone.next(home, KaoShiLianXiActivity.class);
		Phone.waitFor(() -> dialog(plans) != null);
		assertEquals("您的账号已在其他地方登录或登录已失效，请重新登录", text(dialog(plans), R.id.choice_one_text));
		// The stale token has already cleared the login flag, before the dialog is closed.
		assertFalse(user.getIsLogin());
		dialog(plans).findViewById(R.id.right_btn).performClick();
		// The dialog's right button closes the screen.
		assertTrue(plans.isFinishing());
	}
}
