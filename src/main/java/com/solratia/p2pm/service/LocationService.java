package com.solratia.p2pm.service;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solratia.p2pm.util.CommUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位服务：包装 LocationClient，并保存最近一次有效定位
 */
public class LocationService {

	/** 最近一次有效定位（MainActivity 的监听器写入），未定位时为 null */
	public static BDLocation location = null;

	/** 为 true 时 MainActivity 暂停时停止定位；默认 false，车队界面在前台时仍需定位 */
	public static boolean stopLocation = false;

	private LocationClient client;
	private final Object lock = new Object();

	public LocationService(Context context) {
		synchronized (lock) {
			client = new LocationClient(context);
			client.setLocOption(getDefaultLocationClientOption());
		}
	}

	/**
	 * 上报位置的 position 命令（一行 JSON，MessageService.sendCommand(String) 发送）；未定位时为 null
	 */
	public static String getPositionString() {
		BDLocation loc = location;
		if (loc == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "position");
		map.put("latitude", String.valueOf(loc.getLatitude()));
		map.put("longitude", String.valueOf(loc.getLongitude()));
		map.put("city", loc.getCity() == null ? "" : loc.getCity());
		map.put("addr", loc.getAddrStr() == null ? "" : loc.getAddrStr());
		return CommUtils.mapToString(map);
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/** 设置定位参数；定位中则先停止，需再次 start */
	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		synchronized (lock) {
			if (client.isStarted()) {
				client.stop();
			}
			client.setLocOption(option);
		}
		return true;
	}

	/** 默认参数：GPS 与网络定位，每 10 秒一次，需要城市和地址 */
	public LocationClientOption getDefaultLocationClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setScanSpan(10000);
		option.setIsNeedAddress(true);
		return option;
	}

	public void start() {
		synchronized (lock) {
			if (!client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (lock) {
			if (client.isStarted()) {
				client.stop();
			}
		}
	}
}
