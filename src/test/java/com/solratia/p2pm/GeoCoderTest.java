/*
 * Checks GeoCoderActivity as opened from the page's nativeMapByAddr and from tapping a location
 * message in ChatActivity, with Geocoder shadowed by LocationTest.DeviceGeocoder. next() takes the
 * activity the previous one started, builds it from that intent and records its controller in
 * opened. tearDown can then destroy each opened screen before stopping the service and clearing
 * the kept fix. marks() gathers marker positions and the map center into one list, so a single
 * equality covers both.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.solratia.p2pm.activity.ChatActivity;
import com.solratia.p2pm.activity.GeoCoderActivity;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.util.J;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A place shown on the map, from an address or from a chat location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class GeoCoderTest {

	@Before
	public void setUp() throws Exception {
		LocationTest.clean();
	}

	/**
	 * Holds the controllers of the activities next() built, in order. tearDown destroys each, so
	 * screens and their map views do not outlive the test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.destroy();
		}
		TestSupport.stopService();
		// The kept fix is a static field of LocationService, so it must be cleared or it would
		// carry into the next test in the same process.
		LocationService.location = null;
	}

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Marker positions as "lat,lng", and the map's center last. */
	private static List<String> marks(GeoCoderActivity g) {
		BaiduMap map = ((MapView) g.findViewById(J.id("bmapView"))).getMap();
		List<String> list = new ArrayList<String>();
		for (Overlay o : map.getOverlays()) {
			// Every overlay is cast to Marker. Because the center line is appended last, a list of
			// size 1 means no marker was placed.
			list.add(((Marker) o).getPosition().latitude + "," + ((Marker) o).getPosition().longitude);
		}
		// The "center " prefix keeps the center entry apart from a marker at the same coordinates,
		// as the expected lists show.
		list.add("center " + map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude);
		return list;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(J.id("tv_title"))).getText().toString();
	}

	@Test
	public void mapByAddrGeocodesTheAddressAndMarksIt() {
		MainActivity main = TestSupport.startApp(null);
		LocationTest.js(main).nativeMapByAddr("北京", "天安门广场");
		GeoCoderActivity g = next(main, GeoCoderActivity.class);
		assertEquals("天安门广场", title(g));
		// Size 2 is one marker plus the center line. The coordinates are DeviceGeocoder.TIANANMEN
		// because the address contains the substring that the shadow matches.
		TestSupport.waitFor("marker", () -> marks(g).size() == 2);
		assertEquals(List.of("39.9087,116.3975", "center 39.9087,116.3975"), marks(g));
	}

	@Test
	public void placeNotFoundOrNotGivenIsToldAndNotMarked() {
		MainActivity main = TestSupport.startApp(null);
		// This address lacks the substring getFromLocationName matches, so the geocoder answers
		// with an empty list. The screen only shows a toast and keeps just the center entry.
		LocationTest.js(main).nativeMapByAddr("北京", "无名路");
		GeoCoderActivity g = next(main, GeoCoderActivity.class);
		TestSupport.waitFor("told", () -> "未能找到该地址".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, marks(g).size());
		// Empty city and address give a different toast, and that second screen also has no
		// marker.
		LocationTest.js(main).nativeMapByAddr("", "");
		GeoCoderActivity none = next(main, GeoCoderActivity.class);
		TestSupport.waitFor("told", () -> "没有位置信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, marks(none).size());
	}

	@Test
	public void tappedChatLocationOpensItsCoordinates() {
		MainActivity main = TestSupport.startApp("1001");
		// With this city the shadow's reverse lookup returns the city followed by its fixed street
		// suffix, which is the title expected later on the map screen.
		LocationTest.fix(39.915, 116.404, "北京");
		TestSupport.waitFor("fix", () -> LocationService.location != null);
		LocationTest.js(main).nativeChat("1", "1002");
		ChatActivity chat = next(main, ChatActivity.class);
		TestSupport.waitFor("chat ready", () -> chat.ready);
		chat.sendMyLocation("");
		ListView list = (ListView) chat.findViewById(J.id("message_chat_listview"));
		TestSupport.waitFor("location sent", () -> {
			ListAdapter a = list.getAdapter();
			Object last = a.getCount() == 0 ? null : a.getItem(a.getCount() - 1);
			// The adapter's last item must be a Message of type 5 before its row is built. An
			// empty adapter yields null, so the check keeps failing until the message is added.
			return last instanceof Message && ((Message) last).getType() == 5;
		});
		// getView with no recycled view builds a fresh row for the last message. Clicking its
		// chatto_img is what starts GeoCoderActivity with the message's coordinates.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(J.id("chatto_img")).performClick();
		GeoCoderActivity g = next(chat, GeoCoderActivity.class);
		assertEquals("北京长安街1号", title(g));
		assertEquals(List.of("39.915,116.404", "center 39.915,116.404"), marks(g));
	}
}
