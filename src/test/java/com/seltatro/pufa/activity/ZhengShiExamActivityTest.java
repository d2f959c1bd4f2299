package com.seltatro.pufa.activity;

import static com.seltatro.pufa.activity.KaoShiLianXiActivityTest.shown;
import static com.seltatro.pufa.activity.MainActivityTest.dialog;
import static com.seltatro.pufa.activity.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZhengShiExamActivityTest {

	/**
	 * Opens the plan for the given exam list row, waits until its ll section shows, then taps
	 * go_exam.
	 */
	private static ExamInfoActivity plan(int row) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera writes there
		ExamInfoActivity info = KaoShiLianXiActivityTest.open(R.id.rukou, ExamActivity.class, 2, row,
				ExamInfoActivity.class);
		Phone.waitFor(() -> info.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.go_exam).performClick();
		return info;
	}

	/**
	 * Takes the photo on a photo screen (camera, then crop) and uploads it; the photo screen as it
	 * was last made. With killed, the system kills the screen while the camera runs and makes it
	 * again from its saved state.
	 */
	private static <T extends Activity> T photo(T screen, boolean killed, boolean upload) throws Exception {
		screen.findViewById(R.id.chose_pic).performClick();
		if (killed) {
			// Camera and crop go to the remade screen, so callers must use the returned screen.
			screen = Phone.remade(screen);
		}
		Phone.camera(screen, 64, 64);
		Phone.crop(screen);
		if (upload) {
			screen.findViewById(R.id.upload).performClick();
		}
		return screen;
	}

	/** On the page of question n (from 1) taps the options (from 0), then the page's button if next. */
	private static void answer(Activity exam, int n, boolean next, int... options) throws Exception {
		ViewGroup pager = (ViewGroup) exam.findViewById(R.id.pager);
		// A one-element array, since the lambda may only capture effectively final locals.
		View[] page = new View[1];
		Phone.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The page is found by its number and the mark after it, so question 1 does not
				// match "10、"; the last match wins.
				if (text(pager.getChildAt(i), R.id.problem).startsWith(n + "、")) {
					page[0] = pager.getChildAt(i);
				}
			}
			return page[0] != null;
		});
		ListView list = (ListView) page[0].findViewById(R.id.lv);
		for (int o : options) {
			list.performItemClick(list, o, 0);
		}
		if (next) {
			page[0].findViewById(R.id.next_problem).performClick();
		}
	}

	private static String dialogText(Activity screen, int id) throws Exception {
		Phone.waitFor(() -> dialog(screen) != null);
		return text(dialog(screen), id);
	}

	private static void assertResult(Activity exam, String score, int image) throws Exception {
		DaWanActivity done = Phone.next(exam, DaWanActivity.class);
		assertEquals(score + " 注：合格分数为60", shown(done, R.id.wode) + " " + shown(done, R.id.score));
		assertTrue(shown(done, R.id.time).matches("\\d+分\\d+秒"));
		assertEquals(image, shadowOf(((ImageView) done.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
	}

	private static void idle(int minutes) {
		// Advances the main looper's clock by whole minutes and runs every task that falls due in
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	@Test
	public void examWithNoteRunsFromPlanToScore() throws Exception {
		ExamInfoActivity info = plan(0);
		assertEquals("普法知识年度考试 5 30 100", shown(info, R.id.name) + " " + shown(info, R.id.total_num) + " "
				+ shown(info, R.id.time) + " " + shown(info, R.id.score));
		ExamTiShiActivity notice = Phone.next(info, ExamTiShiActivity.class);
		assertTrue(shown(notice, R.id.choice_one_text).startsWith("1. 考试时长30分钟"));
		notice.findViewById(R.id.right_btn).performClick();
		ExamAttestImgActivity attest = photo(Phone.next(notice, ExamAttestImgActivity.class), true, true);
		ZhengShiExamActivity exam = Phone.next(attest, ZhengShiExamActivity.class);
		assertEquals("1/5", shown(exam, R.id.zongti));
		// 630 seconds is 10:30, leaving 19:30 of 30:00; only the minutes are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(630));
		assertTrue(shown(exam, R.id.shijian).startsWith("19:")); // about 19:30 of 30:00 left

		answer(exam, 1, true, 0); // right
		assertEquals("2/5", shown(exam, R.id.zongti));
		answer(exam, 2, true, 0); // wrong
		answer(exam, 3, true, 2); // right
		answer(exam, 4, false, 0, 1, 2); // right: A, B and C

		// the answer sheet: four answered, one not; its fifth cell opens question 5
		exam.findViewById(R.id.zongti).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		assertEquals("4 1", text(sheet.getContentView(), R.id.yida) + " " + text(sheet.getContentView(), R.id.weida));
		GridView grid = (GridView) sheet.getContentView().findViewById(R.id.grid);
		grid.performItemClick(grid, 4, 0);
		assertFalse(sheet.isShowing());
		assertEquals("5/5", shown(exam, R.id.zongti));

		answer(exam, 5, true, 0, 1); // A and B of A, B and C: partly right scores nothing
		assertEquals("您已回答完所有试题", dialogText(exam, R.id.title));
		dialog(exam).findViewById(R.id.submit).performClick();
		// Questions 1, 3 and 4 are right at 20 points each (100 over 5 questions), giving 60, the
		// pass mark.
		assertResult(exam, "你获得了60分", R.drawable.hege);
		idle(30); // the handed-in paper's clock has stopped
		// A running clock would reach 00:00 within these 30 minutes and open the time-up dialog,
		// so none may show.
		assertNull(dialog(exam));
	}

	@Test
	public void turningThePhoneLeavesNoClockBehind() throws Exception {
		ExamAttestImgActivity attest = photo(Phone.next(plan(1), ExamAttestImgActivity.class), false, true);
		Phone.next(attest, ZhengShiExamActivity.class).recreate();
		// There is no assertion: the test fails only if a task run during these minutes throws.
		idle(21); // past the 20 minutes of the screen before the turn
	}

	@Test
	public void secondPhotoHalfWayKeepsTheExamOrVoidsIt() throws Exception {
		// Attempt 0 uploads the second photo in time; attempt 1 is killed on the camera and never
		// uploads.
		for (int attempt = 0; attempt < 2; attempt++) {
			ExamAttestImgActivity attest = photo(Phone.next(plan(1), ExamAttestImgActivity.class), false, true); // no note
			ZhengShiExamActivity exam = Phone.next(attest, ZhengShiExamActivity.class);
			answer(exam, 1, true, 0); // right
			answer(exam, 2, true, 2); // right; half of the four: the second photo is asked for
			UploadPicAgainActivity asked = Phone.next(exam, UploadPicAgainActivity.class);
			assertEquals("请在2分钟内再次上传照片,否则视为考试作废", shown(asked, R.id.attest_again_time));
			// in time; or killed while the camera runs, the photo taken but not uploaded in time
			UploadPicAgainActivity again = photo(asked, attempt == 1, attempt == 0);
			if (attempt == 1) {
				// The two minutes the asked screen allows pass without an upload.
				idle(2);
			}
			Phone.waitFor(() -> again.isFinishing());
			// Robolectric does not deliver a finished screen's result by itself, so it is passed
			// to the exam here.
			shadowOf(exam).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), null);

			if (attempt == 0) { // in time: the exam goes on until handed in or out of time
				answer(exam, 3, false, 1, 1); // a multiple choice ticked and unticked: unanswered
				exam.findViewById(R.id.jiaojuan).performClick();
				assertEquals("您还有2题未答", dialogText(exam, R.id.title));
				dialog(exam).findViewById(R.id.canel).performClick();
				// After the cancel the clock keeps running; 20 minutes run it out.
				idle(20);
				assertEquals("时间到！交卷", dialogText(exam, R.id.choice_one_text));
				assertEquals("00:00", shown(exam, R.id.shijian));
				dialog(exam).findViewById(R.id.right_btn).performClick();
				// Two right of four at 25 points each give 50, below the pass mark of 60.
				assertResult(exam, "你获得了50分", R.drawable.buhege);
				assertTrue(ZhengShiExamActivity.yes); // the second photo's clock stopped at its upload
			} else {
				assertEquals("你未在规定时间内再次上传照片，考试作废", dialogText(exam, R.id.choice_one_text));
				dialog(exam).findViewById(R.id.right_btn).performClick();
				assertTrue(exam.isFinishing());
			}
		}
	}
}
