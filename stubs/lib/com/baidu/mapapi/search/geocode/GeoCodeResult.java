// Stand-in for the Baidu map SDK's GeoCodeResult: where an address lies (no location when not found).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
	private final String address;
	private final LatLng location;

	GeoCodeResult(String address, LatLng location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	/** Null when the address was not found. */
	public LatLng getLocation() {
		return location;
	}
}
