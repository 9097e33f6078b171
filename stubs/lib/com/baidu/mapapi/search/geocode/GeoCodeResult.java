// Stand-in for the Baidu map SDK's GeoCodeResult: where an address lies (no location when not found).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
	private final LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
	}

	/** Null when the address was not found. */
	public LatLng getLocation() {
		return location;
	}
}
