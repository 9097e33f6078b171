/*
 * Drives the page's photo bridge calls through the web view's Android JavaScript interface, and
 * checks what reaches the stub backend and the page. Each test starts the app and a freshly reset
 * stub backend. It also fills the static gallery list with three JPEGs written into the cache and
 * registers Gallery under the media authority, so the album reads those rows. Helpers walk the
 * started intents in order, answer camera and crop requests by writing a picture to their output,
 * tap grid cells and dialog items, and wait for the javascript:cb(...) URL the web view loads.
 * Uploaded files are checked by decoding only their bounds.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solratia.p2pm.activity.ImageGridActivity;
import com.solratia.p2pm.activity.ImagePsActivity;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.activity.MosaicsActivity;
import com.solratia.p2pm.misc.Bimp;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.view.MosaicView;
import com.solratia.p2pm.view.NativeWebView;
import com.solratia.stub.StubBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's photo jobs: album (single, several), camera, update and save; the gallery is a MediaStore provider. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	/** Rows of the device gallery: _id, bucket_id, bucket_display_name, _data. */
	static final List<String[]> gallery = new ArrayList<String[]>();

	/**
	 * Serves the static gallery rows for the external images URI only, and gives null for every
	 * other URI. Projection, selection and order are ignored, so each query returns all four
	 * columns in list order. Rows are read at query time, so a row added after setUp, as the
	 * mosaic test does, shows on the next query.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return null;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "bucket_id", "bucket_display_name", "_data" });
			for (String[] row : gallery) {
				c.addRow(row);
			}
			return c;
		}

		/**
		 * The provider keeps no state of its own and only reads; the write methods do nothing and
		 * report no URI or zero rows.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	StubBackend backend;
	MainActivity main;
	NativeWebView.AndroidJavaScriptInterface js;

	@Before
	public void setUp() throws Exception {
		// The backend is reset before the app starts, so what lastParams and files() report comes
		// from this test only.
		backend = StubBackend.start();
		backend.reset();
		main = TestSupport.startApp(null);
		// The page's bridge object is fetched under the name Android; the tests call it as the
		// page's JavaScript would.
		js = (NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android");
		File dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		// The list is static and shared with the provider, so it is cleared before refilling.
		// Bucket 10 gets two photos and bucket 20 one, which gives the counts the album test
		// expects.
		gallery.clear();
		gallery.add(new String[] { "1", "10", "相机", jpeg(new File(dcim, "Camera/a.jpg"), 800, 600, Color.RED) });
		gallery.add(new String[] { "2", "10", "相机", jpeg(new File(dcim, "Camera/b.jpg"), 600, 900, Color.GREEN) });
		gallery.add(new String[] { "3", "20", "截图", jpeg(new File(dcim, "Shots/c.jpg"), 300, 200, Color.BLUE) });
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		// Registering under the media authority makes queries on the external images URI reach
		// Gallery.
		Robolectric.buildContentProvider(Gallery.class).create(info);
	}

	@After
	public void tearDown() {
		main.webView.release();
		// selectBitmap is static and the multi-select test fills it, so it is emptied after each
		// test to keep selections from carrying over.
		Bimp.selectBitmap.clear();
		TestSupport.stopService();
	}

	// ------------------------------------------------------------------ helpers

	static String jpeg(File file, int w, int h, int color) throws Exception {
		// Writes a single-colour w x h JPEG and returns its absolute path, the value the gallery's
		// _data column holds.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return save(bm, file);
	}

	static String save(Bitmap bm, File file) throws Exception {
		// Parent folders are created first because the DCIM, photo and crop output folders may not
		// exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getAbsolutePath();
	}

	static int[] size(byte[] data) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, no pixels are decoded, and outWidth and outHeight carry the
		// size.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		return new int[] { o.outWidth, o.outHeight };
	}

	/** The next activity the app started (of the given class), skipping others. */
	static Intent next(Class<?> cls) {
		// A one-element array carries the match out of the lambda. Each poll drains the
		// started-activity queue, so intents of other classes met on the way are consumed and
		// lost. Polling repeats until one matches or waitFor gives up.
		Intent[] found = new Intent[1];
		TestSupport.waitFor("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The next implicit intent (camera, crop) the app started. */
	static Intent nextAction(String action) {
		Intent i;
		// Unlike next, this does not wait: the intent must already be queued, and any non-matching
		// intents ahead of it are dropped.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		throw new AssertionError("no " + action);
	}

	/** Answers a camera or crop intent as that app does: writes a w x h picture to its output, then RESULT_OK. */
	static String answer(Activity from, Intent request, int w, int h) throws Exception {
		// Camera and crop both name their target file in the output extra. The reply carries no
		// data, so the app has to read the picture from that file.
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String path = jpeg(new File(out.getPath()), w, h, Color.YELLOW);
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, null);
		return path;
	}

	static View cell(GridView grid, int position) {
		TestSupport.idleFor(100);
		// After idling for layout, a visible cell is the child at position minus the first visible
		// position. A cell off screen is built fresh from the adapter and is not attached to the
		// grid.
		View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
		return v != null ? v : grid.getAdapter().getView(position, null, grid);
	}

	static void tap(GridView grid, int position, String id) {
		cell(grid, position).findViewById(J.id(id)).performClick();
		TestSupport.idleFor(100);
	}

	static void clickItem(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	static String[] items() {
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		String[] s = new String[items.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = items[i].toString();
		}
		return s;
	}

	String pageCallback() {
		// Polls until the web view's last loaded URL is a call of cb, then returns that URL.
		TestSupport.waitFor("page callback", () -> String.valueOf(shadowOf(main.webView).getLastLoadedUrl()).startsWith("javascript:cb("));
		return shadowOf(main.webView).getLastLoadedUrl();
	}

	static String uuidOf(String path) {
		// Photo files are named uuid.jpg, so dropping the extension gives the uuid the page is
		// called back with.
		return new File(path).getName().replace(".jpg", "");
	}

	/** The page asks for album photos (several ones must be cropped to 50*50) and the album opens. */
	ImageGridActivity openAlbum(int compress, int multi, String limit) {
		js.nativeSelectPhoto("cb", 0, compress, multi, multi, "50*50", limit, "0", "album");
		// The album is built from the intent the bridge started, so its path extra names the file
		// the chosen photo will be saved as.
		return Robolectric.buildActivity(ImageGridActivity.class, next(ImageGridActivity.class)).setup().get();
	}

	static GridView grid(Activity a, String id) {
		return (GridView) a.findViewById(J.id(id));
	}

	// ------------------------------------------------------------------ tests

	@Test
	public void albumListsBucketsAndTheTappedPhotoIsCompressedAndUploaded() {
		ImageGridActivity album = openAlbum(100, 0, "");
		GridView grid = grid(album, "gridview");
		assertEquals(4, grid.getAdapter().getCount()); // camera tile and the three photos
		// Tapping the title opens the bucket popup; its rows are read by building each adapter
		// view.
		album.findViewById(J.id("tv_content")).performClick();
		ListView buckets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(J.id("lv_content"));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < buckets.getAdapter().getCount(); i++) {
			rows.add(((TextView) buckets.getAdapter().getView(i, null, buckets).findViewById(J.id("tv_content"))).getText().toString());
		}
		// The first row counts all four grid entries; each following row is one bucket with its
		// photo count.
		assertEquals(Arrays.asList("所有图片(4)", "相机(2)", "截图(1)"), rows);
		// Picking row 1 shows bucket 10 only, and that view has no camera tile, so the grid holds
		// just a.jpg and b.jpg.
		buckets.performItemClick(null, 1, 1);
		assertEquals(2, grid.getAdapter().getCount());

		// The uuid is read before the tap, since the callback must name the save file fixed when
		// the album opened.
		String uuid = uuidOf(album.getIntent().getStringExtra("path"));
		tap(grid, 0, "image"); // a.jpg, 800 x 600
		assertTrue(album.isFinishing());
		assertEquals("javascript:cb('" + uuid + "')", pageCallback());
		assertEquals(uuid + ".jpg", backend.lastParams("uploadTempFile.html").get("files[0]"));
		// Compress 100 scales to width 100: 800 x 600 divided by 8 gives 100 x 75.
		assertTrue(Arrays.equals(new int[] { 100, 75 }, size(backend.files().get(uuid + ".jpg"))));
	}

	@Test
	public void failedUploadCallsBackEmpty() throws Exception {
		// The old value is kept so finally can put it back.
		String port = System.getProperty("http.proxyPort");
		// The socket binds a free port and is closed at once, so http.proxyPort names a port where
		// nothing listens, and the upload is expected to fail.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		try {
			ImageGridActivity album = openAlbum(100, 0, "");
			// Position 3 is c.jpg; with the upload failed, the page is called with no argument.
			tap(grid(album, "gridview"), 3, "image");
			assertEquals("javascript:cb()", pageCallback());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void severalPhotosUpToTheLimitMustAllBeCroppedBeforeUpload() throws Exception {
		ImageGridActivity album = openAlbum(0, 1, "2");
		GridView grid = grid(album, "gridview");
		// Positions 1 to 3 are a.jpg, b.jpg and c.jpg. The third tap passes the limit of 2, so
		// c.jpg is refused with a toast and stays unmarked.
		tap(grid, 1, "image");
		tap(grid, 2, "image");
		tap(grid, 3, "image");
		assertEquals("最多选择 2 张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Bimp.selectBitmap.size());
		assertEquals(View.VISIBLE, cell(grid, 2).findViewById(J.id("isselected")).getVisibility());
		assertEquals(View.INVISIBLE, cell(grid, 3).findViewById(J.id("isselected")).getVisibility());
		// Finishing the selection saves both photos into the photo folder and opens the editor
		// with their uuids.
		album.findViewById(J.id("tv_complete")).performClick();

		Intent psIntent = next(ImagePsActivity.class);
		String[] uuids = psIntent.getStringExtra("uuids").split(",");
		assertEquals(2, uuids.length);
		// b.jpg, 600 x 900, is saved with its long side at 640: 600 * 640 / 900 = 426.7, read back
		// as 427 x 640.
		assertTrue(Arrays.equals(new int[] { 427, 640 }, size(Files.readAllBytes(new File(main.photoSavePath, uuids[1] + ".jpg").toPath()))));
		ImagePsActivity ps = Robolectric.buildActivity(ImagePsActivity.class, psIntent).setup().get();
		GridView edit = grid(ps, "grid_view");
		tap(edit, 0, "gridview_img");
		assertEquals(Arrays.asList("裁剪图片", "模糊图片"), Arrays.asList(items()));
		// Item 1 blurs: the painter gets the first photo's path and the name of the page method to
		// notify.
		clickItem(1);
		Intent blur = next(MosaicsActivity.class);
		assertEquals(new File(main.photoSavePath, uuids[0] + ".jpg").getPath(), blur.getStringExtra("path"));
		assertEquals("nativePsMosaicsComplete", blur.getStringExtra("notificationMethod"));

		// OK is refused while any photo still lacks its crop.
		ps.findViewById(J.id("btn_ok")).performClick();
		assertEquals("尚有图片未完成裁剪", ShadowToast.getTextOfLatestToast());
		assertFalse(ps.isFinishing());
		for (int i = 0; i < 2; i++) {
			tap(edit, i, "gridview_img");
			clickItem(0);
			// Each crop asks for aspect 50 and writes back onto the photo's own file. The answer
			// puts a 50 x 50 picture there, and the cell's cropped mark shows.
			Intent crop = nextAction("com.android.camera.action.CROP");
			assertEquals(50, crop.getIntExtra("aspectX", 0));
			assertEquals(uuids[i] + ".jpg", ((Uri) crop.getParcelableExtra("output")).getLastPathSegment());
			answer(ps, crop, 50, 50);
			assertEquals(View.VISIBLE, cell(edit, i).findViewById(J.id("gridview_croped")).getVisibility());
		}
		ps.findViewById(J.id("btn_ok")).performClick();
		assertTrue(ps.isFinishing());
		String cb = pageCallback();
		// The callback lists the uuids comma-separated in any order, so they are compared as sets
		// after stripping the leading javascript:cb(' and the closing ').
		assertEquals(new HashSet<String>(Arrays.asList(uuids)),
				new HashSet<String>(Arrays.asList(cb.substring("javascript:cb('".length(), cb.length() - 2).split(","))));
		for (String uuid : uuids) {
			assertTrue(Arrays.equals(new int[] { 50, 50 }, size(backend.files().get(uuid + ".jpg"))));
		}
	}

	@Test
	public void cameraTileTakesAPhotoIntoANewUuidAndUploadsIt() throws Exception {
		ImageGridActivity album = openAlbum(100, 0, "");
		// Position 0 is the camera tile: the album closes and the main activity starts the
		// capture.
		tap(grid(album, "gridview"), 0, "image");
		assertTrue(album.isFinishing());
		Intent camera = nextAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The reply goes to the main activity, which asked for the picture in its photo folder.
		String path = answer(main, camera, 1000, 500);
		assertEquals(main.photoSavePath, new File(path).getParent());
		String uuid = uuidOf(path);
		// The camera photo gets a uuid of its own, not the save file the album was opened with.
		assertFalse(uuid.equals(uuidOf(album.getIntent().getStringExtra("path"))));
		assertEquals("javascript:cb('" + uuid + "')", pageCallback());
		// 1000 x 500 scaled to width 100 gives 100 x 50.
		assertTrue(Arrays.equals(new int[] { 100, 50 }, size(backend.files().get(uuid + ".jpg"))));
	}

	@Test
	public void modeChoosesTheSourceAndACancelledCameraUploadsNothing() {
		// An empty mode asks with a dialog, where item 0 is the camera and item 1 is the album.
		js.nativeSelectPhoto("cb", 0, 0, 0, 0, "", "", "0", "");
		assertEquals(Arrays.asList("拍照选取", "相册选取"), Arrays.asList(items()));
		clickItem(1);
		assertTrue(next(ImageGridActivity.class).getStringExtra("path").startsWith(main.photoSavePath));

		js.nativeSelectPhoto("cb", 0, 0, 0, 0, "", "", "0", "camera");
		Intent camera = nextAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// After a cancelled capture and some idle time, no upload is recorded and no javascript:
		// URL was loaded.
		shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
		TestSupport.idleFor(500);
		assertNull(backend.lastParams("uploadTempFile.html"));
		assertFalse(String.valueOf(shadowOf(main.webView).getLastLoadedUrl()).startsWith("javascript:"));
	}

	@Test
	public void updatePhotoOffersEditsAndUploadsTheCroppedPhoto() throws Exception {
		String path = jpeg(new File(main.photoSavePath, "u1.jpg"), 400, 300, Color.RED);
		// Each pick consumes the dialog, so the update call is made again before every choice.
		js.nativeUpdatePhoto("cb", "u1", "80*60", 0);
		assertEquals(Arrays.asList("模糊图片", "裁剪图片", "重新拍照替换", "相册选取替换"), Arrays.asList(items()));
		clickItem(0);
		assertEquals(path, next(MosaicsActivity.class).getStringExtra("path"));
		js.nativeUpdatePhoto("cb", "u1", "80*60", 0);
		clickItem(2);
		// Retaking the photo writes over u1's existing file.
		assertEquals(path, ((Uri) nextAction(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		js.nativeUpdatePhoto("cb", "u1", "80*60", 0);
		clickItem(3);
		assertEquals(path, next(ImageGridActivity.class).getStringExtra("path"));

		js.nativeUpdatePhoto("cb", "u1", "80*60", 0);
		clickItem(1);
		Intent crop = nextAction("com.android.camera.action.CROP");
		// The height 60 comes from the 80*60 size.
		assertEquals(60, crop.getIntExtra("outputY", 0));
		answer(main, crop, 80, 60);
		assertEquals("javascript:cb('u1')", pageCallback());
		assertTrue(Arrays.equals(new int[] { 80, 60 }, size(backend.files().get("u1.jpg"))));
	}

	@Test
	public void updateIgnoresAUuidThatLeavesThePhotoFolder() throws Exception {
		// A real file sits one level above the photo folder, so ../x would reach an existing
		// picture.
		jpeg(new File(new File(main.photoSavePath).getParent(), "x.jpg"), 40, 40, Color.RED);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		js.nativeUpdatePhoto("cb", "../x", "", 0);
		// No new dialog appears; the latest one is still the one seen before the call.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Half black, half white (from x 205) picture in the gallery, chosen with mosaics on: the painter opens. */
	@Test
	public void mosaicPaintsTheChosenEffectWhereTheFingerMovesAndUploadsTheResult() throws Exception {
		// Black left of x 205 and white from there on, so strokes along x 205 run over the edge,
		// and effects that mix pixels show grey there.
		Bitmap bm = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLACK);
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		new Canvas(bm).drawRect(205, 0, 400, 400, white);
		// Added after setUp as the fourth row, it sits at grid position 4, after the camera tile.
		gallery.add(new String[] { "4", "30", "马赛克", save(bm, new File(main.getCacheDir(), "m/half.jpg")) });
		js.nativeSelectPhoto("cb", 1, 0, 0, 0, "", "", "0", "album");
		tap(grid(Robolectric.buildActivity(ImageGridActivity.class, next(ImageGridActivity.class)).setup().get(), "gridview"), 4, "image");
		MosaicsActivity m = Robolectric.buildActivity(MosaicsActivity.class, next(MosaicsActivity.class)).setup().get();
		MosaicView mv = (MosaicView) m.findViewById(J.id("iv_content"));
		String path = m.getIntent().getStringExtra("path");

		effect(m, 2); // colour
		stroke(mv, 205, 20, 205, 80);
		// seen renders the view itself, so this checks the paint as shown on screen, before
		// anything is saved; red reads 0x4D within 2.
		assertEquals(0x4D, Color.red(seen(mv, 205, 50)), 2);
		m.findViewById(J.id("bt_clear")).performClick();
		// Clear removes the colour stroke, and x 210 reads white again.
		assertEquals(0xFF, Color.red(seen(mv, 210, 50)), 2);
		effect(m, 0); // grid
		stroke(mv, 205, 150, 205, 250);
		effect(m, 1); // blur
		stroke(mv, 205, 300, 205, 380);
		m.findViewById(J.id("bt_ok")).performClick();
		assertTrue(m.isFinishing());

		assertEquals("javascript:cb('" + uuidOf(path) + "')", pageCallback());
		byte[] saved = backend.files().get(uuidOf(path) + ".jpg");
		// The uploaded bytes equal the file at path, so the painted picture was written back to
		// its own file.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), saved));
		Bitmap out = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		// At y 50 the edge is sharp again after the clear.
		assertTrue(red(out, 204, 50) < 30 && red(out, 205, 50) > 225); // the colour was cleared
		for (int x = 200; x < 210; x++) {
			// x 200 to 209 all read near 127, the mean of black and white: a single mosaic cell
			// straddles the edge and is filled with its average.
			assertEquals(127, red(out, x, 200), 15); // one grid cell, one average
		}
		// Blur leaves both sides of the edge between 30 and 225.
		assertTrue(red(out, 204, 340) > 30 && red(out, 205, 340) < 225); // blurred edge
		assertTrue(red(out, 100, 340) < 30 && red(out, 300, 200) > 225); // untouched
	}

	static int red(Bitmap b, int x, int y) {
		return Color.red(b.getPixel(x, y));
	}

	static void effect(Activity m, int which) {
		m.findViewById(J.id("bt_effect")).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(J.id("lv_content"));
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
	}

	/** Image point as the view shows it (the picture fitted and centred). */
	static float[] onView(MosaicView mv, float x, float y) {
		// The 400 x 400 picture is fitted and centred. For an 800 x 1000 view, scale is 2 and the
		// y offset is (1000 - 800) / 2 = 100, so image point (205, 50) maps to (410, 200).
		float scale = Math.min(mv.getWidth() / 400f, mv.getHeight() / 400f);
		return new float[] { (mv.getWidth() - 400 * scale) / 2 + x * scale, (mv.getHeight() - 400 * scale) / 2 + y * scale };
	}

	static void stroke(MosaicView mv, float x0, float y0, float x1, float y1) {
		// Eleven evenly spaced points, 10 ms apart: DOWN at i 0, UP at i 10, MOVE between. From y
		// 20 to 80, each step moves 6 pixels.
		for (int i = 0; i <= 10; i++) {
			float[] p = onView(mv, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			mv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, p[0], p[1], 0));
		}
	}

	static int seen(MosaicView mv, float x, float y) {
		// The whole view is drawn into a bitmap of its size, then read at the image point's place
		// on screen.
		Bitmap b = Bitmap.createBitmap(mv.getWidth(), mv.getHeight(), Bitmap.Config.ARGB_8888);
		mv.draw(new Canvas(b));
		float[] p = onView(mv, x, y);
		return b.getPixel((int) p[0], (int) p[1]);
	}

	@Test
	public void savePhotoDownloadsIntoThePhotoFolderAndSaysWhere() throws Exception {
		// The file comes from the stub's file URL, and the success toast carries the saved path
		// after its prefix.
		js.nativeSavePhoto(StubBackend.FILE_URL + "icon_1001.jpg");
		TestSupport.waitFor("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存路径:"));
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片保存路径:".length()));
		// The file lands in the photo folder under the SD base path with the backend's bytes
		// unchanged.
		assertEquals(new File(CommUtils.getSDBasePath(main), "photo"), saved.getParentFile());
		assertTrue(Arrays.equals(backend.files().get("icon_1001.jpg"), Files.readAllBytes(saved.toPath())));

		// A name the backend lacks ends with the failure toast.
		js.nativeSavePhoto(StubBackend.FILE_URL + "none.jpg");
		TestSupport.waitFor("failure", () -> "图片保存图片失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
