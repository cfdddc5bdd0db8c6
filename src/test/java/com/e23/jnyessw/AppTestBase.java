/*
 * Base class for the app's Robolectric tests. Before each test it starts a new stub server, points
 * the app's base URL at it and empties Bimp's static lists and counter. After each test it
 * destroys the activity last started through start, if there is one, and stops the server.
 * Subclasses start activities only through start so the teardown can find them. They use waitFor,
 * waitForToast and idleFor to let background requests and main-looper tasks finish before
 * asserting.
 */
package com.e23.jnyessw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.e23.jnyessw.imgstool.Bimp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the stub server on a free port and points Config.baseurl at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected ActivityController<? extends Activity> controller;

	@Before
	public void startServer() throws Exception {
		// The app's own versionCode goes to the server as a string.
		server = new StubServer(0, String.valueOf(MyConstants.Config.versionCode));
		MyConstants.Config.baseurl = server.baseurl();
		// Bimp's lists and counter are static, so without this reset photos from one test would
		// carry over into the next.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.max = 0;
	}

	@After
	public void stopServer() {
		// Null when the test never called start, or when it destroyed the activity itself and
		// cleared the field.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/**
	 * The controller is kept so stopServer can destroy the activity. setup drives it through
	 * create, start and resume before the activity is returned.
	 */
	protected <T extends Activity> T start(ActivityController<T> c) {
		controller = c;
		return c.setup().get();
	}

	/** Runs the main looper until cond holds, at most 10 s. */
	protected void waitFor(BooleanSupplier cond) {
		// 500 rounds with a 20 ms sleep give the 10 s ceiling. Idling runs posted main-thread
		// work, such as callbacks from background requests, before the condition is checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			sleep(20);
		}
		fail("condition not met in 10 s");
	}

	protected void waitForToast(String text) {
		// Only the latest toast is compared, so a matching toast that a later one replaced does
		// not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Advances the main looper's clock by ms and runs the tasks due in that span, without waiting
	 * in real time.
	 */
	protected void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
