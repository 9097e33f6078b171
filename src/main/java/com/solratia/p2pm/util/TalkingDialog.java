/*
 * A full-screen, untitled dialog that plays a 14-frame image loop while shown. start shows the
 * dialog and launches a background loop. Every 150 ms the loop posts a frame change to the UI
 * thread until stop clears the volatile running flag. stop also dismisses the dialog.
 */
package com.solratia.p2pm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solratia.p2pm.misc.RefInteger;

import java.util.concurrent.TimeUnit;

public class TalkingDialog extends Dialog {
	private ImageView talkImg;
	private volatile boolean running = false;
	private Activity activity;

	public TalkingDialog(Context context) {
		super(context);
		init(context);
	}

	public TalkingDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	protected TalkingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity, because frame updates are posted through runOnUiThread.
		activity = (Activity) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(J.layoutId("talk_dialog"));
		talkImg = (ImageView) findViewById(J.id("talk_img"));
	}

	public void start() {
		// The guard stops a second start from launching a second animation loop while one runs.
		if (!running) {
			running = true;
			show();
			startAnim();
		}
	}

	public void stop() {
		// The loop sees this only after its current sleep, so at most one more frame may be
		// posted.
		running = false;
		if (isShowing())
			dismiss();
	}

	public void startAnim( ) {
		ThreadUtil.cacheService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final RefInteger frame = new RefInteger(0);
					while (running) {
						TimeUnit.MILLISECONDS.sleep(150);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Frames cycle 1 to 14, giving resources record_animate_01 to
								// record_animate_14, zero-padded below 10.
								if( frame.getValue() == 14 )
									frame.setValue(0);
								frame.setValue(frame.getValue() + 1);
								talkImg.setImageResource(J.drawableId("record_animate_" + (frame.getValue() < 10 ? "0" + frame.getValue() : frame.getValue()) ));
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
}
