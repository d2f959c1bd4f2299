package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChengJiActivityTest {

	/** Name, score, date and minutes of row i as the list shows them. */
	private static String row(ListView list, int i) {
		// A fresh row view from the adapter, so rows that are off screen can be read too.
		View row = list.getAdapter().getView(i, null, list);
		return text(row, R.id.name) + " " + text(row, R.id.score) + " " + text(row, R.id.addtime) + " "
				+ text(row, R.id.time);
	}

	private static ChengJiActivity open() throws Exception {
		MainActivity home = KaoShiLianXiActivityTest.examineeHome();
		home.findViewById(R.id.chengji).performClick();
		ChengJiActivity scores = Phone.next(home, ChengJiActivity.class);
		ListView list = (ListView) scores.findViewById(R.id.lv);
		// 12 rows is one full page.
		Phone.waitFor(() -> list.getAdapter().getCount() == 12);
		return scores;
	}

	@Test
	public void scoresListEachPlansBestTwelveAPage() throws Exception {
		ChengJiActivity scores = open();
		ListView list = (ListView) scores.findViewById(R.id.lv);
		assertEquals("普法学习月测（第13期） 92分 2024-01-18 09:54 24", row(list, 0));
		assertEquals("普法学习月测（第5期） 86分 2023-05-15 09:46 16", row(list, 8)); // not the later 58

		// at the end of the list, a finger pulling up loads page 2, the last
		pull(scores, true);
		// 12 + 1: page 2 holds a single row, which makes it the last page.
		Phone.waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("普法学习月测（第1期） 72分 2023-01-15 09:42 12", row(list, 12));

		// a pull-down starts again from page 1, and pulling up then brings page 2 again
		pull(scores, false);
		Phone.waitFor(() -> list.getAdapter().getCount() == 12);
		pull(scores, true);
		Phone.waitFor(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void pullsThatFailCanBeTriedAgain() throws Exception {
		ChengJiActivity scores = open();
		ListView list = (ListView) scores.findViewById(R.id.lv);
		// Each failure kind is paired with both pull directions, and every round restores the
		// network or server before the next one starts.
		for (boolean offline : new boolean[] { false, true }) {
			for (boolean up : new boolean[] { true, false }) {
				// the network fails under the pull, or there is none; once it is back (the examinee
				// logged in again on the restarted server) the same pull brings page 2, or page 1
				ShadowToast.reset();
				if (offline) {
					FaLvZiXunActivityTest.online(false);
				} else {
					Phone.serverDown();
				}
				pull(scores, up);
				Phone.toast(offline ? "网络连接失败" : "与服务器交互失败");
				if (offline) {
					FaLvZiXunActivityTest.online(true);
				} else {
					KaoShiLianXiActivityTest.examineeHome();
				}
				pull(scores, up);
				Phone.waitFor(() -> list.getAdapter().getCount() == (up ? 13 : 12));
			}
		}
	}

	/** A finger pulling the list (scores or exchange records) up at its end, or down at its top. */
	static void pull(Activity screen, boolean up) {
		ListView list = (ListView) screen.findViewById(R.id.lv);
		ViewGroup pull = (ViewGroup) screen.findViewById(R.id.mPullRefreshView);
		// The list's holder is scrolled to its end for a pull-up, or to its top for a pull-down,
		// so the drag counts as a pull at that edge.
		pull.getChildAt(1).scrollTo(0, up ? list.getHeight() : 0);
		// DOWN, ten MOVEs, then UP, 60 px apart: a pull-up runs from y 700 to 40, a pull-down from
		// 0 to 660.
		for (int i = 0; i <= 11; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, up ? 700 - 60 * i : 60 * i, 0));
		}
	}
}
