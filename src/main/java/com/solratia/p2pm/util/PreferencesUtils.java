/*
 * Reads and writes string, int and boolean values in one private preferences file named by
 * WEGO_PERFS, reached through J.application. Every call looks the file up again, so reassigning
 * the public WEGO_PERFS moves all later reads and writes to another file. Missing keys read as "",
 * 0 or false. Writes use commit, which stores synchronously, and its result is ignored.
 */
package com.solratia.p2pm.util;

import android.app.Activity;
import android.content.SharedPreferences;

public class PreferencesUtils {
	public static String WEGO_PERFS = "wego_perfs";

	public static String getSharePreStr(String field) {
		SharedPreferences sp = J.application.getSharedPreferences(WEGO_PERFS,
				Activity.MODE_PRIVATE);
		return sp.getString(field, "");
	}

	public static int getSharePreInt(String field) {
		SharedPreferences sp = J.application.getSharedPreferences(WEGO_PERFS,
				Activity.MODE_PRIVATE);
		return sp.getInt(field, 0);
	}

	public static boolean getSharePreBoolean(String field) {
		SharedPreferences sp = J.application.getSharedPreferences(WEGO_PERFS,
				Activity.MODE_PRIVATE);
		return sp.getBoolean(field, false);
	}

	public static void putSharePre(String field, String value) {
		SharedPreferences sp = J.application.getSharedPreferences(WEGO_PERFS,
				Activity.MODE_PRIVATE);
		sp.edit().putString(field, value).commit();
	}

	public static void putSharePre(String field, int value) {
		SharedPreferences sp = J.application.getSharedPreferences(WEGO_PERFS,
				Activity.MODE_PRIVATE);
		sp.edit().putInt(field, value).commit();
	}

	public static void putSharePre(String field, Boolean value) {
		SharedPreferences sp = J.application.getSharedPreferences(WEGO_PERFS,
				Activity.MODE_PRIVATE);
		sp.edit().putBoolean(field, value).commit();
	}

	/**
	 * Stores an empty string rather than removing the key, so a later read returns "" either way.
	 */
	public static void clearSharePreStr(String field) {
		putSharePre(field, "");
	}
	
	/**
	 * Removes every key in the file, not only those this class wrote.
	 */
	public static void clearSharePres() {
		SharedPreferences sp = J.application.getSharedPreferences(WEGO_PERFS,
				Activity.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
