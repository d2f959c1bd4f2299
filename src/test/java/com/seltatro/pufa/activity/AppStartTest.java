/*
 * Robolectric tests of the splash screen against the stub server. startApp, which other tests
 * share, resets the server, builds AppStart and waits until it starts MainActivity, then checks
 * that the splash is finishing. The test also checks that the logo's tag holds a URL under
 * URLS.IMGHOST before home opens.
 */
package com.seltatro.pufa.activity;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.seltatro.pufa.Phone;
import com.seltatro.pufa.R;
import com.seltatro.pufa.utils.URLS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts AppStart against the server and runs the main looper until the home screen opens. */
	public static MainActivity startApp() throws Exception {
		// Resets the server's seeded data first, so each caller starts from the same state.
		Phone.server();
		AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
		MainActivity home = Phone.next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
		return home;
	}

	@Test
	public void splashShowsTheServersImageThenHome() throws Exception {
		Phone.server();
		AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
		// Runs the main looper until the splash sets the logo's tag, which the next line reads as
		// the image URL.
		Phone.waitFor(() -> ((ImageView) splash.findViewById(R.id.logo_img)).getTag() != null);
		String shown = (String) ((ImageView) splash.findViewById(R.id.logo_img)).getTag();
		assertTrue(shown, shown.startsWith(URLS.IMGHOST));
		Phone.next(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}
}
