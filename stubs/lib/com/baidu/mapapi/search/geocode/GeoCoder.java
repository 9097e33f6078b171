// Stand-in for the Baidu map SDK's GeoCoder: finds an address with Android's Geocoder (context from SDKInitializer)
// and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Answers come from the platform Geocoder on the device, not from Baidu's geocoding service, so
 * results and their coordinates can differ from what the Baidu SDK returns.
 */
public class GeoCoder {
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** False when the lookup could not be started (no SDKInitializer context, no geocoder, nothing to look up). */
	public boolean geocode(GeoCodeOption option) {
		Context context = SDKInitializer.getContext();
		String addr = option.address == null ? "" : option.address;
		final String query = option.city == null || addr.contains(option.city) ? addr : option.city + " " + addr;
		if (context == null || !Geocoder.isPresent() || query.trim().isEmpty()) {
			return false;
		}
		final Geocoder geocoder = new Geocoder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					answer(addresses);
				}

				@Override
				public void onError(String message) {
					answer(null);
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Address> addresses = null;
					try {
						addresses = geocoder.getFromLocationName(query, 1);
					} catch (Exception e) {
						// not found then
					}
					answer(addresses);
				}
			}).start();
		}
		return true;
	}

	/**
	 * Only drops the listener: a lookup already started still runs and its answer is discarded,
	 * whereas the SDK's destroy releases the search instance.
	 */
	public void destroy() {
		listener = null;
	}

	private void answer(List<Address> addresses) {
		Address a = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		final GeoCodeResult result = a == null || !a.hasLatitude() || !a.hasLongitude() ? new GeoCodeResult(null)
				: new GeoCodeResult(new LatLng(a.getLatitude(), a.getLongitude()));
		main.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (l != null) {
					l.onGetGeoCodeResult(result);
				}
			}
		});
	}
}
