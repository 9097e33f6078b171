// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of center and/or zoom.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
	final MapStatus change;

	MapStatusUpdate(MapStatus change) {
		this.change = change;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(change.target != null ? change.target : current.target,
				Float.isNaN(change.zoom) ? current.zoom : change.zoom);
	}
}
