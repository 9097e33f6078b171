package com.solratia.p2pm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.solratia.p2pm.util.J;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描取景框：框外半透明遮罩、边框与四角、移动的扫描线，以及解码中发现的可能结果点
 */
public class ErcodeScanView extends View {

	private static final long ANIMATION_DELAY = 40L;
	private static final int MAX_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int pointColor;
	private List<ResultPoint> possiblePoints = new ArrayList<ResultPoint>();
	private List<ResultPoint> lastPoints = new ArrayList<ResultPoint>();
	private int scanLineTop = -1;
	/** Camera frame size and how far the preview is turned on screen, to place the result points. */
	private int previewWidth, previewHeight, previewRotation;

	public ErcodeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Colours are looked up by resource name through J, so J.init must have run before this
		// view is inflated.
		maskColor = J.color("viewfinder_mask");
		frameColor = J.color("viewfinder_frame");
		pointColor = J.color("possible_result_points");
	}

	/** Set when the camera opens: frame size in camera pixels and the display rotation (0/90/180/270). */
	public void setCameraPreview(int width, int height, int rotation) {
		previewWidth = width;
		previewHeight = height;
		previewRotation = rotation;
	}

	/** Centered square, 5/8 of the shorter side. */
	public Rect getFramingRect() {
		// Example: a 1080x1920 view gives side 675, left 202 and top 622.
		int side = Math.min(getWidth(), getHeight()) * 5 / 8;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	/** Called by ZXing (on the decode thread) for each candidate point. */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possiblePoints.add(point);
			if (possiblePoints.size() > MAX_POINTS) {
				// Dropping the oldest point keeps at most MAX_POINTS in the list.
				possiblePoints.remove(0);
			}
		}
		// postInvalidate is used because this runs off the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// The four bands above, left of, right of and below the frame cover the rest of the view
		// without overlapping.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 边框与四角
		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
		// Each corner bracket is a tenth of the frame width long and 8 px thick, drawn inside the
		// frame.
		int len = frame.width() / 10, th = 8;
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + th, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + th, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + th, paint);
		canvas.drawRect(frame.right - th, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - th, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + th, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - th, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - th, frame.bottom - len, frame.right, frame.bottom, paint);

		// 扫描线
		if (scanLineTop < frame.top || scanLineTop >= frame.bottom - 4) {
			scanLineTop = frame.top;
		} else {
			scanLineTop += 5;
		}
		canvas.drawRect(frame.left + 6, scanLineTop, frame.right - 6, scanLineTop + 3, paint);

		// 可能的结果点：本轮实心，上一轮淡化
		List<ResultPoint> current;
		List<ResultPoint> last;
		// Swapping lists under the lock means the decode thread adds to a fresh list while this
		// frame draws the old one. This frame's points become next frame's faded batch.
		synchronized (this) {
			current = possiblePoints;
			last = lastPoints;
			possiblePoints = new ArrayList<ResultPoint>();
			lastPoints = current;
		}
		paint.setColor(pointColor);
		drawPoints(canvas, current, 6f, 0xFF);
		drawPoints(canvas, last, 3f, 0x50);

		// Each draw schedules the next one, so the animation runs for as long as the view keeps
		// drawing.
		postInvalidateDelayed(ANIMATION_DELAY);
	}

	private void drawPoints(Canvas canvas, List<ResultPoint> points, float radius, int alpha) {
		if (points.isEmpty() || previewWidth <= 0 || previewHeight <= 0) {
			return;
		}
		paint.setAlpha(alpha);
		// At 90 and 270 degrees the preview is shown turned, so the view's width matches the
		// frame's height.
		boolean turned = previewRotation == 90 || previewRotation == 270;
		float sw = turned ? previewHeight : previewWidth;
		float sh = turned ? previewWidth : previewHeight;
		for (ResultPoint p : points) {
			float x = p.getX(), y = p.getY(), sx, sy;
			switch (previewRotation) {
			// Example: a 640x480 frame at 90 degrees maps the point (100, 50) to (430, 100) with
			// sw 480 and sh 640. On a 1080x1440 view the circle lands at (967.5, 225).
			case 90: sx = previewHeight - y; sy = x; break;
			case 180: sx = previewWidth - x; sy = previewHeight - y; break;
			case 270: sx = y; sy = previewWidth - x; break;
			default: sx = x; sy = y;
			}
			canvas.drawCircle(sx * getWidth() / sw, sy * getHeight() / sh, radius, paint);
		}
		// Full alpha is restored so later draws with the shared paint are not faded.
		paint.setAlpha(0xFF);
	}
}
