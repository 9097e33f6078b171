/*
 * Drives the page's date and time selection from start to finish. open() calls
 * nativeSelectDateTime with callback "onPick" and a type on the WebView's "Android" interface,
 * checks that MainActivity started DateTimeActivity, and builds that activity from the same
 * intent. pick() sets both pickers, then each test presses ok, cancel or back and reads the last
 * URL loaded into the main WebView.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solratia.p2pm.activity.DateTimeActivity;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.view.NativeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's nativeSelectDateTime: DateTimeActivity hands the choice to the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

	/**
	 * Set in setUp for each test; its webView is where a picked value arrives as a javascript:
	 * URL.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		main = TestSupport.startApp(null);
		// Waiting for the portal first makes the portal URL the baseline, so any later javascript:
		// URL comes from the picker. cancelOrBackHandsNothing also relies on it still being the
		// last URL.
		TestSupport.waitFor("portal load", () -> Const.APP_PORTAL_URL.equals(shadowOf(main.webView).getLastLoadedUrl()));
	}

	@After
	public void tearDown() {
		main.webView.release();
		TestSupport.stopService();
	}

	@Test
	public void pickedDateAndTimeGoToThePage() {
		DateTimeActivity picker = open("datetime");
		// DatePicker months count from zero, so month 1 is February, and 2024 is a leap year, so
		// the 29th is valid. Hour 7 and minute 5 come out zero-padded with seconds as "07:05:00".
		pick(picker, 2024, 1, 29, 7, 5);
		picker.findViewById(J.id("btn_ok")).performClick();
		assertEquals("javascript:onPick('2024-02-29 07:05:00')", shadowOf(main.webView).getLastLoadedUrl());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void dateOrTimeAloneShowsOnePickerAndItsFormat() {
		DateTimeActivity picker = open("date");
		assertEquals(View.GONE, picker.findViewById(J.id("timePicker")).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(J.id("datePicker")).getVisibility());
		// Both pickers get values, though only the date picker shows. Month 11 is December, so the
		// page gets "2023-12-31" with no time part.
		pick(picker, 2023, 11, 31, 23, 59);
		picker.findViewById(J.id("btn_ok")).performClick();
		assertEquals("javascript:onPick('2023-12-31')", shadowOf(main.webView).getLastLoadedUrl());

		picker = open("time");
		assertEquals(View.GONE, picker.findViewById(J.id("datePicker")).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(J.id("timePicker")).getVisibility());
		// For type "time" the same values give only "23:59:00", with no date part.
		pick(picker, 2023, 11, 31, 23, 59);
		picker.findViewById(J.id("btn_ok")).performClick();
		assertEquals("javascript:onPick('23:59:00')", shadowOf(main.webView).getLastLoadedUrl());
	}

	@Test
	public void cancelOrBackHandsNothing() {
		DateTimeActivity picker = open("datetime");
		picker.findViewById(J.id("btn_cancel")).performClick();
		assertTrue(picker.isFinishing());

		picker = open("date");
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
		// The idleFor pause gives anything the finishing picker queued a chance to run before
		// checking that the WebView still shows the portal.
		TestSupport.idleFor(10);
		assertEquals(Const.APP_PORTAL_URL, shadowOf(main.webView).getLastLoadedUrl());
	}

	private DateTimeActivity open(String type) {
		((NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android"))
				.nativeSelectDateTime("onPick", type);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DateTimeActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist before
		// findViewById.
		return Robolectric.buildActivity(DateTimeActivity.class, intent).setup().get();
	}

	private static void pick(DateTimeActivity picker, int year, int month, int day, int hour, int minute) {
		((DatePicker) picker.findViewById(J.id("datePicker"))).updateDate(year, month, day);
		TimePicker time = (TimePicker) picker.findViewById(J.id("timePicker"));
		time.setHour(hour);
		time.setMinute(minute);
	}
}
