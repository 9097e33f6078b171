package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.util.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		TestSupport.stopService();
	}

	@Test
	public void splashOpensMainWhichLoadsThePortal() {
		MainActivity main = TestSupport.startApp(null);
		TestSupport.waitFor("portal load", () -> Const.APP_PORTAL_URL.equals(shadowOf(main.webView).getLastLoadedUrl()));
	}

	@Test
	public void signedInUserGetsTheMessageService() {
		MainActivity main = TestSupport.startApp("1001");
		assertTrue(main.webView != null);
	}
}
