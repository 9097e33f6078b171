/*
 * Shows a start screen, then plays any locally stored startup ad images one after another before
 * opening MainActivity. onCreate prepares the J helper and storage folders, shows the bundled
 * splash drawable, and after 1000 ms calls showStartUpAds. One background thread runs a ShowAd
 * task per file; each task hands the image to the UI thread and then waits. The volatile showing
 * flag is cleared by a tap on the UI thread and read by the waiting task. The last task calls
 * endAd, which recycles the collected bitmaps and opens MainActivity.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends Activity {
	
	private ImageView splashImageView;
	/**
	 * Display time per ad in milliseconds; ShowAd waits in 20 ms steps, so 3000 gives at most 150
	 * steps.
	 */
	private int showTime = 3000;
	/**
	 * A tap ends only the current ad, because each ShowAd sets this back to true before it starts
	 * waiting.
	 */
	private volatile boolean showing = true;
	private List<File> adFiles = null;
	/**
	 * Holds every decoded ad bitmap so that endAd can recycle them all at once.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化J工具
		J.init(this);
		setContentView(J.layoutId("splash"));
		//初始化文件路径
		String path  = CommUtils.getSDBasePath(this) + File.separator + "startup" + File.separator + "ykyg";
		FileUtil.ensurePath(path);
		String photoPath  = CommUtils.getSDBasePath(this) + File.separator + "photo";
		FileUtil.createFolder(photoPath);
		// The map SDK is started here only when Const reports that GPS is required.
		if(Const.isGpsReqire()){
			SDKInitializer.initialize(J.application);
		}
		//获取显示控件
		splashImageView = (ImageView) findViewById(J.id("splashImageView"));
		// The drawable is found by its name at runtime rather than through a generated resource
		// id.
		splashImageView.setImageResource(getResources().  
       		  getIdentifier("splash_ykyg", "drawable", getPackageName()));
		//点击跳过当前广告
		splashImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showing = false;
			}
			
		});
		Handler handler = new Handler();
		// Ads start 1000 ms after onCreate, unless the user has left with back. Until then the
		// bundled splash drawable stays on screen.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(!isFinishing()){
					showStartUpAds();
				}
			}
			
		}, 1000);
	}
	
	private void showStartUpAds(){
		adFiles = CommUtils.getExistStartUpAds(this);
		// With no stored ads, endAd is called at once and MainActivity opens right after the
		// splash delay.
		if(adFiles.size() > 0){
			//单线程依次显示各广告
			ExecutorService exec = Executors.newSingleThreadExecutor();
			for(int i = 0; i < adFiles.size(); i++){
				File file = adFiles.get(i);
				ShowAd showAd = new ShowAd(file,i);
				exec.submit(showAd);
			}
		}else{
			endAd();
		}
	}

	class ShowAd implements Runnable {

		private File file;
		private int index;
		private int count = 0;

		public ShowAd(File file, int index) {
			this.file = file;
			this.index = index;
		}

		@Override
		public void run() {
			
			// Decoding the file and setting the bitmap run on the UI thread; the worker thread
			// only waits.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					synchronized(splashImageView){
							J.e("显示启动广告图片:" +file.getAbsolutePath());
							Bitmap bitmap = CommUtils.getLoacalBitmap(file);
							bitmapList.add(bitmap);
							splashImageView.setImageBitmap(bitmap);
					}
				}
				
			});
			
			// Resetting the flag here means a tap during the previous ad does not also skip this
			// one.
			showing = true;
			// Example: 3000 / 20 = 150 loops of 20 ms, about 3 s; the loop stops sooner after a
			// tap or once the activity is finishing.
			while(showing && count < (showTime/20) && !isFinishing()){
				try {
					TimeUnit.MILLISECONDS.sleep(20);
				} catch (Exception e) {
					e.printStackTrace();
				}
				count++;
			}
			// Only the task for the last file ends the sequence.
			if(index == adFiles.size() -1){
				endAd();
			}
		}

	}
	

	private void endAd(){
		// endAd is called from both the worker thread and the delayed UI runnable, so its work is
		// posted to the UI thread, which owns the view and can start activities.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				J.e("启动广告图片显示结束");
				// Every decoded ad bitmap is recycled just before the activity finishes, once the
				// view no longer shows one. MainActivity opens only if the user has not left.
				for (Bitmap bitmap : bitmapList) {
					if (bitmap!=null) {
						splashImageView.setImageDrawable(null);
						bitmap.recycle();
					}
				}
				// When the user has already left, the bitmaps are still recycled but no new screen
				// is opened.
				if(isFinishing()){
					return;
				}
				startActivity(new Intent(SplashActivity.this,MainActivity.class));
				finish();
			}
			
		});
	}

}
