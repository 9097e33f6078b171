package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.view.NativeWebView;
import com.solratia.stub.StubBackend;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** WeChat sign-in and share from the page, answered through the entry activities (the stand-in plays WeChat). */
@RunWith(RobolectricTestRunner.class)
public class WeixinTest {

	/**
	 * A picture URL served by StubBackend; share tests use it for thumbnails and image shares.
	 */
	static final String IMAGE = StubBackend.FILE_URL + "icon_1001.jpg";
	MainActivity main;
	NativeWebView.AndroidJavaScriptInterface js;
	/**
	 * Copy-on-write because the proxy may add requests from app threads while the test thread
	 * reads the list.
	 */
	final List<BaseReq> toWeixin = new CopyOnWriteArrayList<BaseReq>();

	@After
	public void tearDown() {
		// The static pay switch is shared by all tests; resetting it makes every test start with
		// the cancel answer.
		WXAPIFactory.payAnswersPaid = false;
		if (main != null) {
			main.webView.release(); // no answers to this page in later tests
		}
		TestSupport.stopService();
	}

	/** Starts the app and records every request the app sends to WeChat (then passed on to the stand-in). */
	void start(String userId) {
		main = TestSupport.startApp(userId);
		js = (NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android");
		final IWXAPI weixin = J.wxapi;
		J.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, m, args) -> {
					if (m.getName().equals("sendReq")) {
						toWeixin.add((BaseReq) args[0]);
					}
					return m.invoke(weixin, args);
				});
	}

	/** The intent WeChat answered with (it opens the app's entry activity). */
	static Intent weixinAnswer(String entry) {
		Intent[] next = new Intent[1];
		// The assignment inside the lambda keeps the started intent; polling goes on until the
		// application has started some activity.
		TestSupport.waitFor("WeChat answer", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals("com.solratia.ykyg.wxapi." + entry, next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the entry activity with WeChat's answer, as Android does; it must close after handing it on. */
	static void deliver(Intent answer) throws Exception {
		// Full setup runs the entry activity's creation with the answer intent, and the activity
		// must already be finishing afterwards.
		Activity entry = Robolectric.buildActivity(entryClass(answer.getComponent().getClassName()), answer).setup().get();
		assertTrue(entry.isFinishing());
	}

	static Class<? extends Activity> entryClass(String name) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the named class is not an Activity.
		return Class.forName(name).asSubclass(Activity.class);
	}

	String pageCallback(String prefix) {
		return loaded(main.webView, prefix);
	}

	/** The page callback: the last URL the web view loaded, once it starts with prefix. */
	static String loaded(NativeWebView webView, String prefix) {
		// String.valueOf turns a null last URL into "null", so the wait keeps polling instead of
		// throwing.
		TestSupport.waitFor(prefix, () -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix));
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void signInSendsTheUserIdAsStateAndTheAnswerReachesThePage() throws Exception {
		start("1001");
		js.nativeWeixinLogin("onLogin");
		SendAuth.Req req = (SendAuth.Req) toWeixin.get(0);
		assertEquals("snsapi_userinfo", req.scope);
		// With a signed-in user, the sign-in state is that user id.
		assertEquals("1001", req.state);
		deliver(weixinAnswer("WXEntryActivity"));
		String url = pageCallback("javascript:onLogin(");
		assertTrue(url, url.contains("\"code\":\"wxauthcode0001\"") && url.contains("\"state\":\"1001\""));
	}

	@Test
	public void referrerSignInLoadsTheLoginCallbackPageAndLaterCallbacksGoToThePage() throws Exception {
		start(null);
		js.nativeWeixinLogin("referrer-shop9");
		String state = ((SendAuth.Req) toWeixin.get(0)).state;
		// Without a user, the state is a generated 36-character string rather than an id.
		assertEquals(36, state.length());
		deliver(weixinAnswer("WXEntryActivity"));
		String url = pageCallback(Const.APP_WEIXIN_APP_LOGIN_CALLBACK + "?userinfo=");
		assertTrue(url, url.endsWith("&referrer=shop9"));
		// Takes the text between the first '=' and the first '&' (the userinfo value) and
		// URL-decodes it, to show the state reached the callback page.
		String userinfo = URLDecoder.decode(url.substring(url.indexOf('=') + 1, url.indexOf('&')), "UTF-8");
		assertTrue(userinfo, userinfo.contains("\"state\":\"" + state + "\""));
		// the referrer sign-in is over: a share afterwards answers the share's own callback
		js.nativeWeixinShareText("onShare", "hi");
		deliver(weixinAnswer("WXEntryActivity"));
		assertEquals("javascript:onShare('1')", pageCallback("javascript:"));
	}

	@Test
	public void textAndImageShareGoToTheTimelineAndSucceed() throws Exception {
		start("1001");
		js.nativeWeixinShareText("onShare", "你好 WeChat");
		SendMessageToWX.Req text = (SendMessageToWX.Req) toWeixin.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, text.scene);
		assertEquals("你好 WeChat", ((WXTextObject) text.message.mediaObject).text);
		deliver(weixinAnswer("WXEntryActivity"));
		assertEquals("javascript:onShare('1')", pageCallback("javascript:"));

		js.nativeWeixinShareImage("onImage", IMAGE);
		SendMessageToWX.Req image = (SendMessageToWX.Req) toWeixin.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
		assertEquals(IMAGE, ((WXImageObject) image.message.mediaObject).imageUrl);
		Bitmap thumb = BitmapFactory.decodeByteArray(image.message.thumbData, 0, image.message.thumbData.length);
		// The image share's thumbnail is scaled to 150×150, whatever size the fetched picture has.
		assertEquals("150x150", thumb.getWidth() + "x" + thumb.getHeight());
		deliver(weixinAnswer("WXEntryActivity"));
		assertEquals("javascript:onImage('1')", pageCallback("javascript:onImage"));
	}

	@Test
	public void webPageShareToAFriendThenTheTimeline() throws Exception {
		start("1001");
		js.nativeWeixinShareWebPageFriend("onFriend", "好店", IMAGE, "http://portal.example/wego/shop.html", "");
		SendMessageToWX.Req friend = (SendMessageToWX.Req) toWeixin.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals("http://portal.example/wego/shop.html", ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
		assertEquals("好店", friend.message.title);
		// An empty description argument falls back to the title.
		assertEquals("好店", friend.message.description);
		assertNotNull(friend.message.thumbData);
		deliver(weixinAnswer("WXEntryActivity"));
		assertEquals("javascript:onFriend('1')", pageCallback("javascript:onFriend"));

		js.nativeWeixinShareWebPage("onTimeline", "好店", IMAGE, "http://portal.example/wego/shop.html", "快来");
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) toWeixin.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals("快来", timeline.message.description);
		// the user backs out in WeChat
		Intent cancelled = weixinAnswer("WXEntryActivity").putExtra("_wxapi_baseresp_errcode", -2);
		deliver(cancelled);
		assertEquals("javascript:onTimeline('0')", pageCallback("javascript:onTimeline"));
	}

	@Test
	public void anImageThatCannotBeFetchedFailsWithoutARequest() throws Exception {
		start("1001");
		// A picture that cannot be fetched fails the share at once: the callback gets '0' and no
		// request is sent.
		js.nativeWeixinShareImage("onImage", StubBackend.FILE_URL + "no_such.jpg");
		assertEquals("javascript:onImage('0')", pageCallback("javascript:onImage"));
		// A thumbnail address that is not a URL fails the same way, so no request is recorded and
		// no WeChat activity opens.
		js.nativeWeixinShareWebPage("onPage", "t", "not a url", "http://portal.example/wego/shop.html", "c");
		assertTrue(toWeixin.isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("javascript:onPage('0')", pageCallback("javascript:onPage"));
	}

	@Test
	public void payOrdersFromTheBackendAndTheAnswerReachesThePage() throws Exception {
		start("1001");
		js.nativeWeixinAppPay("onPay", "abc", "WX1000", "两张票");
		js.nativeWeixinAppPay("onPay", "12.5", "WX1001", "两张票");
		deliver(weixinAnswer("WXPayEntryActivity"));
		assertEquals("javascript:onPay('-1')", pageCallback("javascript:onPay"));
		Map<String, String> order = StubBackend.start().lastParams("weixinAppPayOrder.html");
		assertEquals("12.5|WX1001|两张票", order.get("money") + "|" + order.get("orderNumber") + "|" + order.get("orderInfo"));
		assertEquals(1, toWeixin.size());
		PayReq req = (PayReq) toWeixin.get(0);
		// appId, partnerId and the fixed package value are checked together as one concatenated
		// string.
		assertEquals(StubBackend.WX_APP_ID + StubBackend.WX_PARTNER_ID + "Sign=WXPay", req.appId + req.partnerId + req.packageValue);
		assertTrue(req.prepayId.startsWith("wx") && req.sign.length() == 32 && req.nonceStr.length() > 0);
		assertEquals("WX1001", req.extData);

		WXAPIFactory.payAnswersPaid = true;
		js.nativeWeixinAppPay("onPaid", "8", "WX1002", "一张票");
		deliver(weixinAnswer("WXPayEntryActivity"));
		assertEquals("javascript:onPaid('1')", pageCallback("javascript:onPaid"));
	}

	/** All twelve entry activities hand answers on and close, whether opened by the answer or reused. */
	@Test
	public void everyEntryActivityHandsAnswersOnAndCloses() throws Exception {
		start("1001");
		js.nativeWeixinLogin("onLogin");
		// One login answer and one pay answer are taken as templates for every entry class below.
		Intent login = weixinAnswer("WXEntryActivity");
		js.nativeWeixinAppPay("onPay", "1", "N1", "x");
		Intent pay = weixinAnswer("WXPayEntryActivity");
		for (String app : new String[] { "p2pm", "mallm", "sy", "xyh", "ykyg", "yyb" }) {
			for (String entry : new String[] { "WXEntryActivity", "WXPayEntryActivity" }) {
				String cls = "com.solratia." + app + ".wxapi." + entry;
				// Copying the template keeps WeChat's extras and only swaps the target, covering 6
				// apps × 2 entries = 12 classes.
				Intent answer = new Intent(entry.contains("Pay") ? pay : login).setComponent(new ComponentName(main, cls));
				String expected = entry.contains("Pay") ? "javascript:onPay('-1')" : "javascript:onLogin(";
				// Resetting to about:blank means the following check sees only this delivery's
				// callback.
				main.webView.loadUrl("about:blank");
				deliver(answer);
				assertTrue(cls, shadowOf(main.webView).getLastLoadedUrl().startsWith(expected));
				// already open (single top): the answer comes as a new intent
				main.webView.loadUrl("about:blank");
				// Opened with an empty intent, the entry activity has nothing to hand on and must
				// stay open until newIntent brings the answer.
				ActivityController<? extends Activity> open = Robolectric.buildActivity(entryClass(cls), new Intent()).setup();
				assertFalse(cls, open.get().isFinishing());
				open.newIntent(answer);
				assertTrue(cls, open.get().isFinishing());
				assertTrue(cls, shadowOf(main.webView).getLastLoadedUrl().startsWith(expected));
			}
		}
	}
}
