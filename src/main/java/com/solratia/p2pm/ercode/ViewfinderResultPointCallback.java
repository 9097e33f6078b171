/*
 * Forwards each possible result point that ZXing reports during decoding to the scan view given in
 * the constructor.
 */
package com.solratia.p2pm.ercode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.solratia.p2pm.view.ErcodeScanView;

/**
 * 二维码识别结果回调
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
	
	private final ErcodeScanView viewfinderView;
	
	public ViewfinderResultPointCallback(ErcodeScanView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}
	
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
