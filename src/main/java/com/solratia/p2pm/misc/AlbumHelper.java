/*
 * Reads the device's images from MediaStore, groups them into buckets by folder, and attaches
 * thumbnail paths, caching the result in a single shared instance. init must give it a Context
 * before the first build; without one the build yields an empty list. getImagesBucketList builds
 * on first use or on refresh and otherwise reuses the cached buckets. It always returns a new
 * list, but the ImageBucket objects inside are shared. Thumbnails come from a separate query and
 * are joined to images by image id.
 */
package com.solratia.p2pm.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solratia.p2pm.util.J;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取系统相册：MediaStore 中的图片按目录分组，带上缩略图路径
 */
public class AlbumHelper {
	/**
	 * Created lazily in the synchronized getHelper, so all callers share one set of buckets.
	 */
	private static AlbumHelper instance;

	private ContentResolver cr;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * False until a build runs after the last init. A build that finds no resolver or no cursor
	 * still sets it, so that empty result is reused until refresh or init.
	 */
	private boolean built = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * Each init starts fresh, so the next list is read from the store again.
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
		built = false;
	}

	/**
	 * A new list each call (callers add to and clear it); without refresh the buckets read
	 * since the last init are reused.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !built) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(buckets);
	}

	private void buildImagesBucketList() {
		buckets = new ArrayList<ImageBucket>();
		built = true;
		if (cr == null) {
			return;
		}
		// Thumbnails are read first so that each item can look up its thumbnail as it is created.
		Map<String, String> thumbs = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cur = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns);
		if (cur == null) {
			return;
		}
		// LinkedHashMap keeps the buckets in the order in which the cursor first reaches each one.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		try {
			int idIdx = cur.getColumnIndex(MediaStore.Images.Media._ID);
			int bucketIdIdx = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int nameIdx = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dataIdx = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cur.moveToNext()) {
				String path = dataIdx < 0 ? null : cur.getString(dataIdx);
				// Rows without a file path are skipped.
				if (path == null || path.length() == 0) {
					continue;
				}
				// Without an id column the path is used as the id, and that matches no thumbnail.
				String id = idIdx < 0 ? path : cur.getString(idIdx);
				String name = nameIdx < 0 ? null : cur.getString(nameIdx);
				// A missing bucket name becomes the parent folder's name, so /x/Camera/a.jpg gives
				// Camera; a path with no parent gives an empty name.
				if (name == null) {
					File parent = new File(path).getParentFile();
					name = parent == null ? "" : parent.getName();
				}
				// The grouping key is the bucket id, or the name when no id is present, so two
				// folders with the same name stay separate whenever ids exist.
				String key = bucketIdIdx < 0 || cur.getString(bucketIdIdx) == null ? name : cur.getString(bucketIdIdx);
				ImageBucket bucket = map.get(key);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(key, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = path;
				item.thumbnailPath = thumbs.get(id);
				bucket.imageList.add(item);
				// count equals imageList.size(), since only this loop fills the bucket.
				bucket.count++;
			}
		} finally {
			cur.close();
		}
		buckets.addAll(map.values());
		J.e("相册读取完成，目录数：" + buckets.size());
	}

	/** image_id -> thumbnail path; empty when the store has no thumbnails. */
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbs = new HashMap<String, String>();
		try {
			String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
			Cursor cur = query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns);
			if (cur == null) {
				return thumbs;
			}
			try {
				int idIdx = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
				int dataIdx = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				// The column checks sit in the loop condition, so a missing column ends the loop
				// before any row is read.
				while (idIdx >= 0 && dataIdx >= 0 && cur.moveToNext()) {
					String data = cur.getString(dataIdx);
					if (data != null && data.length() > 0) {
						// A later row for the same image id replaces the earlier path.
						thumbs.put(cur.getString(idIdx), data);
					}
				}
			} finally {
				cur.close();
			}
		} catch (Exception e) {
			J.e("读取缩略图失败：" + e);
		}
		return thumbs;
	}

	/** Asks for the given columns, and for all columns when the store lacks some of them. */
	private Cursor query(Uri uri, String[] columns) {
		try {
			return cr.query(uri, columns, null, null, null);
		} catch (Exception e) {
			try {
				// Retrying with a null projection returns every column, and callers detect missing
				// ones through getColumnIndex returning -1.
				return cr.query(uri, null, null, null, null);
			} catch (Exception e2) {
				J.e("查询失败：" + uri + " " + e2);
				return null;
			}
		}
	}
}
