/*
 * Hosts WebViewFragment in a plain framework Activity and ExternalFragment in a support
 * FragmentActivity, adding each to android.R.id.content. The WebView tests follow the loading
 * dialog from getPd() through the portal load, progress 100, a 3 second timeout and a followed
 * link. They also check that the normal-screen button undoes the full-screen flag and the hidden
 * action bar set on the host. The ExternalFragment test reads the first child of the fragment's
 * first child group.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.solratia.p2pm.ali.ExternalFragment;
import com.solratia.p2pm.fragment.WebViewFragment;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two fragments no screen of the code hosts yet, each in the kind of activity it is written for. */
@RunWith(RobolectricTestRunner.class)
public class FragmentTest {

	@Test
	public void webViewFragmentLoadsPortalHidesLoadingAndLeavesFullScreen() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The host starts in full screen with its action bar hidden, so that the later click on
		// the normal-screen button has something to undo.
		host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		host.getActionBar().hide();
		WebViewFragment fragment = addWebViewFragment(host);
		WebView wv = fragment.getWv();
		TestSupport.waitFor("portal load", () -> Const.APP_PORTAL_URL.equals(shadowOf(wv).getLastLoadedUrl()));
		// Right after the portal load the dialog is both showing and has a visible decor view.
		// Later checks look only at the decor view's visibility.
		assertEquals(View.VISIBLE, fragment.getPd().getWindow().getDecorView().getVisibility());
		assertTrue(fragment.getPd().isShowing());

		// Calling onProgressChanged on the WebView's own chrome client imitates a finished page
		// without any real loading.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100); // the page is done
		TestSupport.idleFor(10);
		assertEquals(View.GONE, fragment.getPd().getWindow().getDecorView().getVisibility());

		View button = fragment.getImg_normal_screen();
		button.performClick();
		// Masking with FLAG_FULLSCREEN isolates that one bit of the window flags, so 0 means the
		// click cleared it.
		assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(host.getActionBar().isShowing());
		// Once full screen is left, the button hides itself.
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void loadingHidesAfterThreeSecondsAlsoForAFollowedLink() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		WebViewFragment fragment = addWebViewFragment(host);
		WebView wv = fragment.getWv();
		TestSupport.waitFor("portal load", () -> Const.APP_PORTAL_URL.equals(shadowOf(wv).getLastLoadedUrl()));
		// Waiting 2900 ms and then another 100 ms brackets the 3000 ms timeout: the dialog must
		// still be visible just before the timeout and gone at it.
		TestSupport.idleFor(2900);
		assertEquals(View.VISIBLE, fragment.getPd().getWindow().getDecorView().getVisibility());
		TestSupport.idleFor(100);
		assertEquals(View.GONE, fragment.getPd().getWindow().getDecorView().getVisibility());

		String link = Const.getPortalUrl() + "news.html";
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link)); // the fragment loads it, not the WebView too
		TestSupport.waitFor("link load", () -> link.equals(shadowOf(wv).getLastLoadedUrl()));
		// A followed link shows the loading dialog again, and the same 3000 ms timeout hides it
		// even though no progress of 100 is reported.
		assertEquals(View.VISIBLE, fragment.getPd().getWindow().getDecorView().getVisibility());
		TestSupport.idleFor(3000);
		assertEquals(View.GONE, fragment.getPd().getWindow().getDecorView().getVisibility());
	}

	@Test
	public void externalFragmentShowsPayExternal() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		J.init(host); // as the app's start does
		ExternalFragment fragment = new ExternalFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		TestSupport.idleFor(10);
		ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
		// The fragment's root view being the first child of the content frame shows that the
		// commit has run by this point.
		assertSame(fragment.getView(), content.getChildAt(0));
		ViewGroup layout = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
		TextView notice = (TextView) layout.getChildAt(0);
		// The label is the first child of that layout, and isShown also requires every ancestor to
		// be visible.
		assertEquals("外部支付", notice.getText().toString());
		assertTrue(notice.isShown());
	}

	private static WebViewFragment addWebViewFragment(Activity host) {
		J.init(host); // as the app's start does
		WebViewFragment fragment = new WebViewFragment();
		// commitNow runs the transaction at once, so the fragment's view, WebView and dialog exist
		// when this helper returns. ExternalFragment instead uses commit plus a pause.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}
}
