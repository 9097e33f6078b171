/*
 * Process-wide static holder filled by init(activity). Every field, and every method that reads
 * one, is null-dependent until init has run. Logging uses the tag "wego": e and i print only in
 * debug builds, while f always prints. toast can be called from any thread. The resource helpers
 * resolve names to ids at run time through getIdentifier. post and postAsync send POST requests
 * through the shared httpUtils.
 */
package com.solratia.p2pm.util;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solratia.ykyg.BuildConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 全局工具：应用对象、xUtils 工具、微信接口、日志、提示和资源名查找
 */
public class J {

	private static final String TAG = "wego";

	public static Application application;

	public static DbUtils dbUtils;

	public static BitmapUtils bitmapUtils;

	public static HttpUtils httpUtils;

	public static IWXAPI wxapi;

	/**
	 * 初始化，启动页调用
	 */
	public static void init(Activity activity) {
		// The statics keep the Application rather than the activity, so they outlive the screen
		// that called init.
		application = activity.getApplication();
		dbUtils = DbUtils.create(application);
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(application);
		wxapi = WXAPIFactory.createWXAPI(application, Const.APP_WEIXIN_APP_ID, true);
		// The handle is registered under the same app id it was created with, before any other
		// code uses wxapi.
		wxapi.registerApp(Const.APP_WEIXIN_APP_ID);
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf logs a null message as the text "null".
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void f(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void toast(String msg) {
		toast(msg, false);
	}

	/**
	 * 任意线程可调用，在主线程显示
	 */
	public static void toast(final String msg, final boolean longTime) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(application, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast is shown at once. Otherwise it is posted to a Handler on
		// the main looper, so Toast is never built on a thread without a Looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	private static int identifier(String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type. string, color and
		// drawable pass that 0 on, and Resources then throws NotFoundException.
		return application.getResources().getIdentifier(name, type, application.getPackageName());
	}

	public static int layoutId(String name) {
		return identifier(name, "layout");
	}

	public static int id(String name) {
		return identifier(name, "id");
	}

	public static int drawableId(String name) {
		return identifier(name, "drawable");
	}

	public static int styleId(String name) {
		return identifier(name, "style");
	}

	public static int anim(String name) {
		return identifier(name, "anim");
	}

	public static Drawable drawable(String name) {
		return application.getResources().getDrawable(drawableId(name), application.getTheme());
	}

	public static String string(String name) {
		return application.getString(identifier(name, "string"));
	}

	public static int color(String name) {
		return application.getResources().getColor(identifier(name, "color"), application.getTheme());
	}

	/**
	 * 同步POST（不能在主线程调用），返回响应内容，失败返回null
	 */
	public static String post(String url, RequestParams params) {
		try {
			// sendSync blocks until the response arrives. Any exception from it or from readString
			// is logged and turned into a null return.
			ResponseStream stream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
			return stream.readString();
		} catch (Exception ex) {
			e("POST失败:" + url + " " + ex.getMessage());
			return null;
		}
	}

	/**
	 * 异步POST，只记录结果
	 */
	public static void postAsync(final String url) {
		// Only the URL is sent, with no parameters. Both outcomes go through e, so in release
		// builds nothing about the result is visible.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				e("POST完成:" + url + " " + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				e("POST失败:" + url + " " + msg);
			}
		});
	}
}
