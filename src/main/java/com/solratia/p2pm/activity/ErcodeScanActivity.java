/*
 * Scans a QR code from the rear camera preview and reports the decoded text through the
 * notification center, under the name passed in the notificationMethod extra. onResume opens the
 * camera, asking for the runtime permission first where needed, and onPause releases it. The
 * preview starts only once both the camera and the surface holder exist, whichever of the two
 * arrives second. Frames are requested one at a time and each is decoded on a single background
 * thread. The outcome returns to the UI thread: a miss asks for the next frame, and a hit sets
 * done, posts the result and finishes.
 */
package com.solratia.p2pm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.solratia.p2pm.ercode.ViewfinderResultPointCallback;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.view.ErcodeScanView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 二维码扫描：相机预览的每一帧交给ZXing识别，识别成功后以 notificationMethod 发出通知（userInfo result），然后关闭
 */
public class ErcodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final int REQUEST_CAMERA = 11;

	private SurfaceView previewView;
	private ErcodeScanView viewfinderView;
	private String notificationMethod;
	/**
	 * A single reader shared by every frame; it is used only inside the synchronized decode and is
	 * reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * With one worker thread at most one frame is decoded at a time.
	 */
	private final ExecutorService decodeService = Executors.newSingleThreadExecutor();
	private Camera camera;
	private int previewWidth, previewHeight;
	/** Non-null while the preview surface exists. */
	private SurfaceHolder holder;
	/**
	 * True while the permission dialog is showing, so the onResume that follows the dialog does
	 * not ask a second time.
	 */
	private boolean askingPermission;
	/** Set once a code was found: later frames are ignored. */
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("fragment_code_scan"));
		previewView = (SurfaceView) findViewById(J.id("preview_view"));
		viewfinderView = (ErcodeScanView) findViewById(J.id("viewfinder_view"));
		notificationMethod = getIntent().getStringExtra("notificationMethod");

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limits the reader to QR codes and reads their text as UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Points found during decoding are passed to the viewfinder view.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
		reader.setHints(hints);
		// The holder callbacks set and clear holder, and openCamera checks it before starting the
		// preview.
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// Releasing the camera on pause lets other apps use it; onResume opens it again.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// After shutdownNow, onPreviewFrame sees isShutdown and drops any late frames instead of
		// submitting them.
		decodeService.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		askingPermission = false;
		// An empty grantResults, which means the request was interrupted, is handled like a denial
		// and closes the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			J.toast("没有相机权限，无法扫描二维码");
			finish();
		}
	}

	private void openCamera() {
		// Stops a second open, a second permission request while the dialog is up, and a reopen
		// after a code was already handled.
		if (camera != null || askingPermission || done) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			askingPermission = true;
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		try {
			// Falls back to camera 0 when no camera reports a back-facing lens.
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					id = i;
					break;
				}
			}
			camera = Camera.open(id);
			Camera.getCameraInfo(id, info);
			// Example: a sensor at 90 degrees with the display at 0 gives (90 - 0 + 360) % 360 =
			// 90, and with the display at 90 it gives 0. Adding 360 keeps the value non-negative
			// before the modulo.
			int rotation = (info.orientation - displayDegrees() + 360) % 360;
			camera.setDisplayOrientation(rotation);
			Camera.Parameters params = camera.getParameters();
			// Continuous autofocus is set only when the device lists it; otherwise the default
			// focus mode stays.
			if (params.getSupportedFocusModes() != null
					&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}
			// The preview size is read back after setParameters because it is the size of the
			// frames, and decode needs that size to interpret the bytes.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			viewfinderView.setCameraPreview(previewWidth, previewHeight, rotation);
			// If the surface is not ready yet, surfaceCreated starts the preview later.
			if (holder != null) {
				startPreview();
			}
		} catch (Exception e) {
			J.e("打开相机失败：" + e);
			J.toast("无法打开相机");
			// Releasing a half-opened camera resets camera to null, so the guard in openCamera
			// lets a later resume try again.
			closeCamera();
		}
	}

	private int displayDegrees() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90: return 90;
		case Surface.ROTATION_180: return 180;
		case Surface.ROTATION_270: return 270;
		default: return 0;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// The preview runs without a frame callback until this line arms the first one-shot
			// request.
			requestFrame();
		} catch (Exception e) {
			J.e("相机预览失败：" + e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Removes any pending one-shot callback before the preview stops and the camera is
			// released; setting camera to null then lets openCamera run again.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Asks the camera for one more preview frame (onPreviewFrame). */
	private void requestFrame() {
		if (camera != null && !done) {
			// A one-shot callback delivers a single frame and then drops itself, so every frame
			// has to be asked for again after the previous decode.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Without a holder, openCamera skips startPreview until surfaceCreated supplies a new one.
		holder = null;
	}

	/** A camera frame (NV21): decoded off the UI thread, the outcome handled back on it. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera c) {
		// The size is copied into locals before the hop to the worker thread.
		final int width = previewWidth, height = previewHeight;
		// Drops frames after a hit, null buffers, and frames that arrive after onDestroy.
		if (done || data == null || decodeService.isShutdown()) {
			return;
		}
		decodeService.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleResult(text);
					}
				});
			}
		});
	}

	/** The text of the QR code in the frame, or null. */
	synchronized String decode(byte[] data, int width, int height) {
		try {
			// The crop covers the whole frame, and only the first width*height bytes are read,
			// which is the luminance plane at the start of an NV21 buffer.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} catch (RuntimeException e) {
			J.e("二维码解码异常：" + e);
			return null;
		} finally {
			// The reader keeps state between decodeWithState calls, so it is reset after every
			// attempt, whether or not it succeeded.
			reader.reset();
		}
	}

	private void handleResult(String text) {
		// A result that arrives after done is set, or while the activity is finishing, is ignored,
		// so only the first hit is posted.
		if (done || isFinishing()) {
			return;
		}
		if (text == null) {
			// A miss arms the next frame, which keeps the one-frame-per-decode loop running.
			requestFrame();
			return;
		}
		// Setting done before posting stops openCamera, requestFrame and onPreviewFrame from doing
		// any further work.
		done = true;
		J.e("扫描到二维码：" + text);
		NSDictionary params = new NSDictionary();
		params.put("result", text);
		NSNotificationCenter.defaultCenter().postNotification(notificationMethod, null, params);
		finish();
	}
}
