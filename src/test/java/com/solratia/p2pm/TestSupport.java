package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.activity.SplashActivity;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.stub.StubBackend;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared steps of the tests: the app's start as a user does it, and waits that idle the main looper while
 * the app's background threads work.
 */
public class TestSupport {

	private static ServiceController<MessageService> service;

	/**
	 * Starts the backend, then the app from SplashActivity to MainActivity; with a user id the user counts as
	 * signed in before (as the stored cookie id does), so MainActivity starts MessageService, which is run here
	 * until the backend sees the user online.
	 */
	public static MainActivity startApp(String userId) {
		StubBackend backend = StubBackend.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		PreferencesUtils.putSharePre("c_wego_id", userId == null ? "" : userId);
		idleFor(1500);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// the start's ad downloads end here, so none lands in a later test's folder
		waitFor("start-up ads", () -> CommUtils.getExistStartUpAds(activity).stream()
				.filter(f -> f.getName().endsWith(".jpg")).count() == 2);
		if (userId != null) {
			runStartedService();
			waitFor("user online", () -> backend.isOnline(Long.parseLong(userId)));
		}
		return activity;
	}

	/** Runs the MessageService that the app asked to start, as Android would. */
	public static void runStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), intent.getComponent().getClassName());
		stopService();
		service = Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
		waitFor("message service connected", MessageService::isConnected);
	}

	/** Stops the running MessageService (closing its connection); tests call it in @After. */
	public static void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
