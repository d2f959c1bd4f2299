/*
 * Robolectric tests of the home screen: the help, the quiz entry when logged out, the
 * examinee-only entries, the back press and the update download. The static helpers `dialog` and
 * `text` are also imported by other screen tests. `dialog` gives a view only while the dialog
 * fragment is attached, so waiting on it becoming non-null and then null follows one dialog from
 * opening to closing.
 */
package com.seltatro.pufa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.ColumValue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The view of the dialog that AbDialogUtil shows in the activity, or null. */
	static View dialog(Activity activity) {
		// The tag must match the one the dialog utility registers its fragment under; with no such
		// fragment this returns null.
		Fragment f = activity.getFragmentManager().findFragmentByTag("AbDialogUtil.dialog");
		// A fragment that is being removed or is not yet added counts as no dialog, so a wait for
		// null passes as soon as dismissal starts.
		return f == null || f.isRemoving() || !f.isAdded() ? null : f.getView();
	}

	/**
	 * Throws if the id is missing from root or is not a TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheTipAndAsksToLogInBeforeTheQuiz() throws Exception {
		MainActivity home = AppStartTest.startApp();
		Phone.waitFor(() -> text(home.getWindow().getDecorView(), R.id.knowledge).length() > 0);
		Phone.waitFor(() -> dialog(home) != null); // the update offer comes first
		dialog(home).findViewById(R.id.canel).performClick();
		Phone.waitFor(() -> dialog(home) == null);

		// The quiz entry, tapped with nobody logged in, asks to log in instead of opening the
		// quiz.
		home.findViewById(R.id.dati).performClick();
		Phone.waitFor(() -> dialog(home) != null);
		assertEquals("是否去登录", text(dialog(home), R.id.title));
		dialog(home).findViewById(R.id.submit).performClick();
		Phone.next(home, LoginActivity.class);
	}

	@Test
	public void examEntriesShowForExamineesOnlyAndOneBackPressOnlyWarns() throws Exception {
		Phone.server();
		// On a fresh server with no user type stored, the exam entries stay hidden and the
		// placeholder shows.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.rukou).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.zhanwei3).getVisibility());

		// The type is read when the screen is made, so a second activity is built to see it.
		new ColumValue(RuntimeEnvironment.getApplication()).setUserType(0);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.rukou).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.chengji).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.zhanwei3).getVisibility());

		// A single press only warns with a toast; the activity must not finish.
		home.onBackPressed();
		assertEquals("再点一次退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void updateDownloadsThePackageButInstallsNoneNotSignedLikeTheApp() throws Exception {
		Phone.server();
		File apk = new File(Environment.getExternalStorageDirectory() + "/download/pufa/", "pufa1.1.apk");
		// The second time the package is already complete: the download answers "downloaded
		// completely" and the dialog still closes.
		for (int i = 0; i < 2; i++) {
			// Each pass builds a new home screen, whose start shows the update offer.
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			Phone.waitFor(() -> dialog(home) != null);
			assertEquals("最新版本：1.1", text(dialog(home), R.id.title));
			dialog(home).findViewById(R.id.submit).performClick();
			// Reads a private field by name, so renaming it in the activity breaks this test.
			NumberProgressBar progress = ReflectionHelpers.getField(home, "mProgress");
			Phone.waitFor(() -> progress.getProgress() == 100 && dialog(home) == null);
			assertTrue(apk.isFile());
			// The same file, at the same size, is expected after both passes.
			assertEquals(20000, apk.length());
			// No install screen is started.
			assertNull(shadowOf(home).getNextStartedActivity());
		}
	}
}
