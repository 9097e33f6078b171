/*
 * Builds a titleless Dialog entirely in code. A white vertical layout holds the message and a
 * right-aligned row with the negative button, then the positive one. Both buttons start hidden and
 * appear only when their setter gives them text and a listener, so a dialog may show none, one or
 * both. The setters return this for chaining, and show and dismiss pass through to the wrapped
 * Dialog.
 */
package com.solratia.p2pm.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solratia.p2pm.util.DensityUtil;

/**
 * 简单的确认对话框：消息 + 确定/取消按钮，设置方法可链式调用
 */
public class MaterialDialog {

	private final Dialog dialog;

	private final TextView messageView;

	private final Button positiveButton;

	private final Button negativeButton;

	public MaterialDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int pad = DensityUtil.dip2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);
		// The minimum width is 280dp.
		root.setMinimumWidth(DensityUtil.dip2px(context, 280));

		messageView = new TextView(context);
		messageView.setTextColor(Color.DKGRAY);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		buttons.setPadding(0, pad, 0, 0);
		negativeButton = button(context);
		positiveButton = button(context);
		// Negative is added first, so the positive button ends up at the far end of the row.
		buttons.addView(negativeButton);
		buttons.addView(positiveButton);
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);
		if (dialog.getWindow() != null) {
			// A transparent window background leaves only the white root visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	private static Button button(Context context) {
		Button button = new Button(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(0xff009688);
		button.setAllCaps(false);
		// GONE means an unset button takes no room in the row.
		button.setVisibility(View.GONE);
		return button;
	}

	public MaterialDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	/**
	 * Clicking does not close the dialog by itself; the listener has to call dismiss.
	 */
	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(positiveButton, text, listener);
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(negativeButton, text, listener);
	}

	private MaterialDialog setButton(Button button, String text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
