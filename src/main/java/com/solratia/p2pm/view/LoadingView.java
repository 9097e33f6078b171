/*
 * Horizontal, centred row of a spinning ProgressBar followed by a TextView; setText changes only
 * that text.
 */
package com.solratia.p2pm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示：转圈 + 文字
 */
public class LoadingView extends LinearLayout {

	private TextView textView;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		textView = new TextView(context);
		// The 16 is raw pixels, not dp, so the gap looks smaller on dense screens.
		textView.setPadding(16, 0, 0, 0);
		addView(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
