package com.seltatro.pufa.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example: it starts the replacement server, Robolectric plays the phone,
 * starts the splash, runs the main looper until the home screen shows the server's tip, and prints
 * what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		MainActivity home = AppStartTest.startApp();
		// The tip comes from the server after the screen starts, so without this wait an empty tip
		// would print.
		Phone.waitFor(() -> ((TextView) home.findViewById(R.id.knowledge)).getText().length() > 0);
		System.out.println("== home screen ==");
		print(home.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible or gone view is skipped along with its children, so only what shows is
		// printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		} else if (v.getContentDescription() != null) {
			System.out.println("[" + v.getContentDescription() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
