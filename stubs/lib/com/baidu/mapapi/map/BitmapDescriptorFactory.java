// Stand-in for the Baidu map SDK's BitmapDescriptorFactory.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	/** Decoded when first drawn. */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(null, resId);
	}

	/** Copies the bitmap, so recycling the descriptor leaves the caller's bitmap alone. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		Bitmap copy = bitmap == null ? null
				: bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		return new BitmapDescriptor(copy, 0);
	}
}
