/*
 * Drives the page's Alipay bridge call end to end under Robolectric and checks what the page and
 * the notification center see. Each test starts the app signed in as user 1001, takes the
 * "Android" JavaScript interface and calls nativeAliAppPay. The result shows up as a
 * javascript:onAli('code') URL loaded into the WebView. The test object also observes
 * "aliPayComplete" to count completions, and the static PayTask.payAnswersPaid switch decides
 * whether the Alipay side reports a payment.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.app.PayTask;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.view.NativeWebView;
import com.solratia.stub.StubBackend;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alipay from the page: the backend signs the order, the stand-in Alipay answers, the page hears once per payment. */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

	MainActivity main;
	NativeWebView.AndroidJavaScriptInterface js;
	/**
	 * Counts the aliPayComplete notifications received. The second test reads it to check there is
	 * exactly one completion per payment.
	 */
	final AtomicInteger completions = new AtomicInteger();

	/**
	 * Invoked for each "aliPayComplete" notification that setUp subscribes this test object to.
	 */
	public void aliPayComplete(NSNotification note) {
		completions.incrementAndGet();
	}

	@Before
	public void setUp() {
		main = TestSupport.startApp("1001");
		js = (NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android");
		NSNotificationCenter.defaultCenter().addObserver(this, "aliPayComplete");
	}

	@After
	public void tearDown() {
		NSNotificationCenter.defaultCenter().removeObserver(this);
		// The switch is static. Resetting it keeps a test that made Alipay pay from affecting the
		// next test.
		PayTask.payAnswersPaid = false;
		if (main != null) {
			main.webView.release(); // no answers to this page in later tests
		}
		TestSupport.stopService();
	}

	@Test
	public void theBackendSignsTheOrderAndTheUnpaidAnswerReachesThePage() {
		// The arguments are the callback name, amount, order number, subject and seller. With
		// payAnswersPaid left false, the page is expected to receive '-1'.
		js.nativeAliAppPay("onAli", "0.01", "A1001", "门票", "shop1");
		assertEquals("javascript:onAli('-1')", WeixinTest.loaded(main.webView, "javascript:onAli"));
		// The backend's record of the last aliAppPaySign.html request shows the seller and the
		// order string the app asked to have signed.
		Map<String, String> sign = StubBackend.start().lastParams("aliAppPaySign.html");
		assertEquals("shop1", sign.get("seller"));
		String order = sign.get("orderInfo");
		// The order string quotes each value. The subject "门票" is used for both subject and body,
		// the amount 0.01 becomes total_fee, and the notify URL is the app's callback constant.
		assertTrue(order, order.contains("&out_trade_no=\"A1001\"&subject=\"门票\"&body=\"门票\"&total_fee=\"0.01\"&notify_url=\""
				+ Const.APP_ALI_APP_PAY_CALLBACK + "\""));
	}

	@Test
	public void aRefusedSigningAnswersUnpaidEvenWhenAlipayWouldPay() {
		PayTask.payAnswersPaid = true;
		// The amount "0" is expected to be refused at signing. Even with payAnswersPaid set, the
		// page therefore gets '-1'.
		js.nativeAliAppPay("onAli", "0", "A1002", "门票", "shop1");
		assertEquals("javascript:onAli('-1')", WeixinTest.loaded(main.webView, "javascript:onAli"));
		js.nativeAliAppPay("onAli", "20", "A1003", "门票", "shop1");
		// Matching on the longer prefix "javascript:onAli('1" separates the paid answer from the
		// '-1' loaded earlier.
		assertEquals("javascript:onAli('1')", WeixinTest.loaded(main.webView, "javascript:onAli('1"));
		// The wait accepts two or more completions, then the exact check fails if either payment
		// completed twice.
		TestSupport.waitFor("both payments complete", () -> completions.get() >= 2);
		assertEquals("one completion per payment", 2, completions.get());
	}
}
