package com.solratia.p2pm;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app as Robolectric starts it for tests. The native graphics runtime looks up its Java classes on first
 * use; a first use on an app worker thread that a test's end interrupts aborts the JVM, so the first use
 * (a picture decoded from a file) happens here, on the main thread.
 */
public class TestApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		File file = new File(getCacheDir(), "warm.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		BitmapFactory.decodeFile(file.getPath());
		file.delete();
	}
}
