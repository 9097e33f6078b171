// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image (its own bitmap copy, or a drawable resource).
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	/** The image; null for a resource image not yet drawn, or after recycle. */
	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	public synchronized void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	synchronized Bitmap load(Resources res) {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(res, resId);
		}
		return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
	}
}
