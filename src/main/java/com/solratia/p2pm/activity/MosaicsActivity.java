/*
 * Lets the user paint an effect over the image at the intent's "path" using MosaicView. The effect
 * button opens a popup menu whose positions map to GRID, BLUR and COLOR. Clear wipes the drawing.
 * OK saves the image and, only on success, posts the notification named by the
 * "notificationMethod" extra and finishes.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solratia.p2pm.misc.PopMenuList;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.view.MosaicView;

import java.util.LinkedList;
import java.util.List;

/**
 * 模糊处理Activity
 */
public class MosaicsActivity extends Activity {

	private MosaicView mvImage;
	private Button btClear, btOk, btEffect;

	/**
	 * Posted as given with no userInfo, so only observers registered under exactly this name are
	 * told of the save.
	 */
	private String notificationMethod;
	private PopMenuList effectList;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(J.layoutId("activity_mosaic"));

		mvImage = (MosaicView) findViewById(J.id("iv_content"));
		btClear = (Button) findViewById(J.id("bt_clear"));
		btOk = (Button) findViewById(J.id("bt_ok"));
		btEffect = (Button) findViewById(J.id("bt_effect"));
		btClear.setOnClickListener(clickListener);
		btOk.setOnClickListener(clickListener);
		btEffect.setOnClickListener(clickListener);

		notificationMethod = getIntent().getStringExtra("notificationMethod");
		String imagePath = getIntent().getStringExtra("path");
		mvImage.setSrcPath(imagePath);

		// A tip is shown every time the screen opens.
		J.toast(J.string("mosaics_tips"));
	}

	/**
	 * Built once. Item order must match the positions handled in effectListener.
	 */
	private void initEffectList() {
		// The null check means the menu and its listener are set up on the first effect tap only.
		if (effectList == null) {
			effectList = new PopMenuList(this);
			List<PopMenuList.MenuItem> items = new LinkedList<PopMenuList.MenuItem>();
			items.add(new PopMenuList.MenuItem(null, J.string("effect_grid")));
			items.add(new PopMenuList.MenuItem(null, J.string("effect_blur")));
			items.add(new PopMenuList.MenuItem(null, J.string("effect_color")));
			effectList.setItems(items);
			effectList.setListMenuListener(effectListener);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clear also switches erase mode off, so the next strokes apply the effect again.
			if (view.equals(btClear)) {
				mvImage.clear();
				mvImage.setErase(false);
			} else if (view.equals(btEffect)) {
				initEffectList();
				effectList.show(btEffect);
			} else if (view.equals(btOk)) {
				// A failed save is told to the user and the screen stays open; only a saved image
				// is posted as done.
				boolean result = mvImage.save();
				J.e("保存处理过的图片，状态：" + result);
				if (!result) {
					J.toast("保存图片失败");
					return;
				}
				NSNotificationCenter.defaultCenter().postNotification(notificationMethod);
				finish();
			}
		}
	};
	private PopMenuList.ListMenuListener effectListener = new PopMenuList.ListMenuListener() {
		@Override
		public void onItemClick(int position) {
			if (position == 0) {
				mvImage.setEffect(MosaicView.Effect.GRID);
			} else if (position == 1) {
				mvImage.setEffect(MosaicView.Effect.BLUR);
			} else if (position == 2) {
				// The gray is set before switching to COLOR, so the colour effect draws with it at
				// once; positions other than 0 to 2 change nothing.
				mvImage.setMosaicColor(0xFF4D4D4D);
                mvImage.setEffect(MosaicView.Effect.COLOR);
			}
		}
	};
}
