/*
 * setSrcPath decodes an image, scaled down to fit MAX_SIDE, into a read-only source copy and a
 * mutable result drawn through resultCanvas. Touches are mapped from view to image coordinates.
 * Each cell within brush of the finger, or along the path since the last point, gets an effect or
 * is erased back to the source. onDraw fits the result centred in the view. clear restores the
 * source, and save writes the result over srcPath. Nothing paints or saves until an image has
 * loaded.
 */
package com.solratia.p2pm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solratia.p2pm.util.J;

import java.io.FileOutputStream;

/**
 * 马赛克/模糊涂抹视图：图片按格子划分，手指划过的格子画上所选效果，save() 写回原文件
 */
public class MosaicView extends View {

	public enum Effect {
		GRID, BLUR, COLOR
	}

	/** Loaded images fit in this many pixels a side. */
	private static final int MAX_SIDE = 2048;

	private String srcPath;
	private Bitmap bmSrc;       // the image as loaded
	private Bitmap bmBlur;      // blurred copy, made on first use
	private Bitmap bmResult;    // the image with the strokes
	private Canvas resultCanvas;
	private int cell;           // cell size in image pixels
	private int brush;          // brush half-width in image pixels

	private Effect effect = Effect.GRID;
	private int mosaicColor = 0xFF4D4D4D;
	private boolean erase = false;

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect imageRect = new Rect(); // where the image sits in the view
	private final Paint copyPaint = new Paint(); // copies pixels as they are
	private float lastX, lastY;
	private boolean stroking = false;

	public MosaicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	public void setSrcPath(String path) {
		srcPath = path;
		bmSrc = null;
		bmBlur = null;
		bmResult = null;
		resultCanvas = null;
		stroking = false;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Example: a 5000x3000 image gives 5000 and then 2500 above 2048, so sample becomes 4
			// and the decode is 1250x750.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			Bitmap bm = path == null ? null : BitmapFactory.decodeFile(path, opts);
			if (bm != null) {
				bmSrc = bm.copy(Bitmap.Config.ARGB_8888, false);
				bmResult = bm.copy(Bitmap.Config.ARGB_8888, true);
				resultCanvas = new Canvas(bmResult);
				int side = Math.max(bmSrc.getWidth(), bmSrc.getHeight());
				// The cell is one fortieth of the longer side and at least 4; 1250 gives 31. brush
				// equals cell, so each touch covers 3 cells per axis, fewer at the edges.
				cell = Math.max(4, side / 40);
				brush = cell;
			}
		} catch (Throwable e) {
			J.e("加载图片失败：" + path + " " + e);
		}
		if (bmSrc == null) {
			J.e("无法加载图片：" + path);
		}
		requestLayout();
		invalidate();
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}

	public void setMosaicColor(int color) {
		this.mosaicColor = color;
	}

	public void setErase(boolean erase) {
		this.erase = erase;
	}

	/** Drops all strokes. */
	public void clear() {
		if (bmSrc == null) {
			return;
		}
		// SRC mode replaces the pixels outright instead of blending over the strokes.
		resultCanvas.drawBitmap(bmSrc, 0, 0, copyPaint);
		invalidate();
	}

	/** Writes the image with its strokes over the source file as JPEG. */
	public boolean save() {
		if (bmResult == null || srcPath == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(srcPath);
			// Quality is 90. The file is replaced by the downsampled result, so a large source
			// comes back smaller.
			boolean ok = bmResult.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return ok;
		} catch (Exception e) {
			J.e("保存图片失败：" + srcPath + " " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bmResult == null) {
			return;
		}
		updateImageRect();
		canvas.drawBitmap(bmResult, null, imageRect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bmSrc == null) {
			return false;
		}
		updateImageRect();
		// One scale serves both axes because updateImageRect keeps the image's aspect ratio, apart
		// from rounding.
		float scale = (float) imageRect.width() / bmSrc.getWidth();
		float x = (event.getX() - imageRect.left) / scale;
		float y = (event.getY() - imageRect.top) / scale;
		int action = event.getActionMasked();
		// A MOVE with no stroke in progress starts one, just like DOWN.
		if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && !stroking)) {
			stroking = true;
			paintAt(x, y);
		} else if (action == MotionEvent.ACTION_MOVE) {
			// fill the way from the last point, a cell at a time
			float dx = x - lastX, dy = y - lastY;
			// Example: a 100 px move with cell 31 gives ceil(3.2) = 4 steps of 25 px each. Each
			// step is shorter than a cell, so no cell on the path is skipped.
			int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / cell));
			for (int i = 1; i <= steps; i++) {
				paintAt(lastX + dx * i / steps, lastY + dy * i / steps);
			}
		} else {
			// UP, CANCEL and any other action end the stroke without painting.
			stroking = false;
			return true;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/** The image fitted and centred in the view; the image's own size when not laid out. */
	private void updateImageRect() {
		int w = bmSrc.getWidth(), h = bmSrc.getHeight();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		if (vw <= 0 || vh <= 0) {
			imageRect.set(0, 0, w, h);
			return;
		}
		// Example: a 1250x800 image in a 1000x1000 area gives scale 0.8, a 1000x640 rectangle and
		// a top offset of 180.
		float scale = Math.min((float) vw / w, (float) vh / h);
		int dw = Math.round(w * scale), dh = Math.round(h * scale);
		int left = getPaddingLeft() + (vw - dw) / 2, top = getPaddingTop() + (vh - dh) / 2;
		imageRect.set(left, top, left + dw, top + dh);
	}

	/** Paints (or erases) every cell the brush covers around an image point. */
	private void paintAt(float x, float y) {
		int w = bmSrc.getWidth(), h = bmSrc.getHeight();
		int c0 = Math.max(0, (int) Math.floor((x - brush) / cell));
		// (w - 1) / cell is the last cell index. A last cell cut short by the image edge is
		// clipped by the Math.min calls below.
		int c1 = Math.min((w - 1) / cell, (int) Math.floor((x + brush) / cell));
		int r0 = Math.max(0, (int) Math.floor((y - brush) / cell));
		int r1 = Math.min((h - 1) / cell, (int) Math.floor((y + brush) / cell));
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				paintCell(new Rect(c * cell, r * cell, Math.min(w, (c + 1) * cell), Math.min(h, (r + 1) * cell)));
			}
		}
	}

	private void paintCell(Rect rc) {
		if (erase) {
			resultCanvas.drawBitmap(bmSrc, rc, rc, copyPaint);
		} else if (effect == Effect.BLUR) {
			resultCanvas.drawBitmap(getBlur(), rc, rc, copyPaint);
		} else {
			Paint p = new Paint();
			// GRID averages the source, not the result, so repainting a cell gives the same colour
			// each time.
			p.setColor(effect == Effect.COLOR ? mosaicColor : averageColor(rc));
			resultCanvas.drawRect(new RectF(rc), p);
		}
	}

	private int averageColor(Rect rc) {
		int n = rc.width() * rc.height();
		int[] px = new int[n];
		bmSrc.getPixels(px, 0, rc.width(), rc.left, rc.top, rc.width(), rc.height());
		long r = 0, g = 0, b = 0;
		for (int c : px) {
			r += Color.red(c);
			g += Color.green(c);
			b += Color.blue(c);
		}
		// Alpha is ignored, so the cell is filled with an opaque colour.
		return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
	}

	/** Blur by shrinking and growing back with filtering. */
	private Bitmap getBlur() {
		if (bmBlur == null) {
			int w = bmSrc.getWidth(), h = bmSrc.getHeight();
			// The shrink factor is half a cell, at least 2. With cell 31, f is 15 and a 1250x800
			// image goes to 83x53 and back with filtering.
			int f = Math.max(2, cell / 2);
			Bitmap small = Bitmap.createScaledBitmap(bmSrc, Math.max(1, w / f), Math.max(1, h / f), true);
			bmBlur = Bitmap.createScaledBitmap(small, w, h, true);
		}
		return bmBlur;
	}
}
