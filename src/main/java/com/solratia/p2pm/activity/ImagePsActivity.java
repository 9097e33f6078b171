/*
 * Shows a grid of images named by the comma-separated "uuids" intent extra and records, per uuid,
 * whether a crop has come back. On confirm, it posts the uuid list in an "imagePsComplete"
 * notification and closes. Crop results reach onActivityResult under CROP_PICTURE and mark the
 * adapter's current uuid as done. A "nativePsMosaicsComplete" notification, observed from onCreate
 * until onDestroy, refreshes the grid. When mustCrop is set, confirming is refused until every map
 * entry is true.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solratia.p2pm.adapter.ImagePsAdapter;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ImagePsActivity extends Activity {

	/**
	 * Request code that onActivityResult matches; a crop screen must be started with this value
	 * for its result to be recorded.
	 */
	public static final int CROP_PICTURE = 101;
	private GridView gridView;
	private ImagePsAdapter adapter;
	private Button btn_ok, btn_cancel;
	private TextView tv_title;
	/**
	 * Keyed by uuid and set to true once a successful crop result arrives. Because it is a
	 * HashMap, duplicate uuids collapse into one entry and key order is not the intent's order.
	 */
	private Map<String, Boolean> cropedMap = new HashMap<String, Boolean>();
	private String photoSavePath;
	private boolean mustCrop;
	private int cropX;
	private int cropY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("activity_image_ps"));

		String uuids = getIntent().getStringExtra("uuids");
		// For example, "a,b,a" gives the adapter three cells but cropedMap only two keys, a and b.
		String[] uuid_arr = uuids.split(",");
		photoSavePath = getIntent().getStringExtra("photoSavePath");
		mustCrop = getIntent().getBooleanExtra("mustCrop", false);
		cropX = getIntent().getIntExtra("cropX", 0);
		cropY = getIntent().getIntExtra("cropY", 0);

		btn_ok = (Button) findViewById(J.id("btn_ok"));
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok();
			}
		});

		btn_cancel = (Button) findViewById(J.id("btn_cancel"));
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(J.id("tv_title"));
		if (mustCrop) {
			tv_title.setText("请点击图片来裁剪");
		}

		for (String uuid : uuid_arr) {
			cropedMap.put(uuid, false);
		}

		gridView = (GridView) findViewById(J.id("grid_view"));
		adapter = new ImagePsAdapter(this, uuid_arr);
		gridView.setAdapter(adapter);

		// The observer is registered by method name and must be removed in onDestroy, or the
		// center would keep calling into a finished activity.
		NSNotificationCenter.defaultCenter().addObserver(this, "nativePsMosaicsComplete");
	}

	@Override
	protected void onDestroy() {
		NSNotificationCenter.defaultCenter().removeObserver(this);
		super.onDestroy();
	}

	private void ok() {
		if (mustCrop) {
			// Only the map values are checked, so an empty map or mustCrop being false lets
			// confirmation through at once.
			for (Boolean b : cropedMap.values()) {
				if (!b) {
					J.toast("尚有图片未完成裁剪");
					return;
				}
			}
		}

		NSDictionary nsDictionary = new NSDictionary();
		// The joined list comes from the map keys, so duplicates are dropped and the order follows
		// HashMap iteration.
		nsDictionary.put("uuids", StringUtils.join(cropedMap.keySet(), ","));
		NSNotificationCenter.defaultCenter().postNotification("imagePsComplete", null, nsDictionary);
		finish();
	}

	public void nativePsMosaicsComplete(NSNotification note) {
		J.e("图片模糊成功");
		updateAdapter();
	}

	private void updateAdapter() {
		// The bitmap cache is cleared before notifying, so redrawn cells load the edited files
		// rather than cached copies.
		J.bitmapUtils.clearCache();
		// The notification may be delivered off the main thread, but adapter changes must be
		// signalled on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled crop leaves the uuid's entry false, so confirming stays blocked under
		// mustCrop.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CROP_PICTURE:
				J.e("图片截剪完成，uuid:" + adapter.getUuid());
				// The uuid comes from the adapter, not from the result intent, so it must still
				// name the image whose crop was started.
				cropedMap.put(adapter.getUuid(), true);
				updateAdapter();
				break;
			}
		}
	}

	public String getPhotoSavePath() {
		return photoSavePath;
	}

	public boolean isMustCrop() {
		return mustCrop;
	}

	public Map<String, Boolean> getCropedMap() {
		return cropedMap;
	}

	public int getCropX() {
		return cropX;
	}

	public int getCropY() {
		return cropY;
	}

}
