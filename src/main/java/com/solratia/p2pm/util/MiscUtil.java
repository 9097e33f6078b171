/*
 * Two unrelated helpers. toRoundCorner draws a bitmap through a rounded-rectangle mask into a new
 * ARGB_8888 bitmap and returns null for null. isPositiveInteger accepts only plain digit strings
 * whose value is above zero.
 */
package com.solratia.p2pm.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 杂项工具
 */
public class MiscUtil {

	/**
	 * 圆角图片，px为圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int px) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The output starts fully transparent, so pixels outside the rounded rectangle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), px, px, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn; the paint colour
		// decides coverage, not the final colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 是否正整数（能转为long）
	 */
	public static boolean isPositiveInteger(String s) {
		// At most 18 digits keeps the value below Long.MAX_VALUE, so parseLong cannot overflow.
		// "000" passes the pattern but fails the > 0 test. "+5", "-3" and " 7" fail the pattern.
		if (s == null || !s.matches("\\d{1,18}")) {
			return false;
		}
		return Long.parseLong(s) > 0;
	}
}
