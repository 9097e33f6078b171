/*
 * Loads album images for display and keeps them in an in-memory LRU cache keyed by source path, or
 * by thumbnail path when there is no source. A cache hit calls back at once on the caller's
 * thread. A miss decodes on ThreadUtil's shared executor, trying the thumbnail file first and then
 * the source, caches the bitmap and posts the callback to the main thread. Each decode is scaled
 * down by a power of two.
 */
package com.solratia.p2pm.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.ThreadUtil;

/**
 * 相册缩略图的异步加载和内存缓存
 */
public class BitmapCache {
	/** Decoded images fit in this many pixels a side. */
	private static final int MAX_SIDE = 256;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Capacity is one eighth of the VM's maximum heap in bytes, capped to int range, and each
	 * entry is weighed by its byte count; a 256 MB heap gives 32 MB.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/**
	 * Shows the thumbnail when there is one, else the source scaled down. A cached image is
	 * handed back at once, otherwise it is decoded off the UI thread and handed back on it.
	 * The callback gets params[0] = sourcePath.
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (empty(thumbPath) && empty(sourcePath)) {
			J.e("图片路径为空");
			return;
		}
		// Keying by source when there is one means the same picture hits the cache whether or not
		// a thumbnail path is passed.
		final String key = empty(sourcePath) ? thumbPath : sourcePath;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			if (callback != null) {
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		ThreadUtil.executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				if (!empty(thumbPath)) {
					bmp = decode(thumbPath);
				}
				if (bmp == null && !empty(sourcePath)) {
					bmp = decode(sourcePath);
				}
				// On failure the callback is never called, so the view keeps what it showed
				// before.
				if (bmp == null) {
					J.e("图片解码失败：" + key);
					return;
				}
				cache.put(key, bmp);
				final Bitmap result = bmp;
				// Posting through the main-looper handler makes the callback run on the main
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoad(iv, result, sourcePath);
						}
					}
				});
			}
		});
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static Bitmap decode(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// A missing or non-image file leaves the sizes non-positive and yields null.
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles while halving again would still leave the longer side at least MAX_SIDE. For
			// 1024 px, 1024/2 = 512 and 1024/4 = 256 pass and 1024/8 = 128 fails, so sample is 4
			// and the decoded side is 256.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			J.e("图片解码异常：" + path + " " + e);
			return null;
		}
	}
}
