// Starts the program here: the stub backend on loopback and the app under Robolectric (its host), from the launcher.
package com.solratia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		StubBackend.start();
		System.out.println("[app] backend on 127.0.0.1, HTTP port " + System.getProperty("http.proxyPort"));
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("[app] screen: " + screen.getClass().getSimpleName());
		Intent next = null;
		// The splash shows itself, then each stored start-up ad for up to 3 s, then opens the next screen.
		for (int i = 0; i < 300 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = shadowOf(screen).getNextStartedActivity();
		}
		screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("[app] screen: " + screen.getClass().getSimpleName());
		MainActivity main = (MainActivity) screen;
		String url = null;
		for (int i = 0; i < 200 && url == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			url = shadowOf(main.webView).getLastLoadedUrl();
		}
		System.out.println("[app] portal WebView loads: " + url);
	}
}
