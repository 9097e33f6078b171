/*
 * Covers MainActivity's sign-in tracking, the back key, pushed confirmation dialogs and link
 * handling. pageFinished() calls the WebView client's onPageFinished for the portal URL. That is
 * where the tests expect the c_wego_id cookie to be copied into preferences and MessageService to
 * be started or stopped. dialog(), of() and find() locate a showing dialog owned by an activity by
 * searching its views for a TextView with a given text, and click() presses such a view. tearDown
 * stops the service and resets the StubBackend shared across tests.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.stub.StubBackend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.stopService();
		StubBackend.start().reset();
	}

	@Test
	public void portalSignInStartsMessageServiceAndSignOutStopsIt() {
		MainActivity main = TestSupport.startApp(null);
		Application app = RuntimeEnvironment.getApplication();
		// Nothing has started a service before the sign-in cookie, so the service started later
		// can be put down to the cookie.
		assertNull(shadowOf(app).getNextStartedService());
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie(Const.APP_PORTAL_URL, "c_wego_id=1001");
		// An unrelated second cookie shows that the id is picked out of a string holding several
		// cookies.
		cookies.setCookie(Const.APP_PORTAL_URL, "theme=dark");
		pageFinished(main);
		assertEquals("1001", PreferencesUtils.getSharePreStr("c_wego_id"));
		TestSupport.runStartedService();
		TestSupport.waitFor("user online", () -> StubBackend.start().isOnline(1001));

		// An empty c_wego_id counts as sign-out: the preference becomes "" and MessageService is
		// stopped.
		cookies.setCookie(Const.APP_PORTAL_URL, "c_wego_id=");
		pageFinished(main);
		assertEquals("", PreferencesUtils.getSharePreStr("c_wego_id"));
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pageOfAnAlreadySignedInUserStartsNoSecondService() {
		// startApp("1001") begins already signed in as 1001, so the same id in the cookie leads to
		// neither a second start nor a stop.
		MainActivity main = TestSupport.startApp("1001");
		CookieManager.getInstance().setCookie(Const.APP_PORTAL_URL, "c_wego_id=1001");
		pageFinished(main);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertEquals("1001", PreferencesUtils.getSharePreStr("c_wego_id"));
	}

	@Test
	public void backWalksWebHistoryThenAsksToExit() {
		MainActivity main = TestSupport.startApp(null);
		// Two history entries let the first back press go back inside the WebView instead of
		// asking to exit.
		shadowOf(main.webView).pushEntryToHistory(Const.APP_PORTAL_URL);
		shadowOf(main.webView).pushEntryToHistory(Const.getPortalUrl() + "shop.html");
		back(main);
		// Later presses show the exit dialog, and goBack stays at one call through the end of the
		// test.
		assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
		assertNull(dialog(main, "确定要退出吗?"));
		back(main);
		// Cancel only dismisses the dialog; the activity finishes only through the exit button.
		click(dialog(main, "确定要退出吗?"), "取消");
		assertNull(dialog(main, "确定要退出吗?"));
		assertFalse(main.isFinishing());
		back(main);
		click(dialog(main, "确定要退出吗?"), "退出");
		assertTrue(main.isFinishing());
		assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
	}

	@Test
	public void pushedConfirmationsPostTheChosenActions() throws Exception {
		MainActivity main = TestSupport.startApp("1001");
		StubBackend backend = StubBackend.start();
		Map<String, String> one = new LinkedHashMap<String, String>();
		// msg is the dialog text, and the chosen button's action is what the backend is expected
		// to record.
		one.put("type", "confirmDialag");
		one.put("msg", "李四请求加入车队");
		one.put("actionConfirm", "joinAgree.html?id=7");
		one.put("actionCancel", "joinRefuse.html?id=7");
		assertTrue(backend.push("1001", one));
		TestSupport.waitFor("dialog", () -> dialog(main, "李四请求加入车队") != null);
		click(dialog(main, "李四请求加入车队"), "同意");
		TestSupport.waitFor("action", () -> backend.actions().contains("joinAgree.html?id=7"));
		// Once the action is recorded, the dialog is no longer showing.
		assertNull(dialog(main, "李四请求加入车队"));

		Map<String, String> two = new LinkedHashMap<String, String>();
		two.put("type", "confirmDialags");
		// confirmDialags carries a JSON array, and each entry gets its own dialog. One earlier
		// action plus two here makes the expected count 3.
		two.put("confirms", "[{\"msg\":\"甲\",\"actionConfirm\":\"a.html?v=1\",\"actionCancel\":\"a.html?v=0\"},"
				+ "{\"msg\":\"乙\",\"actionConfirm\":\"b.html?v=1\",\"actionCancel\":\"b.html?v=0\"}]");
		assertTrue(backend.push("1001", two));
		TestSupport.waitFor("dialogs", () -> dialog(main, "甲") != null && dialog(main, "乙") != null);
		click(dialog(main, "甲"), "不同意");
		click(dialog(main, "乙"), "同意");
		TestSupport.waitFor("actions", () -> backend.actions().size() == 3);
		// Refusing the first dialog posts its actionCancel, and agreeing to the second posts its
		// actionConfirm.
		assertTrue(backend.actions().containsAll(java.util.Arrays.asList("a.html?v=0", "b.html?v=1")));
	}

	@Test
	public void tappedLinkIsLoadedByTheAppAloneNotAgainByTheWebView() {
		MainActivity main = TestSupport.startApp(null);
		String link = Const.getPortalUrl() + "shop.html";
		// A true result tells the WebView not to load the link itself. The last loaded URL
		// becoming the link shows the app loaded it once on its own.
		assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, link));
		TestSupport.waitFor("link load", () -> link.equals(shadowOf(main.webView).getLastLoadedUrl()));
	}

	private static void pageFinished(MainActivity main) {
		WebViewClient client = shadowOf(main.webView).getWebViewClient();
		client.onPageFinished(main.webView, Const.APP_PORTAL_URL);
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The showing dialog of this activity with the text message, or null. */
	static Dialog dialog(Activity owner, String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// isShowing drops dialogs that are no longer on screen. The owner test keeps dialogs
			// of other activities out, and the text test picks the one with this message.
			if (d.isShowing() && of(d.getContext(), owner) && find(d.getWindow().getDecorView(), message) != null) {
				return d;
			}
		}
		return null;
	}

	private static boolean of(Context context, Activity owner) {
		// A dialog's context may be the activity wrapped in one or more ContextWrappers, so base
		// contexts are followed until the owner is found or a context that is not a wrapper ends
		// the chain.
		return context == owner || context instanceof ContextWrapper && of(((ContextWrapper) context).getBaseContext(), owner);
	}

	static void click(Dialog dialog, String text) {
		assertNotNull(dialog);
		View button = find(dialog.getWindow().getDecorView(), text);
		// The text is the failure message, so a missing button names the label that was looked
		// for.
		assertNotNull(text, button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	private static View find(View view, String text) {
		// The shown text is trimmed before comparing, so padding around a label does not matter.
		// The search is depth-first and returns the first match.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
