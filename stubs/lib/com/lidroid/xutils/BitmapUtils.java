// Stand-in for xUtils 2 BitmapUtils: loads file paths, assets/... and http(s) images off the UI thread into views.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

public class BitmapUtils {

	private static final ExecutorService EXECUTOR = HttpUtils.pool("xutils-bitmap");

	private final Context context;
	/**
	 * This cache is in memory only, whereas xUtils BitmapUtils also keeps downloaded images in a
	 * disk cache, so here an evicted http image is fetched again.
	 */
	private final LruCache<String, Bitmap> cache;
	/** The uri each view was last asked to show, so a late load does not land on a recycled view. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		cache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount());
			}
		};
	}

	/** Shows the image at uri (a file path, "assets/..." or an http(s) URL) in an ImageView, else as the view's background. */
	public <T extends View> void display(final T container, final String uri) {
		if (container == null) {
			return;
		}
		synchronized (wanted) {
			wanted.put(container, uri);
		}
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		Bitmap cached = cache.get(uri);
		if (cached != null) {
			show(container, uri, cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap b = load(uri);
					if (b != null) {
						cache.put(uri, b);
						show(container, uri, b);
					}
				} catch (Exception e) {
					// Failures are only logged, whereas xUtils can show a configured failure image
					// and report to a load callback, and this stub has neither.
					Log.w("BitmapUtils", "load failed: " + uri + " " + e);
				}
			}
		});
	}

	/**
	 * Clears memory only, whereas in xUtils clearCache also empties the disk cache.
	 */
	public void clearCache() {
		cache.evictAll();
	}

	private void show(final View view, final String uri, final Bitmap b) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			HttpUtils.post(new Runnable() {
				@Override
				public void run() {
					show(view, uri, b);
				}
			});
			return;
		}
		synchronized (wanted) {
			if (!uri.equals(wanted.get(view))) {
				return;
			}
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(b);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), b));
		}
	}

	private Bitmap load(String uri) throws IOException {
		byte[] data;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			try {
				if (c.getResponseCode() / 100 != 2) {
					return null;
				}
				data = HttpUtils.readAll(c.getInputStream());
			} finally {
				c.disconnect();
			}
		} else if (uri.startsWith("assets/")) {
			data = HttpUtils.readAll(context.getAssets().open(uri.substring(7)));
		} else {
			data = HttpUtils.readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
		}
		// decode at most about screen size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int max = Math.max(480, Math.max(dm.widthPixels, dm.heightPixels));
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}
}
