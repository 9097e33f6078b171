// Stand-in for the Baidu location SDK's LocationClientOption (the options the stand-in LocationClient honours).
package com.baidu.location;

public class LocationClientOption {
	private int scanSpan;
	private boolean openGps;
	private boolean needAddress;

	/** Minimum time between fixes, in ms. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/** Also use the GPS provider, not only the network one. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	/** Fill in city and address (reverse geocoding). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
