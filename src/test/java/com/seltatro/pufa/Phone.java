package com.seltatro.pufa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.seltatro.pufa.activity.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.PufaServer;

/**
 * What the tests share: the replacement server on the port that the build points `pufa.server`
 * at, fresh for each test, and a main looper that runs while the app waits for the server.
 */
public class Phone {
	/**
	 * Kept across tests in the same JVM, so the port is bound once and reused.
	 */
	private static PufaServer server;

	/** The server, started once, with its seeded data laid anew. */
	public static PufaServer server() throws Exception {
		if (server == null) {
			String address = System.getProperty("pufa.server");
			// The property is read as host:port, and everything after the first colon must parse
			// as the port: "localhost:8080" gives 8080.
			server = PufaServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
		}
		// Each call resets, so a test starts from the seeded data even when the server is reused.
		server.reset();
		return server;
	}

	/** Stops the server, as a network that fails; the next server() starts it again. */
	public static void serverDown() {
		// The server must be running, or this throws. Clearing the field lets the next server()
		// start a new one on the same port.
		server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds (ten seconds at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds, each running 50 ms of looper time and sleeping 20 ms of real time, which
		// gives background threads a chance to finish. The sleeps add up to ten seconds.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check, so the test still passes if the condition became true during the last
		// sleep, and fails with "timed out" otherwise.
		assertTrue("timed out", condition.call());
	}

	/** Runs the main looper until the latest toast says text. */
	public static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The camera's part: writes a photo where the screen's camera request asks, and returns. */
	public static void camera(Activity screen, int width, int height) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivity();
		// The next activity the screen started must be the camera request.
		org.junit.Assert.assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a blank PNG of the given size at the file path of the output URI, so that URI
		// must be a file URI.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** Confirms the crop screen that the screen opened and hands its answer back, which it returns. */
	public static Intent crop(Activity screen) {
		Intent cropIntent = shadowOf(screen).getNextStartedActivity();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.okBtn).performClick();
		// Delivers the crop screen's code and data to the screen, as the system would.
		shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		return shadowOf(crop).getResultIntent();
	}

	/** The screen as the system makes it again from its saved state, after killing it in the background. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T remade(T screen) {
		Bundle saved = new Bundle();
		// Saves state the way the system does before it kills the screen. The new instance gets
		// the same intent and is restored from this bundle.
		new Instrumentation().callActivityOnSaveInstanceState(screen, saved);
		return Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup(saved).get();
	}

	/** Waits until the activity starts another one, and starts that one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes what it returns, so the first non-null intent is kept in
		// the array, which the lambda can write to.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}
}
