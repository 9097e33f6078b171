/*
 * Caches users by id, and their round-cornered icon bitmaps keyed by the icon file name without
 * its extension. init() loads the saved users into userMap on the cache executor. It then sets
 * ICON_PATH under the SD base path and loads the icon files in that folder. put() stores a user
 * and, once ICON_PATH is set, downloads a missing icon on the general executor to
 * ICON_PATH/name.jpg, adding it to iconMap. getById and getUserIconBitmap read the maps and return
 * null on a miss.
 */
package com.solratia.p2pm.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solratia.p2pm.jdo.User;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.MiscUtil;
import com.solratia.p2pm.util.ThreadUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 *         用户信息缓存
 */
public class UserCache {

	/**
	 * Null until init's background task sets it. loadIcon tests for null.
	 */
	public static String ICON_PATH;

	/**
	 * loadCachedIcon replaces this with a new map, which drops any entries added to the old one.
	 */
	public static Map<String, Bitmap> iconMap = new ConcurrentHashMap<String, Bitmap>();

	private static Map<Long, User> userMap = new ConcurrentHashMap<Long, User>(256);

	/**
	 * The field is volatile, so a flag set on one executor thread is seen by the next. It is set
	 * before loading, so a load that throws is not run again.
	 */
	private static volatile boolean loaded = false;

	/**
	 * 初始化用户缓存
	 */
	public static final void init() {
		ThreadUtil.cacheService.submit(new Runnable() {
			public void run() {
				// Only the first run loads the maps. Later init() calls, including the one made by
				// every put(), find it done and do nothing.
				if (!loaded) {
					J.e("用户缓存开始");
					loaded = true;
					try {
						List<User> users = J.dbUtils.findAll(User.class);
						if (users != null) {
							for (User user : users) {
								J.e("缓存用户: " + user.toSimpleString());
								userMap.put(user.getId(), user);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ICON_PATH = CommUtils.getSDBasePath(J.application)
							+ File.separator + "wego" + File.separator + "icon";
					FileUtil.createFolder(ICON_PATH);
					// Loads the icons saved before. Until then getUserIconBitmap() finds none of
					// them and loadIcon() downloads them again.
					loadCachedIcon();
					J.e("用户缓存完成");
				}
			}
		});
	}

	/**
	 * 获取用户图标跟图标显示名称用相同字符串
	 */
	public static Bitmap getUserIconBitmap(User user) {
		String name = getUserIconName(user);
		// A null name would make ConcurrentHashMap throw, so it is tested first.
		if (StringUtils.isNotEmpty(name) && iconMap.containsKey(name)) {
			return iconMap.get(name);
		}
		return null;
	}

	/**
	 * 圆角转换，失败时返回原图
	 */
	public static Bitmap roundedCornerBitmap(Bitmap src) {
		Bitmap output;

		try {
			output = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int mCURRENT_COLOR = Color.BLACK;

			final Paint paint = new Paint();

			final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

			final float roundPx = 14;

			RectF rectF = new RectF(new Rect(0, 0, src.getWidth(),
					src.getHeight()));

			paint.setAntiAlias(true);

			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(mCURRENT_COLOR);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps src pixels only where the black rounded rectangle, radius 14, was
			// drawn. The corners stay transparent because drawARGB(0,0,0,0) cleared them.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			Rect src2 = new Rect(0, 0, src.getWidth(), src.getHeight());

			canvas.drawBitmap(src, src2, rect, paint);

			return output;
		} catch (Exception e) {
		}

		// Any exception, such as one from a null src, ends here and the original bitmap is
		// returned.
		return src;
	}

	/**
	 * 加载缓存的用户头像
	 */
	public static void loadCachedIcon() {
		iconMap = new ConcurrentHashMap<String, Bitmap>();
		File iconFolder = new File(ICON_PATH);
		File[] iconFiles = iconFolder.listFiles();
		// listFiles gives null when the folder is missing or unreadable. The map then stays empty.
		if (iconFiles == null) {
			return;
		}
		for (File file : iconFiles) {
			String name = file.getName();
			// A file named "u12.jpg" becomes the key "u12", which is the name getUserIconName
			// gives for an icon path ending in u12.jpg.
			name = StringUtils.substringBeforeLast(name, ".");
			Bitmap bitmap = CommUtils.getLoacalBitmap(file, 100);
			bitmap = MiscUtil.toRoundCorner(bitmap, 50);
			iconMap.put(name, bitmap);
			J.i("缓存用户头像: " + name);
		}
	}

	/**
	 * 添加用户信息
	 */
	public final static void put(List<User> users) {
		// Null or empty lists are ignored.
		if (users == null || users.size() <= 0) {
			return;
		}
		for (User user : users) {
			put(user);
		}
	}

	public final static void put(User user) {
		UserCache.init();
		// A null user or one with id 0 is not stored, but loadIcon still runs. For a null user the
		// icon name is null, so nothing is downloaded.
		if (user != null && user.getId() != 0L) {
			userMap.put(user.getId(), user);
		}
		// 下载图标
		loadIcon(user);
	}

	/**
	 * 从图标地址里面截取图标名称
	 */
	private static String getUserIconName(User user) {
		String name = null;
		if (user != null) {
			if (StringUtils.isNotEmpty(user.getIcon())) {
				// Example: "/a/b/u12.png" splits to the last segment "u12.png", which becomes
				// "u12".
				String[] segments = user.getIcon().split("\\/");
				name = segments[segments.length - 1];
				name = StringUtils.substringBeforeLast(name, ".");
			}
		}
		return name;
	}

	/**
	 * 下载头像文件并缓存
	 */
	private static void loadIcon(final User user) {
		String name = getUserIconName(user);

		// Already cached names are not downloaded again, nor any before init has set ICON_PATH. A
		// failed or skipped download adds no entry, so a later put() retries it.
		if (ICON_PATH != null && StringUtils.isNotEmpty(name) && !iconMap.containsKey(name)) {
			final String iconName = name;
			ThreadUtil.executorService.submit(new Runnable() {
				public void run() {
					// Every download is saved with a .jpg extension, whatever the URL's extension
					// is. The map key is the bare name.
					String iconFile = ICON_PATH + File.separator + iconName
							+ ".jpg";
					J.i("下载用户头像：" + iconFile);
					boolean success = CommUtils.downloadHttpFile(user.getIcon(),
							iconFile);
					if (success) {
						J.i("下载并缓存用户头像成功：" + user.toSimpleString());
						Bitmap bitmap = CommUtils
								.getLoacalBitmap(new File(iconFile), 100);
						bitmap = MiscUtil.toRoundCorner(bitmap, 16);// 圆角

						iconMap.put(iconName, bitmap);
					}
				}
			});
		}
	}

	/**
	 * 根据用户id获取用户信息
	 */
	public final static User getById(long userId) {
		// Returns null for an unknown id, or before init has loaded the saved users.
		return userMap != null ? userMap.get(userId) : null;
	}
}
