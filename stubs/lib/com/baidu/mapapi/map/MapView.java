// Stand-in for the Baidu map SDK's MapView: a plain view that draws its BaiduMap's markers (Web Mercator around the
// map center, no tiles) and reports taps on them.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(236, 232, 224));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	/** Markers by zIndex, lowest (drawn first) to highest. */
	private List<Marker> markers() {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		Collections.sort(list, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.zIndex - b.zIndex;
			}
		});
		return list;
	}

	/** Screen point of a position: 256 * 2^zoom px around the world at the equator. */
	private PointF toScreen(LatLng p, MapStatus status) {
		double size = 256 * Math.pow(2, status.zoom) * getResources().getDisplayMetrics().density;
		return new PointF((float) ((mercX(p) - mercX(status.target)) * size + getWidth() / 2.0),
				(float) ((mercY(p) - mercY(status.target)) * size + getHeight() / 2.0));
	}

	private static double mercX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double mercY(LatLng p) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		for (Marker m : markers()) {
			// Under the descriptor's lock, so another thread cannot recycle the bitmap mid-draw.
			synchronized (m.getIcon()) {
				Bitmap b = m.getIcon().load(getResources());
				if (b != null) {
					PointF pt = toScreen(m.getPosition(), status);
					canvas.drawBitmap(b, pt.x - b.getWidth() / 2f, pt.y - b.getHeight(), null);
				}
			}
		}
	}

	/** A tap goes to the topmost marker under it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			BaiduMap.OnMarkerClickListener listener = map.getOnMarkerClickListener();
			List<Marker> list = markers();
			MapStatus status = map.getMapStatus();
			for (int i = list.size() - 1; i >= 0 && listener != null; i--) {
				Marker m = list.get(i);
				Bitmap b = m.getIcon().load(getResources());
				PointF pt = toScreen(m.getPosition(), status);
				if (b != null && Math.abs(event.getX() - pt.x) <= b.getWidth() / 2f
						&& event.getY() <= pt.y && event.getY() >= pt.y - b.getHeight()) {
					listener.onMarkerClick(m);
					break;
				}
			}
			performClick();
		}
		return true;
	}
}
