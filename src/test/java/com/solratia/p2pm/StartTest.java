/*
 * Robolectric tests of the app's start-up. They cover the splash handing over to MainActivity, the
 * splash cycling through stored ad pictures, the back key on the splash, and MainActivity syncing
 * the ad folder with the backend's ad list. Each test drives the main looper by hand through
 * TestSupport, while the app's background threads talk to StubBackend. tearDown then stops
 * MessageService and resets the backend, so no test sees another's state.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.activity.SplashActivity;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.stub.StubBackend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.stopService();
		StubBackend.start().reset();
	}

	@Test
	public void splashOpensMainWhichLoadsThePortal() {
		MainActivity main = TestSupport.startApp(null);
		// waitFor idles the main looper every 20 ms until the web view's last loaded URL is the
		// portal URL, and fails after 15 s.
		TestSupport.waitFor("portal load", () -> Const.APP_PORTAL_URL.equals(shadowOf(main.webView).getLastLoadedUrl()));
	}

	@Test
	public void splashShowsEachStoredAdInTurnATapSkippingIt() throws Exception {
		StubBackend.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView view = splash.findViewById(J.id("splashImageView"));
		// The bundled drawable is captured before any ad file exists, so the loop below can tell
		// an ad from it by identity.
		Drawable bundled = view.getDrawable();
		File dir = adDir(splash);
		// The two ads differ only in width (30 and 40), so a picture's width tells which ad is
		// showing.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "21.jpg"));
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "22.jpg"));
		// Right after setup the bundled resource is still showing, even though the ad files now
		// exist.
		assertEquals(J.drawableId("splash_ykyg"), shadowOf(view.getDrawable()).getCreatedFromResId());
		TestSupport.idleFor(1000);
		// each ad stays 3 s unless tapped: tap whatever shows until MainActivity opens
		Set<Integer> shown = new TreeSet<Integer>();
		// A one-element array lets the lambda store the wall-clock time of the first ad seen; it
		// is set once and kept after that.
		long[] firstAd = {0};
		TestSupport.waitFor("main", () -> {
			Drawable d = view.getDrawable();
			if (d != bundled && d instanceof BitmapDrawable) {
				shown.add(((BitmapDrawable) d).getBitmap().getWidth());
				firstAd[0] = firstAd[0] == 0 ? System.currentTimeMillis() : firstAd[0];
				view.performClick();
			}
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		// Staying under 3 s proves the taps moved on, since untapped ads would each stay 3 s.
		assertTrue(System.currentTimeMillis() - firstAd[0] < 3000);
		// The TreeSet sorts the widths, so "[30, 40]" means both ads were shown, in whatever
		// order.
		assertEquals("[30, 40]", shown.toString());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		view.draw(new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))); // no recycled ad drawn
	}

	@Test
	public void backOnTheSplashOpensNoMainScreen() {
		StubBackend.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		// 1500 ms of looper time is the same span startApp waits for the splash to open
		// MainActivity, so here nothing was merely not yet due.
		TestSupport.idleFor(1500);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void mainReplacesExpiredAdsAndSkipsNamesOutsideTheAdFolder() throws Exception {
		// Insertion order is kept; ids 14 and 15 carry names that point outside the ad folder.
		Map<Long, String> ads = new LinkedHashMap<Long, String>();
		ads.put(11L, "11.jpg");
		ads.put(14L, "../14.jpg");
		ads.put(15L, "../ykyg2/15.jpg");
		ads.put(13L, "13.jpg");
		StubBackend.start().setAds(ads);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		File dir = adDir(splash);
		// 11.jpg is on the backend's list and already stored, so its content must survive. 12.jpg
		// is not on the list, so it must be deleted.
		Files.write(new File(dir, "11.jpg").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "12.jpg").toPath(), "expired".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildActivity(MainActivity.class, new Intent(splash, MainActivity.class)).setup();
		File added = new File(dir, "13.jpg");
		TestSupport.waitFor("new ad", added::exists);
		// 13.jpg is the only listed ad that is missing and has a plain name, so it is the one
		// downloaded; ImageIO reads it as a picture 480 pixels high.
		assertEquals(480, ImageIO.read(added).getHeight());
		assertEquals("kept", new String(Files.readAllBytes(new File(dir, "11.jpg").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(dir, "12.jpg").exists());
		// The folder above the ad folder holds only ykyg, so neither ../14.jpg nor ../ykyg2/15.jpg
		// was written.
		assertEquals("[ykyg]", java.util.Arrays.toString(dir.getParentFile().list()));
	}

	private static File adDir(SplashActivity splash) {
		return new File(CommUtils.getSDBasePath(splash) + "/startup/ykyg");
	}
}
