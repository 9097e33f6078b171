/*
 * ImageView that ignores scaleType and paints its drawable as a circle. onDraw converts the
 * drawable to a bitmap and scales it so its shorter side fills the largest circle inside the
 * padding. The bitmap is centred so the circle crops the overflow, then drawn through a
 * BitmapShader held by the reused paint and matrix.
 */
package com.solratia.p2pm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solratia.p2pm.util.BitmapUtil;

/**
 * 圆形显示图片的ImageView
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no drawable or the padding leaves no room.
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = BitmapUtil.drawable2Bitmap(drawable);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// 居中裁剪填满圆形
		float size = Math.min(w, h);
		// Example: a content area of 200x100 and a 400x300 bitmap give size 100 and scale 1/3. The
		// bitmap becomes about 133x100 and is shifted left by about 16.7 px inside the 100 px
		// square, and the circle crops the sides.
		float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(left + (size - bitmap.getWidth() * scale) / 2f, top + (size - bitmap.getHeight() * scale) / 2f);
		// CLAMP only matters at the edges; the scaled bitmap already covers the whole circle's
		// square.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
	}
}
