/*
 * Checks the in-app browser opened by the portal's Android.nativeBrowser bridge call. It covers
 * the title shown, how the back key and back button walk the WebView history before leaving, and
 * that a nativeBrowser call made inside the browser reaches the same activity. openFromPortal
 * starts the app, captures the intent MainActivity fires, builds BrowserActivity from it and waits
 * for the news page to load. ShadowWebView history entries then stand for pages the user has
 * visited.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solratia.p2pm.activity.BrowserActivity;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.view.NativeWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * The portal news page. The tests add query strings to it for further pages.
	 */
	private static final String NEWS = Const.getPortalUrl() + "news.html";

	@After
	public void tearDown() {
		TestSupport.stopService();
	}

	@Test
	public void nativeBrowserOpensThePageWhoseBackWalksHistoryThenLeaves() {
		BrowserActivity browser = openFromPortal().get();
		assertEquals("新闻", ((TextView) browser.findViewById(J.id("tv_title"))).getText().toString());
		ShadowWebView web = shadowOf(browser.webView);
		// Three entries leave ?page=3 as the current page, two steps from the first entry.
		web.pushEntryToHistory(NEWS);
		web.pushEntryToHistory(NEWS + "?page=2");
		web.pushEntryToHistory(NEWS + "?page=3");
		// The back key steps from page 3 to page 2 through goBack.
		back(browser);
		browser.findViewById(J.id("btn_back")).performClick();
		// Two goBack calls: one from the key and one from the button, which reached page 1.
		assertEquals(2, web.getGoBackInvocations());
		browser.findViewById(J.id("btn_back")).performClick();
		// On the first entry the button makes no further goBack call and does not finish the
		// activity.
		assertEquals(2, web.getGoBackInvocations());
		assertFalse(browser.isFinishing());
		// On the first entry the back key finishes the browser instead.
		back(browser);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void pageOpenedFromTheBrowserReusesItAndCloseLeaves() {
		ActivityController<BrowserActivity> controller = openFromPortal();
		BrowserActivity browser = controller.get();
		Object js = shadowOf(browser.webView).getJavascriptInterface("Android");
		((NativeWebView.AndroidJavaScriptInterface) js).nativeBrowser(NEWS + "?id=9", "详情");
		controller.newIntent(shadowOf(browser).getNextStartedActivity()); // singleTop: the live instance gets it
		assertEquals("详情", ((TextView) browser.findViewById(J.id("tv_title"))).getText().toString());
		// The reused activity shows the new title and loads the detail URL; the wait polls until
		// the load is recorded.
		TestSupport.waitFor("page", () -> (NEWS + "?id=9").equals(shadowOf(browser.webView).getLastLoadedUrl()));
		shadowOf(browser.webView).pushEntryToHistory(NEWS);
		shadowOf(browser.webView).pushEntryToHistory(NEWS + "?id=9");
		// Two history entries exist, yet close finishes at once without a single goBack, unlike
		// the back button.
		browser.findViewById(J.id("btn_close")).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(0, shadowOf(browser.webView).getGoBackInvocations());
	}

	/** The portal page calls Android.nativeBrowser(url, title); the started BrowserActivity is built and its page loaded. */
	private static ActivityController<BrowserActivity> openFromPortal() {
		MainActivity main = TestSupport.startApp(null);
		Object js = shadowOf(main.webView).getJavascriptInterface("Android");
		((NativeWebView.AndroidJavaScriptInterface) js).nativeBrowser(NEWS, "新闻");
		// Robolectric records started intents instead of launching them. The test therefore takes
		// this intent, checks its target and builds the activity itself.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		TestSupport.waitFor("page", () -> NEWS.equals(shadowOf(controller.get().webView).getLastLoadedUrl()));
		return controller;
	}

	private static void back(BrowserActivity browser) {
		// A single ACTION_DOWN back key event, dispatched straight to the activity.
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
