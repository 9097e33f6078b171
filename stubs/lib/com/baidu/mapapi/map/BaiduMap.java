// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays and the map status of a MapView (thread-safe).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public synchronized void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		view.postInvalidate();
	}

	public synchronized MapStatus getMapStatus() {
		return status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		synchronized (this) {
			overlays.add(overlay);
		}
		view.postInvalidate();
		return overlay;
	}

	public synchronized void clear() {
		overlays.clear();
		view.postInvalidate();
	}

	/** A copy of the overlays, in the order added. */
	public synchronized List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	synchronized OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}
}
