// Stand-in for the Baidu location SDK's LocationClient: reports the fixes of Android's LocationManager (the last known
// one on start), with city and address from Android's Geocoder, to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	private final LocationListener fixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks the network provider (and GPS when the option says so) for updates; reports the newest last known fix. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		Location last = null;
		for (String provider : lm.getAllProviders()) {
			if (!LocationManager.NETWORK_PROVIDER.equals(provider)
					&& !(option.isOpenGps() && LocationManager.GPS_PROVIDER.equals(provider))) {
				continue;
			}
			try {
				// Unlike the Baidu SDK, where a scan span under 1000 ms asks for one fix only,
				// this stub passes any span (0 included) as the minimum time between fixes and
				// keeps getting updates until stop().
				lm.requestLocationUpdates(provider, option.getScanSpan(), 0, fixes, Looper.getMainLooper());
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			} catch (SecurityException e) {
				// no location permission: nothing to report
			}
		}
		if (last != null) {
			report(last);
		}
	}

	public void stop() {
		started = false;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			lm.removeUpdates(fixes);
		}
	}

	private void report(Location fix) {
		final BDLocation location = new BDLocation();
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		location.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		if (!option.isNeedAddress() || !Geocoder.isPresent()) {
			deliver(location);
			return;
		}
		final Geocoder geocoder = new Geocoder(context);
		final double lat = fix.getLatitude(), lng = fix.getLongitude();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					fill(location, addresses);
					deliver(location);
				}

				@Override
				public void onError(String message) {
					deliver(location);
				}
			});
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						fill(location, geocoder.getFromLocation(lat, lng, 1));
					} catch (Exception e) {
						// no address then
					}
					deliver(location);
				}
			}).start();
		}
	}

	private static void fill(BDLocation location, List<Address> addresses) {
		if (addresses != null && !addresses.isEmpty()) {
			Address a = addresses.get(0);
			location.setCity(a.getLocality());
			location.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
		}
	}

	private void deliver(final BDLocation location) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}
}
