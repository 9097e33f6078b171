// Stand-in for the Baidu map SDK's OnGetGeoCoderResultListener (forward geocoding only).
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);
}
