/*
 * One album folder with its display name, its images and their count, as filled by AlbumHelper.
 */
package com.solratia.p2pm.misc;

import java.util.List;

/**
 * 相册目录
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
