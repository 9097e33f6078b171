/*
 * Exercises one-to-one, group and customer-service chat against StubBackend, which holds the
 * message server and the upload pages, with the app running under Robolectric. setUp waits until
 * the sessions of users 1001, 1002, 1003 and 199 from the last test have dropped, then resets the
 * backend so history starts empty. tearDown destroys every activity built, closes peer sockets,
 * stops the message service and clears the static location. Activities are built by hand: next()
 * consumes the next started intent, chat() opens a conversation through the page bridge, and
 * peer() and upload() act as other users. Most checks poll with waitFor because delivery crosses
 * sockets and threads.
 */
package com.solratia.p2pm;

import static com.solratia.p2pm.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.http.RequestParams;
import com.solratia.p2pm.activity.*;
import com.solratia.p2pm.cache.UserCache;
import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.sound.AudioPlayer;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.view.NativeWebView;
import com.solratia.stub.StubBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Chat, customer service and the message service, against the stub backend; 张三 1001 is signed in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	StubBackend backend;
	MainActivity main;
	/**
	 * Every controller that next() built, so tearDown can destroy whatever close() has not already
	 * taken out.
	 */
	final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * Raw sockets opened by peer(). They stay open for the whole test so those users remain
	 * online.
	 */
	final List<Socket> peers = new ArrayList<Socket>();

	@Before
	public void setUp() throws Exception {
		backend = StubBackend.start();
		// Resetting only after all four test users are offline keeps connections from the previous
		// test from adding traffic to the cleared backend.
		waitFor("last sessions closed", () -> !backend.isOnline(1001) && !backend.isOnline(1002) && !backend.isOnline(1003) && !backend.isOnline(199));
		backend.reset();
	}

	@After
	public void tearDown() throws Exception {
		for (ActivityController<?> c : opened) c.destroy();
		for (Socket s : peers) s.close();
		TestSupport.stopService();
		// LocationService.location is static. Clearing it keeps a fix set in one test out of the
		// next.
		LocationService.location = null;
	}

	@Test
	public void nativeChatShowsPeerAndLatestPageThenOlderPagesOnPull() throws Exception {
		// sendText takes sender, flag, recipient and text. Every third message (m3, m6, m9, m12,
		// m15) goes from 1001 to 1002, and the other ten go from 1002 to 1001, which is why 1001
		// has 10 unread from 1002.
		for (int i = 1; i <= 15; i++) backend.sendText(i % 3 == 0 ? 1001 : 1002, 1, i % 3 == 0 ? 1002 : 1001, "m" + i);
		assertEquals(10, backend.unread(1001, 1, 1002));
		ChatActivity chat = chat("1", "1002");
		waitFor("peer name", () -> "李四".equals(text(chat, J.id("tv_title"))));
		// The first page holds the latest ten messages, m6 through m15, oldest at the top.
		waitFor("latest page", () -> contents(chat).equals(range(6, 15)));
		waitFor("unread cleared", () -> backend.unread(1001, 1, 1002) == 0);
		pull(chat);
		// One pull adds the remaining five, m1 to m5, in front of the page already shown.
		waitFor("older page", () -> contents(chat).equals(range(1, 15)));
		pull(chat);
		// The next pull finds nothing older, which getLastMessageId() marks with -1. The third
		// pull must then leave the list unchanged.
		waitFor("none left", () -> chat.toInfo.getLastMessageId() == -1);
		pull(chat);
		assertEquals(range(1, 15), contents(chat));
	}

	@Test
	public void sendsTextWithEmojiAndMyLocationOnceTheServerConfirms() throws Exception {
		// Both peers are logged in so the backend has connections to deliver to and record in
		// sent().
		peer(1002);
		peer(1003);
		ChatActivity chat = chat("1", "1002");
		click(chat, "image_emoji");
		// Item 2 of the first emoji page is typed as the "[qq_03]" tag that the checks below
		// expect ahead of the text.
		grid(chat, "emoni_viewpager").performItemClick(null, 2, 2);
		((EditText) chat.findViewById(J.id("input_sms"))).append("你好");
		click(chat, "send_sms");
		// The confirmed message stores the tag as plain text, and the sent content must match
		// exactly.
		waitFor("confirmed", () -> "[qq_03]你好".equals(last(chat).getContent()));
		Spanned shown = (Spanned) ((TextView) row(chat).findViewById(J.id("chatto_content"))).getText();
		// The seven characters of "[qq_03]" are drawn as a single ImageSpan in the shown row.
		assertEquals(1, shown.getSpans(0, 7, ImageSpan.class).length);
		assertEquals("[qq_03]你好", received(1002).get(0).content);
		close(chat);

		ChatActivity group = chat("2", "2001");
		waitFor("group name", () -> "周末车队".equals(text(group, J.id("tv_title"))));
		assertEquals(View.VISIBLE, group.findViewById(J.id("btn_quninfo")).getVisibility());
		// The fix is set before the tap so that the location item sends this city and address.
		LocationService.location = fix();
		click(group, "image_add");
		// Item 2 of the "+" grid sends the location. The row shows its address, and the message
		// has type 5.
		grid(group, "add_viewpager").performItemClick(null, 2, 2);
		waitFor("location confirmed", () -> Integer.valueOf(5).equals(last(group).getType()));
		assertEquals("天安门", text(row(group), "chatto_location_text"));
		// A group message reaches both other members. Its content is a map string whose city comes
		// from the fix.
		for (long peer : new long[] { 1002, 1003 }) {
			StubBackend.Msg m = received(peer).get(received(peer).size() - 1);
			assertEquals(5, m.type);
			assertEquals("北京", CommUtils.stringToMap(m.content).get("city"));
		}
	}

	@Test
	public void receivesInTheOpenChatAndNotifiesForOthers() throws Exception {
		ChatActivity chat = chat("1", "1002");
		backend.sendText(1002, 1, 1001, "在吗");
		// A message for the open conversation is appended to the list while the chat stays open.
		waitFor("shown at once", () -> "在吗".equals(last(chat).getContent()));
		assertEquals("在吗", text(row(chat), "chatfrom_content"));
		// A message to group 2001 while chat 1002 is open must raise one notification and stay out
		// of this list.
		backend.sendText(1003, 2, 2001, "出发了");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("出发了", shadowOf(n).getContentText());
		assertTrue(contents(chat).indexOf("出发了") < 0);
		close(chat); // the notification's intent clears the activities above MainActivity
		// The content intent starts MainActivity and then the group chat, and next() consumes them
		// in that order.
		n.contentIntent.send();
		next(MainActivity.class);
		ChatActivity group = next(ChatActivity.class);
		waitFor("group chat", () -> "周末车队".equals(text(group, J.id("tv_title"))));
		waitFor("its history", () -> contents(group).contains("出发了"));
	}

	@Test
	public void nativeChatHistoryShowsHistoryOnly() throws Exception {
		backend.sendText(1002, 2, 2001, "m1");
		start();
		// nativeChatHistory opens a read-only view, so the input bar and the group-info button are
		// hidden.
		js().nativeChatHistory("2", "2001");
		ChatActivity chat = next(ChatActivity.class);
		waitFor("history", () -> contents(chat).equals(range(1, 1)));
		assertEquals(View.GONE, chat.findViewById(J.id("bottom")).getVisibility());
		assertEquals(View.GONE, chat.findViewById(J.id("btn_quninfo")).getVisibility());
	}

	@Test
	public void serverNotificationsAppearAsNoticeRowsAndLaterPhotosStillRedraw() throws Exception {
		ChatActivity chat = chat("1", "1002");
		Map<String, String> note = new HashMap<String, String>();
		note.put("type", "newNotification");
		note.put("msg", "李四已加入车队");
		// A pushed "newNotification" frame becomes a notice row with both the sender and receiver
		// containers hidden.
		backend.push("1001", note);
		waitFor("notice", () -> last(chat).isNotification());
		View row = row(chat);
		assertEquals("李四已加入车队", text(row, "chat_info"));
		assertEquals(View.GONE, row.findViewById(J.id("chart_from_container")).getVisibility());
		assertEquals(View.GONE, row.findViewById(J.id("chart_to_container")).getVisibility());
		// A one-element array lets the anonymous observer increment the count.
		int[] redraws = { 0 };
		adapter(chat).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		peerPhoto(picture(300, 200));
		// The count must be exactly 2 once the thumbnail file exists. An extra data change before
		// that would make the wait fail.
		waitFor("a photo after the notice redrawn when its thumbnail is in", () -> redraws[0] == 2 && FileUtil.isFileExist(last(chat).getThumbnail()));
	}

	@Test
	public void cameraPhotoIsScaledUploadedAndShownAndAReceivedOneOpensItsOriginal() throws Exception {
		peer(1002);
		ChatActivity chat = chat("1", "1002");
		// A 1200x900 camera photo is expected to shrink to 600x450, which keeps the 4:3 ratio.
		takeCameraPhoto(chat, 1200, 900);
		// Uploaded files are keyed by the message uuid plus ".jpg", so this waits for the file of
		// the message just sent.
		waitFor("uploaded", () -> backend.files().containsKey(last(chat).getUuid() + ".jpg"));
		Message sent = last(chat);
		assertArrayEquals(new int[] { 600, 450 }, CommUtils.getPhotoDimesion(sent.getOriginal()));
		assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) row(chat).findViewById(J.id("chatto_img"))).getScaleType());
		assertEquals(2, received(1002).get(0).type);
		// The uploaded file has the same length as the scaled original kept on the device.
		assertEquals(new File(sent.getOriginal()).length(), backend.files().get(sent.getUuid() + ".jpg").length);

		// The peer sends the scaled 600-wide file back, so its original opens at width 600.
		peerPhoto(sent.getOriginal());
		waitFor("thumbnail downloaded", () -> last(chat).getSender() == 2 && FileUtil.isFileExist(last(chat).getThumbnail()));
		tapPhotoAndSeeOriginal(chat, 600);
	}

	@Test
	public void photoReceivedWhileTheChatWasClosedOpensItsOriginalFromHistory() throws Exception {
		start();
		peerPhoto(picture(500, 400));
		ChatActivity chat = chat("1", "1002");
		waitFor("thumbnail", () -> last(chat).getSender() == 2 && FileUtil.isFileExist(last(chat).getThumbnail()));
		tapPhotoAndSeeOriginal(chat, 500);
	}

	void tapPhotoAndSeeOriginal(ChatActivity chat, int width) {
		row(chat).findViewById(J.id("chatfrom_img")).performClick();
		PhotoActivity photo = next(PhotoActivity.class);
		// The full-size ImageView is the first child of the first child of the content root.
		ImageView big = (ImageView) ((ViewGroup) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		waitFor("original shown", () -> ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == width);
	}

	@Test
	public void voiceIsRecordedAndSentAndAReceivedOnePlaysAndIsMarkedRead() throws Exception {
		// Every read returns the full requested length, paced by the sleep. The recording
		// therefore grows with wall-clock time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				try {
					Thread.sleep(40); // the mic delivers 40 ms of sound per read
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return len;
			}
		});
		peer(1002);
		ChatActivity chat = chat("1", "1002");
		click(chat, "image_sound");
		View record = chat.findViewById(J.id("btn_record"));
		touch(record, MotionEvent.ACTION_DOWN);
		File dir = new File(CommUtils.getSDBasePath(), "wego/audio");
		// The single file in wego/audio must pass 27*187 bytes before the button is released.
		waitFor("over a second recorded", () -> dir.listFiles().length == 1 && dir.listFiles()[0].length() >= 27 * 187);
		touch(record, MotionEvent.ACTION_UP);
		waitFor("voice sent", () -> Integer.valueOf(3).equals(last(chat).getType()));
		File pcm = dir.listFiles()[0];
		// The recorded file is a whole multiple of 187 bytes and is uploaded unchanged.
		assertEquals(0, pcm.length() % 187);
		assertEquals(pcm.length(), backend.files().get(pcm.getName()).length);
		assertEquals(3, received(1002).get(0).type);
		assertTrue(received(1002).get(0).audioTimeSecond >= 2);

		// User 1002 sends the same file back as a voice message with audioTimeSecond 2.
		upload("uploadAudio.html", pcm.getPath(), "audioTimeSecond", "2");
		waitFor("voice downloaded", () -> last(chat).getSender() == 2 && FileUtil.isFileExist(last(chat).getThumbnail()));
		// The status indicator stays visible until the received voice has been played.
		assertEquals(View.VISIBLE, row(chat).findViewById(J.id("chatfrom_audio_status")).getVisibility());
		final int[] played = { 0 };
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		row(chat).findViewById(J.id("chatfrom_audio")).performClick();
		// The wait passes once 3200 bytes (640*5) have been written to AudioTrack.
		waitFor("played", () -> played[0] >= 640 * 5);
		assertEquals(View.GONE, row(chat).findViewById(J.id("chatfrom_audio_status")).getVisibility());
	}

	@Test
	public void voiceUnderASecondIsRefused() throws Exception {
		ChatActivity chat = chat("1", "1002");
		click(chat, "image_sound");
		touch(chat.findViewById(J.id("btn_record")), MotionEvent.ACTION_DOWN);
		// Down and up are only about 10 ms apart, so a toast appears instead of a message being
		// sent.
		touch(chat.findViewById(J.id("btn_record")), MotionEvent.ACTION_UP);
		assertEquals(J.string("voice_to_short"), ShadowToast.getTextOfLatestToast());
		TestSupport.idleFor(1500); // the recorder stops
		// Nothing reaches the upload page and no row is added.
		assertEquals(null, backend.lastParams("uploadAudio.html"));
		assertEquals(0, adapter(chat).getCount());
	}

	@Test
	public void leavingTheChatEndsItsVoicePlayer() throws Exception {
		// A snapshot of the threads alive before the chat opens. The player is then the new thread
		// whose class name starts with AudioPlayer's.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ChatActivity chat = chat("1", "1002");
		Thread player = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith(AudioPlayer.class.getName())) player = t;
		close(chat);
		// Waits up to 5 s for the player thread to end after the chat closes.
		player.join(5000);
		assertTrue(!player.isAlive());
	}

	@Test
	public void linkInAMessageOpensMainActivityOnItOnce() throws Exception {
		// A chat is opened and closed before the one used here. After the link tap, exactly one
		// MainActivity start is expected.
		close(chat("1", "1002"));
		ChatActivity chat = chat("1", "1002");
		backend.sendText(1002, 1, 1001, "看 http://www.p2pm.example/wego/news.html");
		waitFor("received", () -> Integer.valueOf(1).equals(last(chat).getType()));
		TextView text = (TextView) row(chat).findViewById(J.id("chatfrom_content"));
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		// Tapping the first ClickableSpan in the row's text starts MainActivity, which must load
		// that URL.
		MainActivity opened = next(MainActivity.class);
		waitFor("url loaded", () -> "http://www.p2pm.example/wego/news.html".equals(shadowOf(opened.webView).getLastLoadedUrl()));
		// After that start has been consumed, no further started activity is pending.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A gallery of one picture, as MediaStore serves it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can choose the file before the provider is built.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			if (uri.getPath().endsWith("media")) c.addRow(new Object[] { 1, path });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void albumPhotoWithinTheLimitIsSentUnscaled() throws Exception {
		Gallery.path = picture(300, 200);
		ProviderInfo info = new ProviderInfo();
		// Registering under MediaStore.AUTHORITY routes the app's MediaStore queries to Gallery.
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Gallery.class).create(info);
		ChatActivity chat = chat("1", "1002");
		click(chat, "image_add");
		// Item 0 of the "+" grid opens the album screen.
		grid(chat, "add_viewpager").performItemClick(null, 0, 0);
		ImageGridActivity album = next(ImageGridActivity.class);
		GridView photos = (GridView) album.findViewById(J.id("gridview"));
		// The grid view at position 1 is built directly and its image clicked, which sends that
		// picture.
		photos.getAdapter().getView(1, null, photos).findViewById(J.id("image")).performClick();
		waitFor("uploaded", () -> backend.files().containsKey(last(chat).getUuid() + ".jpg"));
		byte[] picture = Files.readAllBytes(new File(Gallery.path).toPath());
		// A 300x200 picture is within the limit, so both the upload and the thumbnail are the
		// file's own bytes.
		assertArrayEquals(picture, backend.files().get(last(chat).getUuid() + ".jpg"));
		assertArrayEquals(picture, Files.readAllBytes(new File(last(chat).getThumbnail()).toPath()));
		assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) row(chat).findViewById(J.id("chatto_img"))).getScaleType());
	}

	@Test
	public void customerServiceListsNewestFirstMovesTheSenderUpAndOpensTheChat() throws Exception {
		backend.sendText(1001, 3, 199, "订单怎么查");
		backend.sendText(1002, 3, 199, "能退款吗");
		// Two customers write to service user 199 with flag 3, and 199 answers 1002. Each row then
		// shows its latest message, whoever wrote it, newest conversation first.
		backend.sendText(199, 3, 1002, "可以");
		main = TestSupport.startApp("199");
		js().nativeCustomerService();
		ListView list = (ListView) next(CustomerServiceActivity.class).findViewById(J.id("lv_news"));
		waitFor("conversations", () -> list.getAdapter().getCount() == 2);
		assertEquals("李四 可以", person(list, 0));
		assertEquals("张三 订单怎么查", person(list, 1));
		backend.sendText(1001, 3, 199, "查到了");
		// A new message from 1001 moves that conversation to the top without adding a row.
		waitFor("sender moved up", () -> person(list, 0).equals("张三 查到了"));
		assertEquals("李四 可以", person(list, 1));
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		ChatActivity chat = next(ChatActivity.class);
		waitFor("chat with 张三", () -> "张三".equals(text(chat, J.id("tv_title"))));
		waitFor("their messages", () -> contents(chat).size() == 2);
	}

	@Test
	public void customerMessageArrivingBeforeTheListIsShown() throws Exception {
		main = TestSupport.startApp("199");
		TestSupport.stopService(); // the connection is down as the list opens, so no list is asked for
		js().nativeCustomerService();
		ListView list = (ListView) next(CustomerServiceActivity.class).findViewById(J.id("lv_news"));
		// The service is started again, and the test waits for user 199 to come back online before
		// a customer writes.
		main.startService(new Intent(main, MessageService.class));
		TestSupport.runStartedService();
		waitFor("online again", () -> backend.isOnline(199));
		backend.sendText(1001, 3, 199, "在吗");
		// A message that arrives after the list opened must still create its row.
		waitFor("shown", () -> list.getAdapter().getCount() == 1);
		assertEquals("张三 在吗", person(list, 0));
	}

	@Test
	public void customerRowWithoutAPictureDropsThePictureItShowedBefore() throws Exception {
		backend.sendText(1001, 3, 199, "订单怎么查");
		backend.sendText(1009, 3, 199, "能退款吗"); // a customer the server has no picture for
		main = TestSupport.startApp("199");
		js().nativeCustomerService();
		ListView list = (ListView) next(CustomerServiceActivity.class).findViewById(J.id("lv_news"));
		waitFor("conversations", () -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		ImageView picture = (ImageView) row.findViewById(J.id("user_picture"));
		waitFor("张三's picture", () -> picture.getDrawable() != null);
		// Rebinding the view that showed user 1001's picture (row 1) to user 1009's row (row 0)
		// must clear the picture.
		list.getAdapter().getView(0, row, list);
		assertEquals(null, picture.getDrawable());
	}

	@Test
	public void chatRowReusedForASenderWithoutAnIconDropsThePreviousAvatar() throws Exception {
		ChatActivity chat = chat("2", "2001");
		backend.sendText(1002, 2, 2001, "m1");
		backend.sendText(1009, 2, 2001, "m2"); // not among the members cached when the chat opened
		// Waits until 1002's icon bitmap is cached, so that the first row can show an avatar.
		waitFor("both", () -> adapter(chat).getCount() == 2 && UserCache.getUserIconBitmap(UserCache.getById(1002)) != null);
		View row = adapter(chat).getView(0, null, list(chat));
		ImageView icon = (ImageView) row.findViewById(J.id("chatfrom_icon"));
		waitFor("李四's avatar", () -> icon.getDrawable() != null);
		// Reusing row 0's view for user 1009's message must leave no avatar behind.
		adapter(chat).getView(1, row, list(chat));
		assertEquals(null, icon.getDrawable());
	}

	@Test
	public void syncReplyWithoutMessagesEndsTheHistory() throws Exception {
		backend.sendText(1002, 1, 1001, "m1");
		ChatActivity chat = chat("1", "1002");
		waitFor("history", () -> contents(chat).equals(range(1, 1)));
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("type", "syncMessage");
		// A "syncMessage" push with no messages ends the history. lastMessageId becomes -1 and the
		// list is unchanged.
		backend.push("1001", reply);
		waitFor("all loaded", () -> chat.toInfo.getLastMessageId() == -1);
		assertEquals(range(1, 1), contents(chat));
	}

	@Test
	public void photoUploadKeepsItsOwnIdWhenTheNextPhotoIsTakenMeanwhile() throws Exception {
		ChatActivity chat = chat("1", "1002");
		takeCameraPhoto(chat, 2400, 1800);
		grid(chat, "add_viewpager").performItemClick(null, 1, 1); // while the first is still being scaled
		waitFor("uploaded", () -> backend.lastParams("uploadPhoto.html") != null);
		// Item 1 only starts another camera request. The last message is therefore still the first
		// photo, and its uuid must be the one uploaded.
		assertEquals(last(chat).getUuid(), backend.lastParams("uploadPhoto.html").get("uuid"));
	}

	/** A customer-service row as drawn: name and last message. */
	static String person(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return text(v, "user_name") + " " + text(v, "user_feel");
	}

	// ---------------------------------------------------------------- helpers

	/** Opens "+", takes a photo of the given size with the camera and returns it to the chat. */
	static void takeCameraPhoto(ChatActivity chat, int width, int height) throws Exception {
		click(chat, "image_add");
		grid(chat, "add_viewpager").performItemClick(null, 1, 1);
		// The app names the file it expects in the camera intent's EXTRA_OUTPUT. The JPEG is
		// written there before the OK result is delivered.
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), width, height);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Another user's app: logged in on the message server. */
	void peer(long id) throws Exception {
		// Connects straight to the message server at the port in the "message.port" system
		// property.
		Socket s = new Socket("127.0.0.1", Integer.getInteger("message.port"));
		peers.add(s);
		// Sends one newline-terminated JSON login line, then waits until the backend counts the id
		// as online.
		s.getOutputStream().write(("{\"type\":\"login\",\"id\":\"" + id + "\"}\n").getBytes("UTF-8"));
		waitFor("peer online", () -> backend.isOnline(id));
	}

	MainActivity start() {
		return main = TestSupport.startApp("1001");
	}

	NativeWebView.AndroidJavaScriptInterface js() {
		return (NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android");
	}

	ChatActivity chat(String flag, String to) {
		if (main == null) start();
		// flag and to are passed to nativeChat unchanged. In these tests "1" goes with a user id
		// and "2" with group 2001.
		js().nativeChat(flag, to);
		ChatActivity chat = next(ChatActivity.class);
		// Waiting for chat.ready gives callers a screen that has finished setting up.
		waitFor("chat ready", () -> chat.ready);
		return chat;
	}

	<T extends Activity> T next(Class<T> cls) {
		// Each call consumes one started intent and fails if it targets a different class.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The screen finishes (back). */
	void close(Activity a) {
		// Iterates over a copy because the list is changed in the loop. Removing the controller
		// first keeps tearDown from destroying it a second time.
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(opened))
			if (c.get() == a && opened.remove(c)) c.pause().stop().destroy();
	}

	static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	static String jpeg(String path, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A blank RGB_565 bitmap is enough, because the tests only compare sizes and bytes.
			Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	static String picture(int w, int h) throws Exception {
		// The file is named by width in the cache dir, so two pictures of the same width share one
		// file.
		return jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), w + ".jpg").getPath(), w, h);
	}

	static void peerPhoto(String path) {
		// Photo uploads carry uuid1 and uuid2 in addition to the base uuid.
		upload("uploadPhoto.html", path, "uuid1", UUID.randomUUID().toString(), "uuid2", UUID.randomUUID().toString());
	}

	/** 李四 uploads a photo or voice file to 张三, as his app does. */
	static void upload(String page, String file, String... more) {
		RequestParams p = new RequestParams();
		// Sent as user 1002 to 1001 with flag 1. Pairs in more are appended as name/value, so more
		// must have an even length.
		String[] base = { "id", "1002", "to", "1001", "flag", "1", "uuid", UUID.randomUUID().toString() };
		for (int i = 0; i < base.length; i += 2) p.addBodyParameter(base[i], base[i + 1]);
		for (int i = 0; i < more.length; i += 2) p.addBodyParameter(more[i], more[i + 1]);
		p.addBodyParameter("file", new File(file));
		// The upload only passes if the answer contains "resultCode":"1".
		assertTrue(J.post("http://www.p2pm.example/wego/" + page, p).contains("\"resultCode\":\"1\""));
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		// Each event is a single-pointer event at (5, 5), followed by a 10 ms idle before the next
		// step.
		TestSupport.idleFor(10);
	}

	static void click(Activity a, String id) {
		a.findViewById(J.id(id)).performClick();
		TestSupport.idleFor(10);
	}

	static GridView grid(Activity a, String pager) {
		return (GridView) ((ViewGroup) a.findViewById(J.id(pager))).getChildAt(0);
	}

	static Message last(ChatActivity chat) {
		ListAdapter a = adapter(chat);
		// On an empty list a blank Message is returned, so polling callers can read it instead of
		// hitting an index error.
		return a.getCount() == 0 ? new Message() : (Message) a.getItem(a.getCount() - 1);
	}

	/** The last row as the list draws it. */
	static View row(ChatActivity chat) {
		// Passing a null convertView makes the adapter build a fresh row for the last item.
		return adapter(chat).getView(adapter(chat).getCount() - 1, null, list(chat));
	}

	static String text(View row, String id) {
		return String.valueOf(((TextView) row.findViewById(J.id(id))).getText());
	}

	/** Messages the backend delivered to a user's connection. */
	List<StubBackend.Msg> received(long user) {
		List<StubBackend.Msg> out = new ArrayList<StubBackend.Msg>();
		for (Map<String, String> m : backend.sent(user))
			if ("newMessage".equals(m.get("type"))) out.add(CommUtils.stringToObject(m.get("message"), StubBackend.Msg.class));
		return out;
	}

	/** The fix the location service keeps (the stand-in's geocoder gives no city under Robolectric). */
	static BDLocation fix() {
		BDLocation l = new BDLocation();
		l.setCity("北京");
		l.setAddrStr("天安门");
		return l;
	}

	static ListView list(ChatActivity chat) {
		return (ListView) chat.findViewById(J.id("message_chat_listview"));
	}

	static ListAdapter adapter(ChatActivity chat) {
		// The ListView wraps its adapter in a HeaderViewListAdapter, so the app's own adapter is
		// unwrapped here.
		return ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
	}

	static List<String> contents(ChatActivity chat) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = adapter(chat);
		for (int i = 0; i < a.getCount(); i++) out.add(((Message) a.getItem(i)).getContent());
		return out;
	}

	static List<String> range(int from, int to) {
		List<String> out = new ArrayList<String>();
		// Both ends are inclusive: range(6, 15) gives m6 through m15, ten items.
		for (int i = from; i <= to; i++) out.add("m" + i);
		return out;
	}

	/** The user drags the list down until past its top. */
	static void pull(ChatActivity chat) {
		ListView lv = list(chat);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Sixty moves of 40 px, 10 ms apart, drag from y=10 to y=2410, far past the top. The
		// finger lifts at 700 ms.
		for (int i = 1; i <= 60; i++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 40, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 2410, 0));
	}
}
