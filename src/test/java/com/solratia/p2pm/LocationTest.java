/*
 * Tests location handling with a simulated GPS fix and a shadowed Geocoder. fix() sets the city
 * the shadow will report, simulates the fix through the shadow LocationManager and idles the main
 * looper. clean() starts and resets the StubBackend and clears the static fix and city.
 * GeoCoderTest and MotorcadeTest reuse these helpers and js(). The tests read what reached the
 * backend's user record, LocationService's static fields and the page's javascript: URLs.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.view.NativeWebView;
import com.solratia.stub.StubBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Device fixes reach LocationService, the server and the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest {

	/** The device's geocoder: the city of every fix (none when null), and one known address. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, so it is shared by every test in the process and clean() must reset it. Null
		 * makes each reverse lookup return an empty list.
		 */
		static String city;
		static final double[] TIANANMEN = {39.9087, 116.3975};

		@Implementation
		protected static boolean isPresent() {
			// Reporting the geocoder as present lets code that checks Geocoder.isPresent use it
			// under Robolectric.
			return true;
		}

		@Implementation
		protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) {
			// For city "北京" the one address carries the fix's own coordinates, locality "北京" and
			// line "北京长安街1号". That line is the addr the server is expected to hold. max is not
			// used.
			l.onGeocode(city == null ? new ArrayList<Address>() : address(lat, lng, city, city + "长安街1号"));
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
			// Only names containing the matched substring resolve, always to the TIANANMEN
			// coordinates with locality "北京". Any other name, including an empty one, gives an
			// empty list.
			l.onGeocode(name.contains("天安门") ? address(TIANANMEN[0], TIANANMEN[1], "北京", name) : new ArrayList<Address>());
		}

		static List<Address> address(double lat, double lng, String locality, String line) {
			Address a = new Address(Locale.CHINA);
			a.setLatitude(lat);
			a.setLongitude(lng);
			a.setLocality(locality);
			a.setAddressLine(0, line);
			List<Address> list = new ArrayList<Address>();
			list.add(a);
			return list;
		}
	}

	/**
	 * Static, so clean(), the tests here and the other test classes all use the instance that
	 * clean() started.
	 */
	static StubBackend backend;

	/** Before each test of this area: seed backend, no fix kept, the geocoder knows no city. */
	static void clean() throws Exception {
		backend = StubBackend.start();
		backend.reset();
		LocationService.location = null;
		DeviceGeocoder.city = null;
	}

	/** The device's GPS reports lat,lng; the geocoder names city there. */
	static void fix(double lat, double lng, String city) {
		DeviceGeocoder.city = city;
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling the main looper runs whatever the simulated fix queued there before fix()
		// returns, so callers can check state right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static NativeWebView.AndroidJavaScriptInterface js(MainActivity main) {
		return (NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android");
	}

	@Before
	public void setUp() throws Exception {
		clean();
	}

	@After
	public void tearDown() {
		TestSupport.stopService();
		LocationService.location = null;
	}

	@Test
	public void fixWithCityIsKeptUploadedAndAnswered() {
		MainActivity main = TestSupport.startApp("1001");
		fix(39.915, 116.404, "北京");
		// The city is awaited first because the upload is not done inline. The other fields are
		// then read directly from the same user record.
		TestSupport.waitFor("position on the server", () -> "北京".equals(backend.user(1001).city));
		assertEquals("39.915", backend.user(1001).latitude);
		assertEquals("116.404", backend.user(1001).longitude);
		assertEquals("北京长安街1号", backend.user(1001).addr);

		js(main).nativeGpsLocation("onCity");
		// The callback name is wrapped into a javascript: URL with the city as a quoted argument.
		// nativeGetLocation answers with "lat,lng" in the same form.
		assertEquals("javascript:onCity('北京')", shadowOf(main.webView).getLastLoadedUrl());
		js(main).nativeGetLocation("onLatLng");
		assertEquals("javascript:onLatLng('39.915,116.404')", shadowOf(main.webView).getLastLoadedUrl());
	}

	@Test
	public void fixWithoutCityIsDroppedAndThePageGetsNoAnswer() throws Exception {
		MainActivity main = TestSupport.startApp("1001");
		TestSupport.waitFor("portal", () -> shadowOf(main.webView).getLastLoadedUrl() != null);
		// This is the page loaded at start; the final check shows that neither native call loaded
		// anything after it.
		String page = shadowOf(main.webView).getLastLoadedUrl();
		fix(30.0, 120.0, null);
		// A fix whose reverse lookup names no city is not kept, so the position string is null as
		// well.
		assertNull(LocationService.location);
		assertNull(LocationService.getPositionString());
		js(main).nativeGpsLocation("onCity");
		js(main).nativeGetLocation("onLatLng");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, shadowOf(main.webView).getLastLoadedUrl());
	}
}
