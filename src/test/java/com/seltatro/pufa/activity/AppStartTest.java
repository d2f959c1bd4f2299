package com.seltatro.pufa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.seltatro.pufa.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts AppStart and runs the main looper until it opens the screen that follows. */
	public static MainActivity startApp() throws InterruptedException {
		ActivityController<AppStart> splash = Robolectric.buildActivity(AppStart.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("the splash opened no screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void splashEndsOnHome() throws Exception {
		MainActivity home = startApp();
		assertEquals(View.VISIBLE, home.findViewById(R.id.falv).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.setup).getVisibility());
	}
}
