/*
 * Shows one image full screen on a black background and closes on a tap anywhere. It first shows
 * the file named by the path extra. While the screen is open it observes the changePhotoPath
 * notification and, when that names an existing file, switches to it on the UI thread. show scales
 * large images down before decoding them, and onDestroy removes the observer.
 */
package com.solratia.p2pm.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

/**
 * 查看大图: shows the image at extra "path"; "changePhotoPath" switches to the downloaded
 * original. A tap closes it.
 */
public class PhotoActivity extends BaseActivity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(layout);

		NSNotificationCenter.defaultCenter().addObserver(this, "changePhotoPath");
		show(getIntent().getStringExtra("path"));
	}

	/** 大图下载完成 */
	public void changePhotoPath(NSNotification note) {
		// Only an existing file replaces the image. The view is updated through runOnUiThread
		// because the thread that posted the notification is not known here.
		final String newPath = (String) note.userInfo().get("path");
		if (FileUtil.isFileExist(newPath)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					show(newPath);
				}
			});
		}
	}

	private void show(String path) {
		if (!FileUtil.isFileExist(path)) {
			J.e("图片不存在: " + path);
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles until the longer side divided by sample is at most 2048. For 5000 px, 5000/1 and
		// 5000/2 = 2500 are too large and 5000/4 = 1250 ends the loop, so sample is 4. An
		// unreadable file reports -1, so sample stays 1.
		while (max / sample > 2048) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A failed decode keeps whatever image was already showing.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onDestroy() {
		NSNotificationCenter.defaultCenter().removeObserver(this);
		super.onDestroy();
	}
}
