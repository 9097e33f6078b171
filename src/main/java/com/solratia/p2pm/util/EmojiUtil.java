package com.solratia.p2pm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solratia.p2pm.adapter.FaceGVAdapter;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: packages are asset folders (assets/<code>/NN.png, "_del.png" is the delete key).
 * An emoji travels in the text as the token "[<code>_<NN>]", e.g. "[qq_03]" = assets/qq/03.png.
 */
public class EmojiUtil {

	public static final String DEL = "_del.png";

	private static final Pattern TOKEN = Pattern.compile("\\[([a-z0-9]+)_([A-Za-z0-9]+)\\]");

	private static final Pattern HTTP = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#@!$&'()*+,;=%]+");

	private static final Map<String, String> packages = new LinkedHashMap<String, String>();

	static {
		packages.put("qq", "经典");
		packages.put("animal", "动物");
	}

	private static final Map<Integer, String> idToCode = new ConcurrentHashMap<Integer, String>();

	private static final Map<String, List<String>> emojiFiles = new ConcurrentHashMap<String, List<String>>();

	private static final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

	/** code -> 按钮名称, in display order */
	public static Map<String, String> getAllEmojiPackages() {
		return Collections.unmodifiableMap(packages);
	}

	public static void setIdToCode(int id, String code) {
		idToCode.put(id, code);
	}

	public static String getCodeById(int id) {
		return idToCode.get(id);
	}

	public static String getNameByCode(String code) {
		return packages.get(code);
	}

	/** The emoji file names of a package, sorted, without the delete key. */
	public static List<String> getEmojisByCode(String code) {
		List<String> list = emojiFiles.get(code);
		if (list == null) {
			list = new ArrayList<String>();
			try {
				String[] names = J.application.getAssets().list(code);
				if (names != null) {
					Arrays.sort(names);
					for (String name : names) {
						if (name.endsWith(".png") && !DEL.equals(name)) {
							list.add(name);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			emojiFiles.put(code, list);
		}
		return list;
	}

	/** Each page holds columns*rows-1 emojis and the delete key. */
	public static int getPagerCount(int count, int columns, int rows) {
		int per = columns * rows - 1;
		return (count + per - 1) / per;
	}

	public static View viewPagerItem(final String code, int page, List<String> emojis, int columns, int rows, final EditText input) {
		int per = columns * rows - 1;
		final List<String> items = new ArrayList<String>(emojis.subList(Math.min(page * per, emojis.size()), Math.min((page + 1) * per, emojis.size())));
		items.add(DEL);

		GridView gridView = new GridView(input.getContext());
		gridView.setNumColumns(columns);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(new FaceGVAdapter(items, code));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = items.get(position);
				if (DEL.equals(name)) {
					delete(input);
				} else {
					insert(input, "[" + code + "_" + name.substring(0, name.lastIndexOf('.')) + "]");
				}
			}
		});
		return gridView;
	}

	private static void insert(EditText input, String token) {
		Editable editable = input.getText();
		int start = input.getSelectionStart();
		if (start < 0 || start > editable.length()) {
			start = editable.length();
		}
		editable.insert(start, prase(input, token));
	}

	/** Deletes the token (or the char) before the cursor. */
	private static void delete(EditText input) {
		Editable editable = input.getText();
		int end = input.getSelectionStart();
		if (end < 0 || end > editable.length()) {
			end = editable.length();
		}
		if (end == 0) {
			return;
		}
		String before = editable.subSequence(0, end).toString();
		int start = end - 1;
		if (before.endsWith("]")) {
			int open = before.lastIndexOf('[');
			if (open >= 0 && TOKEN.matcher(before.substring(open)).matches()) {
				start = open;
			}
		}
		editable.delete(start, end);
	}

	/** Text with each known token drawn as its emoji image. */
	public static SpannableStringBuilder prase(TextView textView, String text) {
		SpannableStringBuilder span = new SpannableStringBuilder(text);
		int size = (int) (textView.getTextSize() * 1.5f);
		if (size <= 0) {
			size = 32;
		}
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			Bitmap bitmap = getBitmap(m.group(1), m.group(2), size);
			if (bitmap != null) {
				span.setSpan(new ImageSpan(textView.getContext(), bitmap), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}

	private static Bitmap getBitmap(String code, String name, int size) {
		String key = code + "/" + name + "@" + size;
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap == null) {
			InputStream in = null;
			try {
				in = J.application.getAssets().open(code + "/" + name + ".png");
				Bitmap src = BitmapFactory.decodeStream(in);
				if (src != null) {
					bitmap = Bitmap.createScaledBitmap(src, size, size, true);
					bitmaps.put(key, bitmap);
				}
			} catch (Exception e) {
				J.e("表情不存在: " + code + "/" + name);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return bitmap;
	}

	/** Makes the http(s) links of text clickable; a click posts "openHttp" with "url". */
	public static void praseHttp(SpannableStringBuilder span, TextView textView, String text) {
		boolean found = false;
		Matcher m = HTTP.matcher(text);
		while (m.find()) {
			if (m.end() > span.length()) {
				break;
			}
			final String url = m.group();
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					NSDictionary userInfo = new NSDictionary();
					userInfo.put("url", url);
					NSNotificationCenter.defaultCenter().postNotification("openHttp", null, userInfo);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new NoUnderlineSpanUtils(), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			found = true;
		}
		if (found) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
