/*
 * One album image with its store id, file path, optional thumbnail path, a selection flag and an
 * optional decoded bitmap; the public fields and the accessors read the same state.
 */
package com.solratia.p2pm.misc;

import android.graphics.Bitmap;

/**
 * 相册中的一张图片
 */
public class ImageItem {
	public String imageId;
	/**
	 * Null when the store had no thumbnail for this image id.
	 */
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	private Bitmap bitmap;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
