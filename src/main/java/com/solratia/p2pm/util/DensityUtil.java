package com.solratia.p2pm.util;

import android.content.Context;

/**
 * 单位转换
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
