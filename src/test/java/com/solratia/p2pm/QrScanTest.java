/*
 * Checks that the QR bridge call opens the scanner and asks for the camera permission, and that a
 * decoded code reaches the page as an escaped JavaScript string. setUp waits for the portal page
 * and registers one back camera with orientation 90. openScanner calls nativeQrCode and builds the
 * scanner from the started intent. Frames are synthetic NV21 buffers fed through the shadow
 * camera's preview callback, and the test waits on the web view's last loaded URL.
 */
package com.solratia.p2pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solratia.p2pm.activity.ErcodeScanActivity;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.view.NativeWebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The page's nativeQrCode: the scanner reads camera preview frames and hands the code's text to the page. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

	private static final int W = 640, H = 480; // the preview size the camera reports

	private MainActivity main;

	@Before
	public void setUp() {
		main = TestSupport.startApp(null);
		// Waiting for the portal URL first lets the denied test tell that no callback URL replaced
		// it.
		TestSupport.waitFor("portal load", () -> Const.APP_PORTAL_URL.equals(shadowOf(main.webView).getLastLoadedUrl()));
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	@After
	public void tearDown() {
		main.webView.release();
		TestSupport.stopService();
	}

	@Test
	public void scannedCodeGoesToThePageQuotesEscaped() throws Exception {
		ErcodeScanActivity scan = openScanner();
		// first scan: the camera permission is asked for and granted
		PermissionsRequest ask = shadowOf(scan).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(ask.requestedPermissions));
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The grant is recorded with the shadow application before the result arrives, so a later
		// permission check passes too.
		scan.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		SurfaceView preview = (SurfaceView) scan.findViewById(J.id("preview_view"));
		// The test fires surfaceCreated on each registered callback itself, so the scanner opens
		// the camera and starts the preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		ShadowCamera cam = shadowOf(camera);
		assertTrue(cam.isPreviewing());

		// a frame without a code: the scanner asks for the next one and stays open
		cam.invokePreviewCallback(frame(null));
		camera.setOneShotPreviewCallback(null); // a one-shot callback is used up by its frame
		// With the callback cleared first, the wait only passes once the scanner registers itself
		// again for the next frame.
		TestSupport.waitFor("next frame asked", () -> ReflectionHelpers.getField(cam, "previewCallback") == scan);
		assertFalse(scan.isFinishing());

		// The text holds a double quote, an apostrophe, a backslash, non-ASCII characters and a
		// percent sign.
		cam.invokePreviewCallback(frame("He said \"hi\", it's 扫码 C:\\d 5%"));
		// Each quote and the backslash gains a backslash, the non-ASCII characters stay, and %
		// becomes %25; the scanner then finishes.
		TestSupport.waitFor("page callback", () -> "javascript:onScan('He said \\\"hi\\\", it\\'s 扫码 C:\\\\d 5%25')"
				.equals(shadowOf(main.webView).getLastLoadedUrl()));
		assertTrue(scan.isFinishing());
	}

	@Test
	public void deniedCameraClosesTheScannerAndTellsTheUser() {
		ErcodeScanActivity scan = openScanner();
		PermissionsRequest ask = shadowOf(scan).getLastRequestedPermission();
		scan.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		TestSupport.idleFor(10);
		assertTrue(scan.isFinishing());
		assertEquals("没有相机权限，无法扫描二维码", ShadowToast.getTextOfLatestToast());
		// The page got no callback, since its last URL is still the portal.
		assertEquals(Const.APP_PORTAL_URL, shadowOf(main.webView).getLastLoadedUrl());
	}

	private ErcodeScanActivity openScanner() {
		((NativeWebView.AndroidJavaScriptInterface) shadowOf(main.webView).getJavascriptInterface("Android")).nativeQrCode("onScan");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ErcodeScanActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ErcodeScanActivity.class, intent).setup().get();
	}

	/** An NV21 preview frame, white, with the QR code of text (if any) in the middle. */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a W*H luma plane followed by W*H/2 interleaved chroma bytes: 640 * 480 * 3 / 2 =
		// 460800. Luma 0xFF is white and chroma 0x80 is neutral.
		byte[] data = new byte[W * H * 3 / 2];
		Arrays.fill(data, 0, W * H, (byte) 0xFF);
		Arrays.fill(data, W * H, data.length, (byte) 0x80);
		if (text != null) {
			// The code is 300 x 300 and encoded as UTF-8, so the non-ASCII part survives.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					if (m.get(x, y)) {
						// Dark modules set luma to 0. Offsets 170 = (640 - 300) / 2 and 90 = (480
						// - 300) / 2 centre the code.
						data[(y + 90) * W + x + 170] = 0;
					}
				}
			}
		}
		return data;
	}
}
