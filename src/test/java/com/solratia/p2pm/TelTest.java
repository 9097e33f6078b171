/*
 * Calls the page's JavaScript bridge object named "Android" directly, then checks the dial intent,
 * the clipboard and the toast.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.view.NativeWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The page's nativeTel and nativeCopyTextToClipboard. */
@RunWith(RobolectricTestRunner.class)
public class TelTest {

	private MainActivity main;

	@After
	public void tearDown() {
		// Releasing the web view stops later answers from reaching this page after the test ends.
		main.webView.release();
		TestSupport.stopService();
	}

	@Test
	public void telDialsAndCopyPutsTrimmedTextOnTheClipboard() {
		main = TestSupport.startApp(null);
		NativeWebView.AndroidJavaScriptInterface js =
				(NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android");
		js.nativeTel("4008-123-456");
		Intent call = shadowOf(main).getNextStartedActivity();
		// The page asks for ACTION_DIAL, which only opens the dialer with the number filled in.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008-123-456", call.getDataString());

		// Leading spaces and the trailing newline must be trimmed, while the inner space is kept.
		// The short idle lets the main looper run before the clipboard and toast are read.
		js.nativeCopyTextToClipboard("  订单号 A-1001\n ");
		TestSupport.idleFor(10);
		assertEquals("订单号 A-1001", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("文本复制成功", ShadowToast.getTextOfLatestToast());
	}
}
