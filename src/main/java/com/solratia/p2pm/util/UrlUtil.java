/*
 * Form-encodes a string as UTF-8, so a space becomes "+", and returns "" for null.
 */
package com.solratia.p2pm.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码
 */
public class UrlUtil {

	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
