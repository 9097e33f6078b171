/*
 * Shows a WebView that starts on Const.APP_PORTAL_URL and displays a spinner dialog while pages
 * load. loadurl() sends every load as a what=0 message from a new thread to the handler. The
 * handler then shows the dialog and loads the URL. A what=1 message hides the dialog. It is sent
 * when progress reaches 100, or by hidePD() after 3 seconds. An image button leaves full screen.
 */
package com.solratia.p2pm.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;

import org.apache.commons.lang3.StringUtils;

public class WebViewFragment extends Fragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(J.layoutId("web_view"), container, false);
		wv = (WebView)layout.findViewById(J.id("wv"));
		img_normal_screen = (ImageView)layout.findViewById(J.id("img_normal_screen"));
		// init() must run before loadurl(), because it creates pd, and the what=0 case calls
		// pd.show().
		init();
		loadurl(wv, Const.APP_PORTAL_URL);
		// Hides the dialog after 3 s even if the page has not reached 100%.
		hidePD();
		return layout;
	}
	
	@Override
	public void onDestroyView() {
		// Drops queued messages and pending hidePD runnables, so none of them touch wv or pd once
		// the view is gone.
		handler.removeCallbacksAndMessages(null);
		pd.dismiss();
		super.onDestroyView();
	}
	
	//webview
	private WebView wv;
	//正在加载对话框
	private ProgressDialog pd;
	//取消全屏图标
	private ImageView img_normal_screen;
	
	//进度条handler
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      if (!Thread.currentThread().isInterrupted()) {
	        switch (msg.what) {
	          case 0: {
	        	pd.show();
	            // msg.obj is the URL string that loadurl() put there.
	            wv.loadUrl((String) msg.obj);
	            break;
	          }
	          case 1: {
	            pd.hide();
	            break;
	          }
	        }
	      }
	      super.handleMessage(msg);
	    }
	};
	  
	public void loadurl(final WebView view, final String url) {
		new Thread() {
		    public void run() {
		      // The message is bound to the handler, so sending it from this worker thread queues
		      // it on the handler's looper.
		      Message msg = handler.obtainMessage();
		      msg.what = 0;
		      msg.obj = url;
		      handler.sendMessage(msg);
		    }
		  }.start();
	}
	
	//参数配置
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		WebSettings websetting = wv.getSettings();
		//支持javascript脚本
		websetting.setJavaScriptEnabled(true);
		//自动加载图片
		websetting.setLoadsImagesAutomatically(true);
		//允许JS自动打开窗口
		websetting.setJavaScriptCanOpenWindowsAutomatically(true);
		//启用支持缩放
		wv.getSettings().setSupportZoom(true);
		//启用支持内置缩放控件
		wv.getSettings().setBuiltInZoomControls(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("position.html") || url.contains("portal2.html") || url.contains("portal3.html")) {
				}
				loadurl(view,url);
				hidePD();
				// loadurl() loads the URL, so the WebView must not load it itself as well.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				String cookieStr = cookieManager.getCookie(url);
				if (StringUtils.isNotEmpty(cookieStr)) {
				}
				super.onPageFinished(view, url);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only a full 100 sends the hide message.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		img_normal_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 定义全屏参数  
				final WindowManager.LayoutParams attrs = getActivity().getWindow()
				            .getAttributes();  
				// Clears FLAG_FULLSCREEN and the no-limits layout flag, shows the action bar, then
				// hides the button itself.
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
				getActivity().getWindow().setAttributes(attrs);  
				// 清除全屏  
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
				getActivity().getActionBar().show();
				v.setVisibility(View.GONE);
			}
		});
		// pd is created last in init(). Both handler cases use it, so it must exist before any
		// message arrives.
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("Loading...");
	}
	
	public void hidePD() {
		// Each call queues a separate delayed runnable, so several can be pending at once.
		// onDestroyView removes all of them.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 3000);
	}

	public WebView getWv() {
		return wv;
	}

	public void setWv(WebView wv) {
		this.wv = wv;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * loadurl(), hidePD() and the progress listener all read this field when they send, so a
	 * replacement handler receives both the what=0 and what=1 messages.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public ProgressDialog getPd() {
		return pd;
	}

	public void setPd(ProgressDialog pd) {
		this.pd = pd;
	}

	public ImageView getImg_normal_screen() {
		return img_normal_screen;
	}

	public void setImg_normal_screen(ImageView img_normal_screen) {
		this.img_normal_screen = img_normal_screen;
	}
}
