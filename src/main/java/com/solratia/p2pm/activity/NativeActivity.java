/*
 * Base activity for screens that host a NativeWebView. A subclass sets a layout containing a
 * "webView" view and then calls init(), which creates the photo temp folder, binds the web view
 * and builds the dialogs that handler and onDestroy use. handler drives the UI by message code: 0
 * shows the spinner and loads the URL in obj, 1 hides the spinner, 2 shows it, 3 loads a URL
 * without the spinner, and 5 shows obj as an alert. onActivityResult passes file chooser results
 * to mUploadMessage and continues the web view's photo flow after camera and crop results.
 */
package com.solratia.p2pm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.view.MaterialDialog;
import com.solratia.p2pm.view.NativeWebView;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class NativeActivity  extends Activity{
	
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	public static final int FILECHOOSER_RESULTCODE = 1;
	public static final int TAKE_PICTURE = 2;
	public static final int CROP_PICTURE = 3;
	
	public ProgressDialog pd;
	
	public String photoSavePath;
	
	public NativeWebView webView;
	
	public MaterialDialog alert = null;
	
	public static boolean autoLogin = false;
	
	/**
	 * Receives exactly one value per file chooser result and is then cleared.
	 */
	public ValueCallback<Uri> mUploadMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void init(){
		photoSavePath = CommUtils.getSDBasePath()+File.separator+"ykyg"+File.separator+"temp";
		FileUtil.createFolder(photoSavePath);
		
		webView = (NativeWebView)findViewById(J.id("webView"));
		webView.init(this); 
		
		alert = new MaterialDialog(this);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		pd.setMessage("Loading...");
	}
	
	/** 
	 * Async loading webview event 
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					try{
						pd.show();
					}catch (Exception e) {
						e.printStackTrace();
					}
					J.e("加载URL："+msg.obj);
					webView.loadUrl((String) msg.obj);
					break;
				case 1:
					// Setting the dialog cancelable lets the user dismiss the spinner while it is
					// shown.
					pd.setCancelable(true);
					pd.hide();
					break;
				case 2:
					pd.setCancelable(true);
					pd.show();
					break;
				case 3:
					webView.loadUrl((String)msg.obj);
					break;
				case 5:
					alert.setMessage((String)msg.obj)
					  .setPositiveButton("确定   ", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					}).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy(){
		// pd and webView are created in init(), so init() must have run before the activity is
		// destroyed.
		pd.dismiss();
		webView.release();
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		J.e("super onActivityResult, requestCode:"+requestCode+" resultCode:"+resultCode);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null)
				return;
			Uri result = null;
			// A null intent or a cancelled chooser passes null, which still completes the pending
			// callback.
			if (null == intent) {
			} else if (resultCode == RESULT_OK) {
				result = intent.getData();
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		// Photo steps run only when the web view holds a uuid, which identifies the photo being
		// handled.
		if (resultCode == RESULT_OK && StringUtils.isNotEmpty(webView.uuid)) {
			if (requestCode == TAKE_PICTURE) {
				J.e("图片拍照完成，uuid:"+webView.uuid);
				webView.doConfirmPhoto(webView.uuid);
			}
			if (requestCode == CROP_PICTURE) {
				J.e("图片截剪完成，uuid:"+webView.uuid);
				webView.prepareUploadPhoto(webView.uuid);
			}
		}
	}
	
	/***********************************菊花出现类函数*********************************************/
	
	public void showLoading(){
		sendEmptyMessage(2);
	}
	
	public void hideLoading(){
		sendEmptyMessage(1);
	}
	
	/**
	 * Posting a Runnable that sends the message puts the code behind work already queued on the
	 * handler's thread, so it can be called from any thread.
	 */
	public void sendEmptyMessage(final int code){
		handler.post(new Runnable(){
			@Override
			public void run() {
				handler.sendEmptyMessage(code);
			}
		});
	}
}
