/*
 * Lists the photos named by uuids in a grid, each loaded from the activity's photo save path as
 * <uuid>.jpg, with a badge when the activity's crop map marks it as cropped. Tapping a photo opens
 * a two-item dialog: the first item starts the system crop action, which writes back over the same
 * file, and the second opens MosaicsActivity on that path. The uuid handed to crop is kept in a
 * field just before the crop request starts, so getUuid reports which photo the CROP_PICTURE
 * request was made for.
 */
package com.solratia.p2pm.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solratia.p2pm.activity.ImagePsActivity;
import com.solratia.p2pm.activity.MosaicsActivity;
import com.solratia.p2pm.util.J;

import java.io.File;

/**
 * 图片编辑适配器
 */
public class ImagePsAdapter extends BaseAdapter {

	private ImagePsActivity imagePsActivity = null;

	private String[] uuids = null;

	private LayoutInflater inflater = null;

	public ImagePsAdapter(ImagePsActivity imagePsActivity, String[] uuids) {
		this.imagePsActivity = imagePsActivity;
		this.uuids = uuids;
		inflater = LayoutInflater.from(J.application);
	}

	@Override
	public int getCount() {
		return this.uuids.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					J.layoutId("image_ps_gridview_item"), null);
			holder = new Holder();
			holder.img = (ImageView) convertView
					.findViewById(J.id("gridview_img"));
			holder.croped = (ImageView) convertView
					.findViewById(J.id("gridview_croped"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 显示是否裁剪过标记
		holder.croped.setVisibility(imagePsActivity.getCropedMap().get(
				uuids[position]) ? View.VISIBLE : View.GONE);
		// 显示img
		String path = imagePsActivity.getPhotoSavePath() + File.separator
				+ uuids[position] + ".jpg";
		J.bitmapUtils.display(holder.img, path);
		// 设置点击事件
		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured as final, so the listener reads the uuid for the position
				// this cell was last bound to; every bind replaces the previous listener.
				String uuid = uuids[position];
				// 选择图片编辑项目
				click(uuid);
			}
		});
		return convertView;
	}

	/**
	 * Set only by crop, never by mosaics, and null until the first crop.
	 */
	private String uuid;

	private void click(final String uuid) {
		String[] selectPicTypeStr = { "裁剪图片", "模糊图片" };
		new AlertDialog.Builder(imagePsActivity).setItems(selectPicTypeStr,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 裁剪图片
							crop(uuid);
							break;
						case 1:// 模糊图片
							mosaics(uuid);
							break;
						}
					}
				}).show();
	}

	private void crop(String uuid) {
		this.uuid = uuid;
		String path = imagePsActivity.getPhotoSavePath() + File.separator
				+ uuid + ".jpg";
		File file = new File(path);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		// Input and output point at the same file, so a finished crop replaces the original
		// <uuid>.jpg.
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("crop", "true");
		// Aspect ratio and output size both come from the activity's crop values, so the crop is
		// requested at exactly getCropX by getCropY.
		intent.putExtra("aspectX", imagePsActivity.getCropX());
		intent.putExtra("aspectY", imagePsActivity.getCropY());
		intent.putExtra("outputX", imagePsActivity.getCropX());
		intent.putExtra("outputY", imagePsActivity.getCropY());
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		imagePsActivity.startActivityForResult(intent, ImagePsActivity.CROP_PICTURE);
	}

	private void mosaics(String uuid) {
		Intent i = new Intent(imagePsActivity, MosaicsActivity.class);
		String path = imagePsActivity.getPhotoSavePath() + File.separator
				+ uuid + ".jpg";
		i.putExtra("path", path);
		// The mosaics screen is given the notification name to post when it finishes; nothing here
		// waits for a result.
		i.putExtra("notificationMethod", "nativePsMosaicsComplete");
		imagePsActivity.startActivity(i);
	}

	private class Holder {
		private ImageView img = null;
		private ImageView croped = null;
	}

	public String getUuid() {
		return uuid;
	}
}
