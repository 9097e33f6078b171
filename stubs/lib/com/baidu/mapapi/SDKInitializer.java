// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context the other stand-ins need.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static volatile Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
