/*
 * Opens MotorcadeActivity as MainActivity starts it from the page's nativeMotorcade("2001") for
 * signed-in user 1001 with a fix. It checks the member summary, grids and map against the
 * StubBackend's seed users, the push-to-talk socket traffic, and the cleanup on leaving.
 * joinAsPeer() connects a second talk client as 1002 to Const.TALK_PORT, so a test can read what
 * the app sends and send its own packets. pcm() and tone() make the microphone input fed through
 * ShadowAudioRecord, and the speaker listener collects what AudioTrack writes.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.activity.MotorcadeActivity;
import com.solratia.p2pm.jdo.User;
import com.solratia.p2pm.misc.RefInteger;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.LibcMisc;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.stub.StubBackend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** The motorcade screen, push-to-talk, leaving the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class MotorcadeTest {

	private StubBackend backend;
	private ActivityController<MotorcadeActivity> screen;
	private Socket peer;
	/**
	 * volatile, so the waiting check sees each increment updateMotorcade makes, whichever thread
	 * runs it.
	 */
	private volatile int updates;
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Appends every buffer the shadow AudioTrack writes to played. Both the listener and the
	 * readers lock played, so a read gets a whole snapshot.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
	};

	@Before
	public void setUp() throws Exception {
		LocationTest.clean();
		backend = LocationTest.backend;
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDown() throws Exception {
		// Skipped when a test has already destroyed the screen itself.
		if (screen != null && !screen.get().isDestroyed()) {
			screen.destroy();
		}
		if (peer != null) {
			peer.close();
		}
		// The leaving test registers this instance as an observer, so it is removed to stop later
		// posts from reaching a finished test.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
		TestSupport.stopService();
		LocationService.location = null;
	}

	/** 1001 signed in with a fix at 1001's seed place, then the page's nativeMotorcade("2001"). */
	private Intent motorcade() {
		MainActivity main = TestSupport.startApp("1001");
		LocationTest.fix(39.915, 116.404, "北京");
		// The fix is awaited before the page call, so the screen opens with 1001's position
		// already kept.
		TestSupport.waitFor("fix", () -> LocationService.location != null);
		LocationTest.js(main).nativeMotorcade("2001");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MotorcadeActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private MotorcadeActivity open() {
		screen = Robolectric.buildActivity(MotorcadeActivity.class, motorcade()).setup();
		return screen.get();
	}

	private static String text(MotorcadeActivity m, String id) {
		return ((TextView) m.findViewById(J.id(id))).getText().toString();
	}

	private static List<String> names(MotorcadeActivity m, String grid) {
		GridView g = (GridView) m.findViewById(J.id(grid));
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			User u = (User) g.getAdapter().getItem(i);
			// Users with id 0 show as "", which is why the expected lists have empty slots before
			// the named members.
			list.add(u.getId() == 0 ? "" : u.getName());
		}
		return list;
	}

	private static BaiduMap map(MotorcadeActivity m) {
		return ((MapView) m.findViewById(J.id("bmapView"))).getMap();
	}

	private void waitInfo(MotorcadeActivity m, String info) {
		TestSupport.waitFor(info, () -> info.equals(text(m, "onlineInfo")));
	}

	@Test
	public void screenShowsTheGroupOnTheMapAndSplitsNearFromLost() {
		MotorcadeActivity m = open();
		waitInfo(m, "共3台车, 1公里范围内, 2台车，1台车掉队");
		assertEquals("活动车队 - 周末车队", text(m, "tv_title"));
		assertEquals("1公里范围内, 2台车", text(m, "inInfo"));
		assertEquals("已掉队, 1台车", text(m, "lostInfo"));
		assertEquals(List.of("", "", "张三", "李四"), names(m, "inGridView"));
		assertEquals(List.of("", "", "", "王五"), names(m, "lostGridView"));
		// There is one marker per member with coordinates: 3 here, and 2 once 1003 loses its place
		// in the update test.
		assertEquals(3, map(m).getOverlays().size());
		// The map centers on 1001's own fix.
		assertEquals("39.915,116.404", map(m).getMapStatus().target.latitude + "," + map(m).getMapStatus().target.longitude);
	}

	@Test
	public void tappingMyOwnMarkerKeepsTheScreen() {
		MotorcadeActivity m = open();
		waitInfo(m, "共3台车, 1公里范围内, 2台车，1台车掉队");
		MapView v = (MapView) m.findViewById(J.id("bmapView"));
		// my marker sits at the map's center, where each update moves it
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f - 2, 0));
		assertEquals(3, map(m).getOverlays().size());
	}

	@Test
	public void laterUpdateRedrawsMarkersAndCountsMembersWithoutPlaceAsLost() {
		MotorcadeActivity m = open();
		waitInfo(m, "共3台车, 1公里范围内, 2台车，1台车掉队");
		// Moving 1002 to latitude 39.930 puts it 0.015 degrees north of the fix at 39.915, about
		// 1.7 km, so it counts as lost.
		backend.user(1002).latitude = "39.930";
		backend.user(1003).latitude = null;
		// 1003 without coordinates is still counted as lost but gets no marker, so overlays drop
		// from 3 to 2.
		backend.user(1003).longitude = null;
		MessageService.sendCommand("{\"type\":\"motorcade\",\"motorcade\":\"2001\"}"); // as the 10 s timer does
		waitInfo(m, "共3台车, 1公里范围内, 1台车，2台车掉队");
		assertEquals(List.of("", "", "", "张三"), names(m, "inGridView"));
		assertEquals(List.of("", "", "李四", "王五"), names(m, "lostGridView"));
		assertEquals(2, map(m).getOverlays().size());
	}

	/** The peer's talk connection (user 1002 of 2001) as the relay sees it. */
	private DataInputStream joinAsPeer() throws Exception {
		// 1001's own connection is awaited before the peer joins, so both are members of 2001 when
		// packets start.
		TestSupport.waitFor("my talk connection", () -> backend.talkMembers(2001).contains(1001L));
		peer = new Socket("127.0.0.1", Const.TALK_PORT);
		// The join is a bare JSON object naming the peer's id and motorcade, with no delimiter
		// after it.
		peer.getOutputStream().write("{\"id\":\"1002\",\"motorcade\":\"2001\"}".getBytes(StandardCharsets.UTF_8));
		TestSupport.waitFor("peer joined", () -> backend.talkMembers(2001).contains(1002L));
		// With a 10 s read timeout, a missing packet fails the test instead of hanging it.
		peer.setSoTimeout(10000);
		return new DataInputStream(peer.getInputStream());
	}

	/** A 400 Hz tone, sample n. */
	private static short tone(int n) {
		// At 8000 samples a second a 400 Hz wave repeats every 20 samples, with peaks of ±3000.
		return (short) (3000 * Math.sin(2 * Math.PI * 400 * n / 8000.0));
	}

	/** 640 bytes (16 bit, little-endian) of the tone from sample n. */
	private static byte[] pcm(int n) {
		// 640 bytes hold 320 samples, 40 ms of audio. Because n counts samples, a call starting
		// where the last one ended continues the wave.
		ByteBuffer b = ByteBuffer.allocate(640).order(ByteOrder.LITTLE_ENDIAN);
		while (b.hasRemaining()) {
			b.putShort(tone(n++));
		}
		return b.array();
	}

	private static void touch(MotorcadeActivity m, int action) {
		m.findViewById(J.id("talk")).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** Decodes a talk packet's ADPCM part with the state in its header. */
	private static short[] decode(byte[] packet) {
		byte[] pcm = new byte[640];
		// The ADPCM data starts at offset 31, and its 160 bytes decode to 640 bytes of PCM. The
		// two state values are read at header offsets 20 and 22.
		LibcMisc.adpcm_decode(packet, 31, 160, pcm, new RefInteger(LibcMisc.get_short(packet, 20, 2)),
				new RefInteger(LibcMisc.get_int(packet, 22, 1)));
		short[] s = new short[320];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	@Test
	public void holdingTalkSendsEncodedVoiceToThePeer() throws Exception {
		MotorcadeActivity m = open();
		DataInputStream in = joinAsPeer();
		int[] next = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// Each read hands over the next slice of the tone and moves next on by len / 2
				// samples; 640 bytes sleep 40 ms.
				System.arraycopy(pcm(next[0]), 0, b, off, len);
				next[0] += len / 2;
				try {
					Thread.sleep(len / 16); // the microphone's pace: 16 bytes a millisecond
				} catch (InterruptedException e) {
					return 0;
				}
				return len;
			}
		});
		touch(m, MotionEvent.ACTION_DOWN);
		byte[] packet = new byte[191];
		// Three full 191-byte packets (31 header plus 160 data) are read, and the last one is
		// checked.
		for (int i = 0; i < 3; i++) {
			in.readFully(packet);
		}
		touch(m, MotionEvent.ACTION_UP);
		assertEquals("AAAA", new String(packet, 0, 4, StandardCharsets.US_ASCII));
		assertEquals(1001, LibcMisc.get_int(packet, 4, 4));
		assertEquals(160, LibcMisc.get_int(packet, 23, 4));
		// Sequence numbers start at 1 and each packet carries 320 samples, so packet 3 starts at
		// sample 640.
		int first = (LibcMisc.get_int(packet, 8, 4) - 1) * 320;
		short[] voice = decode(packet);
		for (int i = 0; i < 320; i++) {
			// ADPCM loses detail, so each decoded sample may differ from the tone by up to 300.
			assertEquals("sample " + i, tone(first + i), voice[i], 300);
		}
		// After release only packets already in flight may still arrive.
		assertSilent(in);
		// a quick tap: released before the recorder's job runs
		touch(m, MotionEvent.ACTION_DOWN);
		touch(m, MotionEvent.ACTION_UP);
		assertSilent(in);
		// the touch taken away while held
		touch(m, MotionEvent.ACTION_DOWN);
		in.readFully(packet);
		// ACTION_CANCEL must stop sending just as ACTION_UP does.
		touch(m, MotionEvent.ACTION_CANCEL);
		assertSilent(in);
	}

	/** Nothing more than the packets in flight reach the peer. */
	private void assertSilent(DataInputStream in) throws Exception {
		// Up to 50 packets already in flight are allowed, and the 1 s timeout stays set
		// afterwards. A timeout means silence; 50 more packets mean sending never stopped.
		peer.setSoTimeout(1000);
		try {
			for (int i = 0; i < 50; i++) {
				in.readFully(new byte[191]);
			}
			fail("still sending after release");
		} catch (SocketTimeoutException e) {
			// released: silent
		}
	}

	@Test
	public void voiceFromThePeerIsParsedDecodedAndPlayed() throws Exception {
		// the device's audio is up: the first AudioTrack under Robolectric takes over the 1 s the player allows a frame
		new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024,
				AudioTrack.MODE_STREAM).release();
		open();
		joinAsPeer();
		// The app's own clock fills both time fields, so the packet looks current to the player.
		int tick = (int) LibcMisc.get_cur_time_tenmillis();
		ByteBuffer p = ByteBuffer.allocate(3 + 191).order(ByteOrder.LITTLE_ENDIAN);
		// The 3 stray bytes make the parser look for the "AAAA" marker, and they shift every
		// offset in this buffer by 3.
		p.put("AA!".getBytes(StandardCharsets.US_ASCII)); // bad bytes before the packet
		p.put("AAAA".getBytes(StandardCharsets.US_ASCII)).putInt(1002).putInt(1).putInt(tick).putInt(tick);
		// Header fields add up to 31 bytes: 4-byte marker, four ints to offset 20, a zero short at
		// 20, a zero byte at 22, length 160 at 23, then two shorts to 31. The zero state matches
		// the encoder's starting state.
		p.putShort((short) 0).put((byte) 0).putInt(160).putShort((short) 0).putShort((short) 0);
		LibcMisc.adpcm_encode(pcm(0), 640, p.array(), 3 + 31, new RefInteger(0), new RefInteger(0));
		peer.getOutputStream().write(p.array());
		TestSupport.waitFor("played", () -> {
			synchronized (played) {
				return played.size() >= 640;
			}
		});
		byte[] expected = new byte[640];
		// The expected PCM is decoded from the same bytes with the same zero state, so the first
		// 640 bytes played must match exactly.
		LibcMisc.adpcm_decode(p.array(), 3 + 31, 160, expected, new RefInteger(0), new RefInteger(0));
		byte[] got;
		synchronized (played) {
			got = played.toByteArray();
		}
		assertEquals(ByteBuffer.wrap(expected), ByteBuffer.wrap(got, 0, 640));
	}

	@Test
	public void leavingSendsMyPositionClosesTalkAndStopsUpdates() throws Exception {
		MotorcadeActivity m = open();
		waitInfo(m, "共3台车, 1公里范围内, 2台车，1台车掉队");
		TestSupport.waitFor("talk connection", () -> backend.talkMembers(2001).contains(1001L));
		// Clearing 1001's latitude on the server shows that leaving sends the kept position again.
		backend.user(1001).latitude = null;
		screen.pause().stop().destroy();
		TestSupport.waitFor("position sent", () -> "39.915".equals(backend.user(1001).latitude));
		TestSupport.waitFor("talk closed", () -> backend.talkMembers(2001).isEmpty());
		Map<String, String> other = new HashMap<String, String>();
		other.put("type", "updateMotorcade");
		other.put("qun", "{\"isOK\":true,\"name\":\"2001\",\"users\":[{\"id\":1002,\"latitude\":\"39.9\",\"longitude\":\"116.4\"}]}");
		// Registered after the screen's own observer, so the counter shows the service still
		// posted the update. The summary and empty map then show the destroyed screen ignored it.
		NSNotificationCenter.defaultCenter().addObserver(this, "updateMotorcade");
		backend.push("1001", other);
		TestSupport.waitFor("update posted", () -> updates > 0);
		// Idling after the post lets any queued UI work run before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("共3台车, 1公里范围内, 2台车，1台车掉队", text(m, "onlineInfo"));
		assertTrue(map(m).getOverlays().isEmpty());
	}

	/** Counts the updates the app posts (observer added after the screen's). */
	public void updateMotorcade(NSNotification note) {
		updates++;
	}

	@Test
	public void leavingAtOnceLeavesNoTalkConnectionOrTimer() throws Exception {
		// Destroying straight after create covers a screen left before it was started or resumed.
		screen = Robolectric.buildActivity(MotorcadeActivity.class, motorcade()).create().destroy();
		// For 2 s the main looper is idled every 50 ms, giving any delayed job a chance to run
		// before the checks.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(backend.talkMembers(2001).isEmpty());
		// No updateMotorcade command may have been sent for 1001 after leaving.
		for (Map<String, String> sent : backend.sent(1001)) {
			assertFalse("update after leaving", "updateMotorcade".equals(sent.get("type")));
		}
	}
}
