/*
 * The currently picked images, held in one static, shared, mutable list.
 */
package com.solratia.p2pm.misc;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片
 */
public class Bimp {
	public static List<ImageItem> selectBitmap = new ArrayList<ImageItem>();
}
