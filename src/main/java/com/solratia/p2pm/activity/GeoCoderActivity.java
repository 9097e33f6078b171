/*
 * Shows one place on a Baidu map with a marker, under a title that is the address, else the city,
 * else a default label. Coordinates from the latitude and longitude extras come first. Only when
 * they fail to parse does the code ask the geocoder to resolve city and addr, and then the marker
 * is placed when the asynchronous result arrives. The MapView's lifecycle calls are passed on from
 * onPause, onResume and onDestroy, and a geocoder, if one was made, is destroyed with the screen.
 */
package com.solratia.p2pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.solratia.p2pm.util.J;

import org.apache.commons.lang3.StringUtils;

/**
 * 在地图上标出一个地点：extras latitude/longitude（字符串），没有经纬度时按 city + addr 地理编码
 */
public class GeoCoderActivity extends BaseActivity {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private GeoCoder geoCoder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("activity_geocoder"));

		String addr = getIntent().getStringExtra("addr");
		String city = getIntent().getStringExtra("city");
		String latitude = getIntent().getStringExtra("latitude");
		String longitude = getIntent().getStringExtra("longitude");
		J.e("地图定位, city:" + city + " addr:" + addr + " latitude:" + latitude + " longitude:" + longitude);

		Button btn_back = (Button) findViewById(J.id("btn_back"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(J.id("tv_title"));
		tv_title.setText(StringUtils.isNotEmpty(addr) ? addr : (StringUtils.isNotEmpty(city) ? city : "位置"));

		mMapView = (MapView) findViewById(J.id("bmapView"));
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));

		// Example: the extras " 31.2 " and "121.5" trim and parse into a LatLng. A null or
		// non-numeric value in either extra gives null, which leads to geocoding.
		LatLng latlng = toLatLng(latitude, longitude);
		if (latlng != null) {
			mark(latlng);
		} else if (StringUtils.isNotEmpty(addr) || StringUtils.isNotEmpty(city)) {
			// The geocoder is created only on this path, which is why onDestroy checks it for
			// null.
			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
					// A missing result or location gets the same toast as a request that was
					// refused.
					if (result == null || result.getLocation() == null) {
						J.toast("未能找到该地址");
					} else {
						mark(result.getLocation());
					}
				}
			});
			// A false return is treated as a failure at once.
			if (!geoCoder.geocode(new GeoCodeOption().city(city).address(addr))) {
				J.toast("未能找到该地址");
			}
		} else {
			J.toast("没有位置信息");
		}
	}

	/** null unless both are numbers */
	private static LatLng toLatLng(String latitude, String longitude) {
		try {
			// A null extra throws NullPointerException at trim and a bad number throws
			// NumberFormatException; both are caught and mean no coordinates.
			return new LatLng(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	private void mark(LatLng latlng) {
		// Clearing first means the map never holds more than one marker, even when mark runs
		// again.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(latlng)
				.icon(BitmapDescriptorFactory.fromResource(J.drawableId("icon_gcoding"))));
		// Moves the center to the point and keeps the zoom of 16 set in onCreate.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}
}
