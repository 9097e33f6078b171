/*
 * Hosts the app's web pages in a WebView and exposes an "Android" JavaScript bridge that opens
 * native features: chat, dialing, maps, QR scan, date picker, photo capture and editing, Weixin
 * login, share and pay, Alipay, clipboard and image saving. A bridge call stores its JS callback
 * name and options in fields of the view and starts an activity. The result comes back through
 * NSNotificationCenter to the public method whose name matches the registered notification. That
 * method ends in callbackJS, which runs the callback as a javascript: URL. Only one pending
 * request's state is kept, so a new bridge call replaces the previous one's callback and photo
 * options. init must run before pages load, and release removes the observers.
 */
package com.solratia.p2pm.view;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solratia.p2pm.activity.BrowserActivity;
import com.solratia.p2pm.activity.ChatActivity;
import com.solratia.p2pm.activity.CustomerServiceActivity;
import com.solratia.p2pm.activity.DateTimeActivity;
import com.solratia.p2pm.activity.ErcodeScanActivity;
import com.solratia.p2pm.activity.GeoCoderActivity;
import com.solratia.p2pm.activity.ImageGridActivity;
import com.solratia.p2pm.activity.ImagePsActivity;
import com.solratia.p2pm.activity.MosaicsActivity;
import com.solratia.p2pm.activity.MotorcadeActivity;
import com.solratia.p2pm.activity.NativeActivity;
import com.solratia.p2pm.ali.AliPayConfig;
import com.solratia.p2pm.ali.AliPayUtil;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.MiscUtil;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.p2pm.util.ThreadUtil;
import com.solratia.p2pm.util.TimeUtil;
import com.solratia.p2pm.util.UrlUtil;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.wxapi.WXPayUtil;
import com.solratia.p2pm.wxapi.WeixinShareManager;
import com.solratia.p2pm.wxapi.WxPayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class NativeWebView extends WebView{

	/**
	 * Static, so it is shared by every instance; onReceivedError sets it just before loading the
	 * bundled 404 page.
	 */
	public static String failingUrl;//服务器不通时加载失败的url
	/**
	 * callback is the JS function name for the current request. referrer and nativeMethod are set
	 * only by a "referrer-" Weixin login, and they switch callbackJS to a redirect instead of a JS
	 * call.
	 */
	private String callback,mode,referrer,nativeMethod;
	/**
	 * Base file name, without ".jpg", of the single photo being taken or edited under
	 * activity.photoSavePath.
	 */
	public String uuid;
	/**
	 * cropX and cropY come from an "X*Y" size string, and 0 means no size was given. compress
	 * above 0 turns on CommUtils.compressPhoto. mosaics 1 asks for the mosaic editor.
	 * immediatelyReturn 1 skips all editing. multi 1 means multi-select. limit is handed to the
	 * album picker.
	 */
	private int cropX,cropY,compress,mosaics,immediatelyReturn,multi,limit;
	private boolean mustCrop;
	public NativeActivity activity;
	/**
	 * Records whether the last link followed through shouldOverrideUrlLoading pointed at
	 * portal.html.
	 */
	public boolean isPortalAction = false;
	/**
	 * Set only by nativeWeixinAppPay; weixinPayComplete reads its callback, so a pay notification
	 * needs a prior pay call.
	 */
	private WxPayConfig wxpay;
	private AliPayConfig alipay;
	
	public NativeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NativeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeWebView(Context context) {
		super(context);
	}
	
	/**
	 * Installs the settings, the bridge, both clients and every notification observer. Call it
	 * once, before the first load, and pair it with release.
	 */
	public void init(NativeActivity _activity) {
		this.activity = _activity;
		
		//是否支持webView的js
		this.getSettings().setJavaScriptEnabled(true);
		//自动加载图片
		this.getSettings().setLoadsImagesAutomatically(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages render on a hardware layer from KitKat on, and on a software layer below that.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			//启用硬件加速
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else{
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		AndroidJavaScriptInterface javascriptInterface = new AndroidJavaScriptInterface();
		// "Android" is the global name that page scripts use, for example
		// Android.nativeTel('123').
		this.addJavascriptInterface(javascriptInterface, "Android");
		this.getSettings().setSupportZoom(true);// 设置支持用户的手动缩放
		this.getSettings().setBuiltInZoomControls(true);// 设置图片是否显示缩放的控件
		//设置滚动条风格
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		WebChromeClient webClient = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At full progress the activity handler gets message what 1.
				if(newProgress == 100){
					activity.handler.sendEmptyMessage(1);//关闭
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		this.setWebChromeClient(webClient);
		
		// 以下代码是在当前webview中加载网页，感觉像是widget,内嵌到当前界面而已。而不是直接调用系统浏览器
		// 去打开一个连接
		this.setWebViewClient(new WebViewClient() {
			
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
				WebResourceResponse response = null;
				// Only URLs ending in these two library paths are answered from assets. Every
				// other URL returns null, so the WebView fetches it from the network.
				if(url.endsWith("/lib/libs.css") || url.endsWith("/lib/libs.min.js")){
					InputStream stream = null;
					String path = null;
					String mimeType = null;
					try {
						// The ".js" test comes first. For example, ".../lib/libs.min.js" maps to
						// html/libs.min.js, and ".../lib/libs.css" has no ".js", so it maps to
						// html/libs.css.
						if(url.contains(".js")){
							path = "html/libs.min.js";
							mimeType = "text/javascript";
						}else if(url.contains(".css")){
							path = "html/libs.css";
							mimeType = "text/css";
						}
						J.e("加载本地资源 assets/"+path+" 替换远程的 "+url);
						// If the asset cannot be opened, the exception is caught, response stays
						// null and the remote file is fetched.
						stream = activity.getAssets().open(path);  
						response = new WebResourceResponse(mimeType,"UTF-8",stream);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return response;
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String _url = url;
				if(_url.contains("portal.html")){
					isPortalAction = true;
					// Each portal navigation gets a new random 10-letter query value. For example,
					// "x/portal.html" becomes "x/portal.html?ramdomUrlKey=AbCdEfGhIj", and
					// "x/portal.html?a=1" gets "&ramdomUrlKey=..." instead.
					_url = _url+(_url.contains("?")?"&":"?")+"ramdomUrlKey="+RandomStringUtils.randomAlphabetic(10);
				}else{
					isPortalAction = false;
				}
				if(_url.startsWith("file:///android_asset/html/error")){
					// Links followed from the bundled error pages go back to the portal, keeping
					// only the last path segment. For example, ".../html/error/index.html" becomes
					// Const.getPortalUrl() + "index.html".
					_url = Const.getPortalUrl()+_url.substring(_url.lastIndexOf("/")+1);
				}
				loadurl(_url);//执行跳转到另外界面的操作
				// The loading indicator is hidden 3 seconds after any navigation, whether or not
				// the page has finished.
				activity.handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						activity.hideLoading();
					}
				}, 3000);
				return true;//已由loadurl加载，WebView不再自行加载
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Login state is checked against the cookies after every finished page.
				handleCookie(url);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String _failingUrl) {
				// Stops and blanks the failed page before switching to the bundled error page, so
				// the broken content is not left on screen.
				view.stopLoading();
				view.clearView();
				J.e("errorCode:"+errorCode+" description:"+description+" failingUrl:"+_failingUrl);
				J.toast("不能连接到服务器，请检查网络", false);
				failingUrl = _failingUrl;
				view.loadUrl("file:///android_asset/html/error/404.htm");
			}
		});
		
		// Each name registered here matches a public method of this class that takes an
		// NSNotification.
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, "nativeQrScanComplete");
		nc.addObserver(this, "nativePhotoByCameraComplete");
		nc.addObserver(this, "nativeMosaicsComplete");
		nc.addObserver(this, "selectedAlbumPhoto");
		nc.addObserver(this, "selectedDateTime");
		nc.addObserver(this, "imagePsComplete");
		nc.addObserver(this, "weixinLoginSuccess");
		nc.addObserver(this, "weixinShareSuccess");
		nc.addObserver(this, "weixinShareFailed");
		nc.addObserver(this, "weixinPayComplete");
		nc.addObserver(this, "aliPayComplete");
		nc.addObserver(this, "takePhotoFromAlbum");
	}
	
	public void release() {
		// Without this, the notification center keeps a reference to this view after it is gone.
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
	
	/**
	 * Returns true only if name + ".jpg" resolves inside the photo directory. Canonical paths
	 * resolve ".." and links. With base /d/photo, "a" gives /d/photo/a.jpg and is accepted, while
	 * "../a" gives /d/a.jpg and is rejected. An IOException also returns false.
	 */
	private boolean isInPhotoDir(String name) {
		try {
			String base = new File(activity.photoSavePath).getCanonicalPath();
			String target = new File(activity.photoSavePath + File.separator + name + ".jpg").getCanonicalPath();
			// A separator is added to the base so that a sibling such as /d/photo2 does not pass
			// the prefix test.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void savePhoto(String url) {
		// The file is named by the current time to the second, so two saves in the same second
		// share one path.
		final String path = CommUtils.getSDBasePath(activity)+File.separator+"photo"+File.separator+TimeUtil.getyyyymmddhhmmss(new Date())+".jpg";
		J.e("图片保存路径："+path);
		J.httpUtils.download(url, path, true, false, new RequestCallBack<File>(){

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				J.toast("图片保存路径:"+path);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				J.toast("图片保存图片失败");
			}
		});
	}
	
	public void weixinPayComplete(NSNotification note){
		activity.hideLoading();
		// The result code comes from the notification, and the callback name comes from the last
		// pay config.
		String code = (String) note.userInfo().get("code");
		//回调js
		callbackJS(wxpay.callback, code);
	}
	
	public void aliPayComplete(NSNotification note){
		activity.hideLoading();
		String code = (String) note.userInfo().get("code");
		//回调js
		callbackJS(alipay.callback, code);
	}
	
	/**
	 * This method has two modes. In Weixin-login referrer mode the callback is ignored: params are
	 * joined with commas and sent as the URL-encoded userinfo to the login callback URL.
	 * Otherwise, and only when callback is non-empty, a JS call is built on the UI thread.
	 */
	private void callbackJS(final String callback,final String... params){
		if("nativeWeixinLogin".equals(nativeMethod)){
			String userinfo = StringUtils.join(params,",");
			J.e("js回调，nativeMethod:"+nativeMethod+" referrer:"+referrer+" params："+userinfo);
			String url = Const.APP_WEIXIN_APP_LOGIN_CALLBACK+"?userinfo="+UrlUtil.encode(userinfo)+"&referrer="+referrer;
			J.e("微信登录成功重定向："+url);
			loadurl(url);
			// Cleared so that later callbacks go back to normal JS calls.
			nativeMethod = null;//只对这次登录回调有效
		} else if(StringUtils.isNotEmpty(callback)){
			activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					String args = null;
					// Empty params are dropped, and CR, LF and TAB are removed from the rest. For
					// example, ("a","","b") becomes "'a', 'b'". A param that is all null or empty
					// yields "", so the call becomes cb(). Quotes are not escaped here; the QR and
					// camera handlers escape them before calling.
					if(params != null){
						for(String param:params){
							if(StringUtils.isNotEmpty(param)){
								param = param.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").replaceAll("\r\n", "");
								if(args == null){
									args = "'"+param+"'";
								}else{
									args = args + ", '"+param+"'";
								}
							}
						}
						if(args == null){
							args = "";//存在参数，但js为空的情况
						}
					}
					J.e("js回调，callback："+callback+" params："+args);
					// For example, a param of "50%" is sent as "50%25", so the page receives
					// "50%".
					loadUrl(("javascript:" + callback + "(" + args + ")").replace("%", "%25"));//javascript: URL会被解码
				}
			});
		}
	}
	
	public void weixinShareSuccess(NSNotification note) {
		activity.hideLoading();
		// Share results go to the callback stored by the share call, with "1" for success and "0"
		// for failure.
		callbackJS(callback, "1");
	}
	
	public void weixinShareFailed(NSNotification note) {
		activity.hideLoading();
		callbackJS(callback, "0");
	}
	
	public void weixinLoginSuccess(NSNotification note){
		// The login result is sent to the callback stored by nativeWeixinLogin, or used for a
		// redirect in referrer mode.
		String param = (String) note.userInfo().get("param");
		param = param.replaceAll("\"","\\\"");
		callbackJS(callback, param);
	}
	
	public void selectedDateTime(NSNotification note){
		// The callback name travels through the DateTimeActivity intent and comes back in the
		// notification, so the shared callback field is left as it is.
		String callback = (String) note.userInfo().get("callback");
		String datetime = (String) note.userInfo().get("datetime");
		J.e("用户选择了日期时间: "+datetime+" callback:"+callback);
		callbackJS(callback, datetime);
	}
	
	public void selectedAlbumPhoto(NSNotification note){
		// In single mode the picker wrote to the file of the stored uuid. In multi mode the chosen
		// names arrive as a comma-separated list.
		if(multi == 0){//单拍摄或单选
			doConfirmPhoto(uuid);
		}else{//多选
			String uuids = (String) note.userInfo().get("uuids");
			doConfirmPhoto(uuids);
		}
	}
	
	private void mosaics(final String path){
		J.e("图片需要马赛克处理: "+path);
		// MosaicsActivity posts nativeMosaicsComplete when done, and that handler uploads the
		// stored uuid.
		Intent i = new Intent(activity, MosaicsActivity.class);
		i.putExtra("path", path);
		i.putExtra("notificationMethod", "nativeMosaicsComplete");
		activity.startActivity(i);
	}
	
	private void crop(final String path){
		J.e("图片需要截剪处理"+path);
		File file = new File(path);
		
		//拍照完启动系统自带的裁剪程序
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The cropped image is written back over the same file, so the uuid and path stay valid
		// for upload.
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		//设置裁剪后的路径新增
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		//设置可剪裁
		intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
		// Aspect and output size are set only when a size was given. For example, "300*200" gives
		// aspect 300:200 and output 300x200. Otherwise the crop is free-form.
		if(cropX != 0){
			intent.putExtra("aspectX", cropX);
			intent.putExtra("aspectY", cropY);
			intent.putExtra("outputX", cropX);
			intent.putExtra("outputY", cropY);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true); //去黑边
		}
		activity.startActivityForResult(intent, NativeActivity.CROP_PICTURE);
	}
	
	/**
	 * Single mode compresses the file in place, then takes the first that applies: mosaic, crop,
	 * or immediate upload. immediatelyReturn 1 skips both edits, and a crop also needs mustCrop
	 * and cropX above 0. Any nonzero multi takes the background path.
	 */
	public void doConfirmPhoto(final String uuids){
		if(multi == 0){
			J.e("选取图片完成，uuids："+uuids);
			String path = activity.photoSavePath + File.separator+uuids+".jpg";
			if (compress > 0) {//启动了压缩功能
				CommUtils.compressPhoto(path, path, compress);
				J.e("图片压缩完成");
			}
			if(mosaics == 1 && immediatelyReturn != 1){//需要马赛克处理.
				mosaics(path);
			}else if(mustCrop && cropX > 0 && immediatelyReturn != 1){//需要截剪处理.
				crop(path);
			} else {
				prepareUploadPhoto(uuids);
			}
		} else {
			activity.showLoading();
			// Compression of several files runs on the thread pool, with the loading indicator
			// shown meanwhile.
			ThreadUtil.cacheService.submit(new Runnable() {
				@Override
				public void run() {
					J.e("选取图片完成，uuids："+uuids);
					String uuid;
					String[] pictures = uuids.split(",");
					for(int i=0;i<pictures.length;i++){
						uuid = pictures[i];
						String path = activity.photoSavePath + File.separator+uuid+".jpg";
						if (compress > 0) {//启动了压缩功能
							J.e("图片压缩开始："+path);
							CommUtils.compressPhoto(path, path, compress);
							J.e("图片压缩");
						}
					}
					
					activity.hideLoading();
					
					// Without immediate return, ImagePsActivity edits the set and posts
					// imagePsComplete, which uploads.
					if (immediatelyReturn == 1) {//立即返回
						prepareUploadPhoto(uuids);
					} else {//调到图片裁剪界面
						Intent intent = new Intent(activity, ImagePsActivity.class);
						intent.putExtra("uuids", uuids);
						intent.putExtra("photoSavePath", activity.photoSavePath);
						intent.putExtra("mustCrop",mustCrop);
						intent.putExtra("cropX", cropX);
						intent.putExtra("cropY", cropY);
						activity.startActivity(intent);
					}
				}
			});
		}
	}
	
	public void imagePsComplete(NSNotification note){
		String uuids = (String) note.userInfo().get("uuids");
		prepareUploadPhoto(uuids);
	}
	
	public void prepareUploadPhoto(String uuids){
		// Loading stays visible until UploadPhoto finishes, whether it succeeds or fails.
		activity.showLoading();
		ThreadUtil.cacheService.submit(new UploadPhoto(uuids));
	}
	
	public void nativeMosaicsComplete(NSNotification note){
		prepareUploadPhoto(uuid);
	}
	
	/**
	 * 扫描回调
	 * @param note
	 */
	public void nativePhotoByCameraComplete(NSNotification note){
		// The callback name comes from the notification's "param" entry, not from the shared
		// field.
		String result = (String) note.userInfo().get("result");
		String param = (String) note.userInfo().get("param");
		if(StringUtils.isNotEmpty(result)){
			// Backslashes are doubled first, so the backslashes added for quotes are not doubled
			// again. For example, it's becomes it\'s inside the quoted JS argument.
			result = result.replace("\\","\\\\").replaceAll("'","\\\\'").replaceAll("\"","\\\\\"");
		}
		J.e("扫描二维码成功回调，result:"+result+" param:"+param);
		callbackJS(param, result);
	}
	
	/**
	 * 开启拍照
	 */
	public void takePhotoFromAlbum(NSNotification note){
		// Opens the camera with a fresh uuid, so the new photo gets a new file.
		uuid = UUID.randomUUID().toString();
		photoFromCamera();
	}
	
	/**
	 * The camera writes to the file of the current uuid, so uuid must be set first. The activity
	 * receives the result under TAKE_PICTURE.
	 */
	public void photoFromCamera(){
		J.e("选择拍照");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = activity.photoSavePath + File.separator+uuid + ".jpg";
		Uri imageUri = Uri.fromFile(new File(path)); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		J.e("activity:"+activity.getClass().getName()+" path:"+path);
		activity.startActivityForResult(intent, NativeActivity.TAKE_PICTURE);
	}
	
	public void nativeQrScanComplete(NSNotification note){
		String result = (String) note.userInfo().get("result");
		if(StringUtils.isNotEmpty(result)){
			result = result.replace("\\","\\\\").replaceAll("'","\\\\'").replaceAll("\"","\\\\\"");
		}
		J.e("扫描二维码成功回调，result:"+result);
		// Uses the callback stored by nativeQrCode.
		callbackJS(callback, result);
	}
	
	/**
	 * Can be called from any thread; it passes the URL to the activity handler as message what 0.
	 */
	public void loadurl(final String url) {
		ThreadUtil.cacheService.submit(new Runnable() {

			@Override
			public void run() {
				Message msg = activity.handler.obtainMessage();
				msg.what = 0;
				msg.obj = url;
				activity.handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 登录和退理的时候的cookie处理，登录成功后启动信息接收服务，注销时停止服务
	 * @param url
	 */
	private void handleCookie(String url){
		CookieManager cookieManager = CookieManager.getInstance();
		// The log prints "(present)" instead of the cookie when there is one.
		String cookie = cookieManager.getCookie(url);
		String c_wego_id = "";
		J.i("cookie: "+(StringUtils.isNotEmpty(cookie)?"(present)":cookie));
		if(StringUtils.isNotEmpty(cookie)){
			c_wego_id = CommUtils.getParameter(cookie, "c_wego_id");
			// Only the part before the first ';' is kept as the id.
			if(c_wego_id.contains(";")){
				c_wego_id = c_wego_id.substring(0,c_wego_id.indexOf(";"));
			}
			if(StringUtils.isNotEmpty(c_wego_id)){
				String last_c_wego_id = PreferencesUtils.getSharePreStr("c_wego_id");
				// A login id with no id stored before starts MessageService.
				if(StringUtils.isEmpty(last_c_wego_id)){//以前没登录过
					J.e("准备启动MessageService");
					activity.startService(new Intent(activity,MessageService.class));
				}else{//以前有登录过
					last_c_wego_id.equals(c_wego_id);
				}
			}else{
				// A missing id stops MessageService only when autoLogin is false.
				if(!activity.autoLogin){//不是自动登录，退出登录
					activity.stopService(new Intent(activity,MessageService.class));
				}
			}
		}else{
			if(!activity.autoLogin){//不是自动登录，退出登录
				activity.stopService(new Intent(activity,MessageService.class));
			}
		}
		
		// Stored even when empty, so that after a logout the next login counts as new and starts
		// the service again.
		if(!activity.autoLogin){//不是自动登录，记录登录id
			PreferencesUtils.putSharePre("c_wego_id", c_wego_id);
		}
	}
	
	/**
	 * 提供给js调用的本地方法，注意：js调用名称要与这里的方法名一致
	 * 
	 */
	public class AndroidJavaScriptInterface {
		
		@JavascriptInterface
		public void nativeChat(String flag,String toId){
			J.e("JS请求打开聊天界面，flag:"+flag+" toId:"+toId);
			Intent intent = new Intent(activity,ChatActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("to",toId);
			activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void nativeChatHistory(String flag,String toId){
			J.e("JS请求打开聊天历史，flag:"+flag+" toId:"+toId);
			Intent intent = new Intent(activity,ChatActivity.class);
			intent.putExtra("flag", flag);
			intent.putExtra("to", toId);
			intent.putExtra("history", "1");
			activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void nativeMotorcade(String toId){
			J.e("JS请求打开活动车队， toId:"+toId);
			// Non-numeric or non-positive ids are ignored, so Long.parseLong only sees valid text.
			if(MiscUtil.isPositiveInteger(toId)){
				Intent intent = new Intent(activity, MotorcadeActivity.class);
				intent.putExtra("motorcade", Long.parseLong(toId));
				activity.startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public void nativeTel(String phone){
			J.e("JS请求打开拨号界面，phone:"+phone);
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+phone));
			activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void nativeMapByAddr(String city,String addr){
			J.e("JS请求通过地址定位，city:"+city+" addr:"+addr);
			Intent intent = new Intent(activity,GeoCoderActivity.class);
			intent.putExtra("city", city);
			intent.putExtra("addr", addr);
			activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void nativeQrCode(String _callback) {
			J.e("JS请求扫描二维码，_callback:"+_callback);
			Intent intent = new Intent(activity,ErcodeScanActivity.class);
			callback = _callback;
			intent.putExtra("notificationMethod", "nativeQrScanComplete");
			activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void nativeSelectPhoto(String _callback,int _mosaics,int _compress,int _multi,int _mustCrop,String _cropSize,String _limit,String _immediatelyReturn,String _mode){
			J.e("JS调用选择本地图片，callback:"+_callback+" mosaics:"+_mosaics+" compress:"+_compress+" multi:"+_multi+" mustCrop:"+_mustCrop+" cropSize:"+_cropSize+" _limit:"+_limit+" _immediatelyReturn:"+_immediatelyReturn+" _mode:"+_mode);
			callback = _callback;
			mosaics = _mosaics;
			mode = _mode;
			compress = _compress;
			if(compress == 0){
				compress = 640;
			}
			multi = _multi;
			mustCrop = _mustCrop == 1;
			limit = StringUtils.isEmpty(_limit)?Integer.MAX_VALUE:Integer.parseInt(_limit);
			if(limit <= 0){
				limit = Integer.MAX_VALUE;
			}
			immediatelyReturn = Integer.parseInt(_immediatelyReturn);
			// "640*480" gives cropX 640 and cropY 480. Without '*', both are 0. Non-numeric parts
			// throw NumberFormatException.
			if(StringUtils.contains(_cropSize, "*")){
				cropX = Integer.parseInt(_cropSize.substring(0,_cropSize.indexOf("*")));
				cropY = Integer.parseInt(_cropSize.substring(_cropSize.indexOf("*")+1));
			}else{
				cropX = 0;
				cropY = 0;
			}
			
			if(multi == 1){//多选
				photoFromAlbum();
			} else {
				uuid = UUID.randomUUID().toString();
				// mode "album" or "camera", in any case, skips the chooser dialog. Any other value
				// shows a camera-or-album dialog.
				if(StringUtils.equalsIgnoreCase("album", mode)){
					photoFromAlbum();
				}else if(StringUtils.equalsIgnoreCase("camera", mode)){
					photoFromCamera();
				}else{
					String[] selectPicTypeStr = { "拍照选取", "相册选取" };
					new AlertDialog.Builder(activity).setItems(
							selectPicTypeStr, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0: // 拍照
										photoFromCamera();
										break;
									case 1: // 本地相册
										photoFromAlbum();
										break;
									}
								}
							}).show();
				}
			}
		}
		
		@JavascriptInterface
		public void nativeUpdatePhoto(String _callback,String _uuid,String _cropSize,int _compress){
			J.e("JS请求修改已经选择好的本地图片，_callback:"+_callback+" _uuid:"+_uuid+" _cropSize:"+_cropSize+" _compress:"+_compress);
			// Names that do not resolve inside the photo directory end the call with no callback.
			if(!isInPhotoDir(_uuid)){
				return;
			}
			callback = _callback;
			uuid = _uuid;
			compress= _compress;
			
			mosaics = 0;
			multi = 0;
			mustCrop = false;
			limit = 0;
			if(StringUtils.contains(_cropSize, "*")){
				cropX = Integer.parseInt(_cropSize.substring(0,_cropSize.indexOf("*")));
				cropY = Integer.parseInt(_cropSize.substring(_cropSize.indexOf("*")+1));
			}else{
				cropX = 0;
				cropY = 0;
			}
			final String path = activity.photoSavePath+File.separator+uuid+".jpg";
			
			String[] selectPicTypeStr = { "模糊图片", "裁剪图片","重新拍照替换", "相册选取替换" };
			new AlertDialog.Builder(activity).setItems(
					selectPicTypeStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case 0: // 模糊图片
								mosaics(path);
								break;
							case 1: // 裁剪图片
								crop(path);
								break;
							case 2: // 重新拍照替换
								photoFromCamera();
								break;
							case 3: // 相册选取替换
								photoFromAlbum();
								break;
							}
						}
					}).show();
		}
		
		private void photoFromAlbum() {
			J.e("选择相册");
			Intent intent = new Intent(activity, ImageGridActivity.class);
			// Multi mode passes the directory and single mode passes the exact target file. multi
			// is sent as text, for example "1".
			if(multi == 1){//多选
				intent.putExtra("path", activity.photoSavePath);
			} else {
				intent.putExtra("path", activity.photoSavePath+File.separator+uuid+".jpg");
			}
			intent.putExtra("multi", multi+"");
			intent.putExtra("limit", limit);
			intent.putExtra("notificationMethod", "selectedAlbumPhoto");
			activity.startActivity(intent);
			activity.overridePendingTransition(J.anim("activity_translate_in"), J.anim("activity_translate_out"));//启动动画
		}
		
		/**
		 * 返回GPS定位获取的城市
		 * @param callback
		 */
		@JavascriptInterface
		public void nativeGpsLocation(String callback){
			J.i("JS请求GPS定位城市，callback:"+callback);
			// If there is no location or no city, the page gets no callback at all.
			if(LocationService.location != null && StringUtils.isNotEmpty(LocationService.location.getCity())){
				J.e("返回GPS定位城市:"+LocationService.location.getCity());
				callbackJS(callback, LocationService.location.getCity());
			}
		}
		
		/**
		 * 返回GPS的经纬度
		 * @param callback
		 */
		@JavascriptInterface
		public void nativeGetLocation(String callback){
			J.i("JS请求GPS定位经纬度，callback:"+callback);
			if(LocationService.location != null){
				J.e("返回GPS定位经纬度:"+LocationService.location.getLatitude()+" "+LocationService.location.getLongitude());
				// Both values go as one argument, for example cb('31.2,121.5').
				callbackJS(callback, LocationService.location.getLatitude()+","+LocationService.location.getLongitude());
			}
		}
		
		@JavascriptInterface
		public void nativeSelectDateTime(String callback,String type){
			J.e("JS请求选择日历与时间，callback:"+callback+" type:"+type);
			Intent intent = new Intent(activity,DateTimeActivity.class);
			intent.putExtra("callback", callback);
			intent.putExtra("type", type);
			activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void nativeWeixinLogin(String _callback){
			J.e("JS调用微信登录，callback:"+_callback);
			if(prepareWeixin()){
				// A "referrer-" prefix, 9 characters, turns on redirect mode. For example,
				// "referrer-/home" sets referrer "/home" and leaves callback unchanged.
				if(_callback.startsWith("referrer-")){
					nativeMethod = "nativeWeixinLogin";
					referrer = _callback.substring(9);
				}else{
					callback = _callback;
				}
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// The stored login id is sent as the request state when present; otherwise a
				// random UUID is used.
				String c_wego_id = PreferencesUtils.getSharePreStr("c_wego_id");
				if(!StringUtils.isNotEmpty(c_wego_id)){
					c_wego_id = UUID.randomUUID().toString();
				}
				req.state = c_wego_id;
				boolean ok = J.wxapi.sendReq(req);
				J.f("向微信发送登录请求, "+(ok?"成功":"失败"));
			}
		}
		
		/**
		 * Shows the loading indicator only when Weixin is installed. Callers go ahead only on
		 * true.
		 */
		private boolean prepareWeixin(){
			boolean result = false;
			if (!J.wxapi.isWXAppInstalled()) {
				J.toast("您未安装微信");
			}else{
				result = true;
				activity.showLoading();
			}
			return result;
		}
		
		private boolean checkWeixinPay(){
			boolean result = false;
			if (!J.wxapi.isWXAppInstalled()) {
				J.toast("您未安装微信");
			}else{
				//支持APP支付的最低微信版本
				boolean isPaySupported = J.wxapi.getWXAppSupportAPI() >= 570425345;
				if(!isPaySupported){
					J.toast("您的微信版本不支持APP支付");
				}else{
					result = true;
				}
			}
			return result;
		}
		
		@JavascriptInterface
		public void nativeWeixinShareText(String _callback,String text){
			J.e("JS调用微信分享文本，callback:"+_callback);
			if(prepareWeixin()){
				callback = _callback;
				WeixinShareManager wsm = WeixinShareManager.getInstance();
				wsm.setShareFriend(false);
				// The last argument selects the content kind for the share manager: 1 text, 2
				// image, 3 web page.
				wsm.shareByWeixin(wsm.new ShareContentText(text), 1);
			}
		}
		
		@JavascriptInterface
		public void nativeWeixinShareImage(String _callback,String imagePath){
			J.e("JS调用微信分享图片，callback:"+_callback+" imagePath:"+imagePath);
			if(prepareWeixin()){
				callback = _callback;
				WeixinShareManager wsm = WeixinShareManager.getInstance();
				wsm.setShareFriend(false);
				wsm.shareByWeixin(wsm.new ShareContentImage(imagePath), 2);
			}
		}
		
		@JavascriptInterface
		public void nativeWeixinShareWebPage(String _callback,String title,String imagePath,String clickUrl,String content){
			J.e("JS本地调用微信分享网页，callback:"+_callback+" title:"+title+" imagePath:"+imagePath+" clickUrl:"+clickUrl+" content:"+content);
			if(prepareWeixin()){
				callback = _callback;
				WeixinShareManager wsm = WeixinShareManager.getInstance();
				wsm.setShareFriend(false);
				wsm.shareByWeixin(wsm.new ShareContentWebpage(title,content,imagePath,clickUrl), 3);
			}
		}
		
		@JavascriptInterface
		public void nativeWeixinShareWebPageFriend(String _callback,String title,String imagePath,String clickUrl,String content){
			J.e("JS本地调用微信分享网页给好友，callback:"+_callback+" title:"+title+" imagePath:"+imagePath+" clickUrl:"+clickUrl+" content:"+content);
			if(prepareWeixin()){
				callback = _callback;
				WeixinShareManager wsm = WeixinShareManager.getInstance();
				// Differs from nativeWeixinShareWebPage only in this flag.
				wsm.setShareFriend(true);
				wsm.shareByWeixin(wsm.new ShareContentWebpage(title,content,imagePath,clickUrl), 3);
			}
		}
		
		@JavascriptInterface
		public void nativeBrowser(String url,String title){
			J.e("JS本地调用新窗口浏览器，url:"+url+" title:"+title);
			BrowserActivity.start(activity, url, title);
		}
		
		@JavascriptInterface
		public void nativeWeixinAppPay(String _callback,String money,String orderNumber,String orderInfo){
			J.e("JS本地调用微信APP支付，callback:"+_callback+" money:"+money+" orderNumber:"+orderNumber+" orderInfo:"+orderInfo);
			// If any check fails, the call does nothing and no callback runs. Each valid call
			// replaces the previous config.
			if(checkWeixinPay() && NumberUtils.isNumber(money) && StringUtils.isNotEmpty(orderNumber) && StringUtils.isNotEmpty(orderInfo)){
				NativeWebView.this.wxpay = new WxPayConfig();
				NativeWebView.this.wxpay.callback = _callback;
				NativeWebView.this.wxpay.money = Double.parseDouble(money);
				NativeWebView.this.wxpay.orderNumber = orderNumber;
				NativeWebView.this.wxpay.orderInfo = orderInfo;
				NativeWebView.this.wxpay.activity = activity;
				activity.showLoading();//显示微付加载界面
				WXPayUtil.pay(NativeWebView.this.wxpay);
			}
		}
		
		@JavascriptInterface
		public void nativeAliAppPay(String _callback,String money,String orderNumber,String orderInfo,String seller){
			J.e("JS本地调用支付宝APP支付，callback:"+_callback+" money:"+money+" orderNumber:"+orderNumber+" orderInfo:"+orderInfo+" seller:"+seller);
			// Unlike Weixin pay, this path does not check for an installed app; seller is passed
			// through unchecked.
			if(NumberUtils.isNumber(money) && StringUtils.isNotEmpty(orderNumber) && StringUtils.isNotEmpty(orderInfo)){
				NativeWebView.this.alipay = new AliPayConfig();
				NativeWebView.this.alipay.callback = _callback;
				NativeWebView.this.alipay.money = Double.parseDouble(money);
				NativeWebView.this.alipay.orderNumber = orderNumber;
				NativeWebView.this.alipay.orderInfo = orderInfo;
				NativeWebView.this.alipay.activity = activity;
				NativeWebView.this.alipay.seller = seller;
				activity.showLoading();//显示支付加载界面
				AliPayUtil.pay(NativeWebView.this.alipay);
			}
		}
		
		@JavascriptInterface
		public void nativeSavePhoto(String url){
			J.e("JS请求保存图片，url:"+url);
			savePhoto(url);
		}
		
		@JavascriptInterface
		public void nativeCustomerService(){
			J.e("JS请求打开客服主界面");
			Intent intent = new Intent(activity,CustomerServiceActivity.class);
			activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public void nativeCopyTextToClipboard(String content){
			J.e("JS请求复制文本到剪切板，content："+content);
			ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
			// Text is trimmed before copying; a null content throws here.
			cmb.setText(content.trim());
			J.toast("文本复制成功");
		}
	}
	
	/**
	 * 上传图片
	 *
	 */
	class UploadPhoto implements Runnable{
		private String uuids;
		
		public UploadPhoto(String uuids){
			this.uuids = uuids;
		}

		@Override
		public void run() {
			try {
				J.e("准备上传图片");
				RequestParams params = new RequestParams();
				String[] arrays = uuids.split(",");
				// "a,b" becomes parts files[0]=a.jpg and files[1]=b.jpg in the photo directory.
				for (int i = 0; i < arrays.length; i++) {
					File file = new File(activity.photoSavePath + File.separator + arrays[i]+ ".jpg");
					J.e("准备图片，uuid:"+arrays[i]+" size:"+file.length()/1024+"KB");
					params.addBodyParameter("files[" + i + "]", file);
				}
				String result = J.post(Const.APP_UPLOAD_TEMP_FILE_URL, params);			
				J.e("上传图片完成，服务器返回代码："+result);
				if(!"1".equals(result)){//服务器返回1表示上传成功
					uuids = "";
				}
				activity.hideLoading();
				// On success the page gets the same comma list it started with, for example
				// cb('a,b').
				callbackJS(callback, uuids);
				// Cleared so that the next single-photo request must set a new uuid.
				uuid = null;
			} catch (Exception e) {
				e.printStackTrace();
				activity.hideLoading();
				callbackJS(callback, "");
			}
		}
		
	}
}
