package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.activity.SplashActivity;
import com.solratia.p2pm.util.Const;
import com.solratia.stub.StubBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void backend() {
		StubBackend.start();
	}

	@Test
	public void splashOpensMainWhichLoadsThePortal() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.idleFor(1500);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestSupport.waitFor("portal load", () -> Const.APP_PORTAL_URL.equals(shadowOf(main.webView).getLastLoadedUrl()));
	}
}
