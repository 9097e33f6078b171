/*
 * Hosts the main web view, loading the intent's "url" or the portal URL. It syncs startup ad
 * images on external storage with a server list and starts the location and message services
 * according to settings. It shows server-driven confirm dialogs delivered through the
 * "confirmDialag" and "confirmDialags" notifications. Valid location fixes are stored in
 * LocationService.location and may be sent through MessageService. Location updates are paused in
 * onPause when LocationService.stopLocation is set, restarted in onResume, and torn down in
 * onDestroy together with the web view and the observers.
 */
package com.solratia.p2pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.solratia.p2pm.bean.WegoConfirm;
import com.solratia.p2pm.cache.AudioReadedCache;
import com.solratia.p2pm.cache.UserCache;
import com.solratia.p2pm.service.LocationService;
import com.solratia.p2pm.service.MessageService;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.p2pm.util.nsnotification.NSNotification;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.solratia.p2pm.view.MaterialDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends NativeActivity {

	private MaterialDialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(J.layoutId("activity_main"));
		J.e("MainActivity onCreate");
		// This branch writes a fixed c_wego_id, starts MessageService, and opens
		// CustomerServiceActivity after 3000 ms. Because c_wego_id is now non-empty, the check
		// further down starts MessageService a second time.
		if (NativeActivity.autoLogin) {
			// 跳往在线客服模式代码
			PreferencesUtils.putSharePre("c_wego_id", "199");
			this.startService(new Intent(this, MessageService.class));
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(MainActivity.this, CustomerServiceActivity.class);
					MainActivity.this.startActivity(intent);
				}
			}, 3000);
		}
		init();
		// A missing or empty extra falls back to the portal URL.
		String url = getIntent().getStringExtra("url");
		webView.loadurl(StringUtils.isNotEmpty(url) ? url : Const.APP_PORTAL_URL);
		getStartUpAds();

		AudioReadedCache.init();
		UserCache.init();

		// Removing the saved current chat id at startup means no chat is treated as open.
		PreferencesUtils.clearSharePreStr("currentChatId");

		// locationService is created only here and stays null otherwise, which is why onPause,
		// onResume and onDestroy check it for null.
		if (Const.isGpsReqire()) {
			// 启动定位服务
			locationService = new LocationService(getApplicationContext());
			locationService.registerListener(mListener);
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
			locationService.start();
			J.e("开启定位服务成功");
		}

		String c_wego_id = PreferencesUtils.getSharePreStr("c_wego_id");
		if (StringUtils.isNotEmpty(c_wego_id)) {
			this.startService(new Intent(this, MessageService.class));
		}

		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		nc.addObserver(this, "confirmDialag");
		nc.addObserver(this, "confirmDialags");

		// The flag is only read here, not cleared, so ChatActivity opens on every creation while
		// it is set.
		String newMessageStartUpFlag = PreferencesUtils.getSharePreStr("newMessageStartUpFlag");
		if (StringUtils.isNotEmpty(newMessageStartUpFlag)) {
			Intent intent = new Intent(this, ChatActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		J.e("MainActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void getStartUpAds() {
		if (CommUtils.hasSDCard(this)) {
			// The appended nanoTime makes every query URL unique.
			String url = "http://portal.example/wego/appStartUpAdQuery.html?app=ykyg&ramdomKey=" + System.nanoTime();
			J.httpUtils.configTimeout(10000);
			J.httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						J.e("查询启动广告图片完成:" + responseInfo.result);
						if (StringUtils.isNotEmpty(responseInfo.result)) {
							// A usable reply has result "1" plus parallel comma lists ids and
							// names. For example, with ids "7,9" and names "a.jpg,b.jpg", a
							// missing ad 9 is saved as b.jpg. A file is later recognised as
							// present only if its name before the first dot equals its id.
							Map<String, String> map = CommUtils.stringToMap(responseInfo.result);
							if (map != null && "1".equals(map.get("result"))) {
								String[] ids = map.get("ids").split(",");
								String[] names = map.get("names").split(",");
								// Expired files are deleted before listing, so the existence check
								// below sees only the ads still on the server list.
								deleteExpireFile(ids);
								List<File> files = CommUtils.getExistStartUpAds(MainActivity.this);
								for (int i = 0; i < ids.length; i++) {
									boolean exist = false;
									for (File file : files) {
										String name_child = file.getName().substring(0, file.getName().indexOf("."));
										if (name_child.equals(ids[i])) {
											exist = true;
											break;
										}
									}
									if (!exist) {
										J.e("开始下载广告图片:" + names[i]);
										// The target folder is built per missing id, under the
										// storage base path in startup/ykyg.
										final String adDir = CommUtils.getSDBasePath(MainActivity.this) + File.separator + "startup" + File.separator + "ykyg";
										final String path = adDir + File.separator + names[i];
										// Names come from the server reply; one that resolves
										// outside adDir, such as "../x.jpg", is logged and
										// skipped.
										if (!isInsideDir(new File(adDir), new File(path))) {
											J.e("广告图片名称无效:" + names[i]);
											continue;
										}
										final String url = "http://portal.example/wego/appStartUpAdDownload.html?id=" + ids[i] + "&ramdomKey=" + System.nanoTime();
										J.httpUtils.download(url, path, true, false, new RequestCallBack<File>() {

											@Override
											public void onSuccess(ResponseInfo<File> responseInfo) {
												J.e("下载广告图片成功，保存路径:" + path);
											}

											@Override
											public void onFailure(HttpException exception, String msg) {
												J.e("下载广告图片失败:" + msg + " " + exception.getMessage());
											}
										});
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					J.e("查询启动广告图片失败:" + msg);
				}
			});
		}
	}

	/**
	 * Both paths are canonicalised, which resolves "..", before the prefix test. The separator is
	 * appended so that base "/s/ykyg" does not match "/s/ykyg2/a.jpg". The directory itself also
	 * fails the test. An IOException here propagates to the catch in onSuccess and ends the whole
	 * sync.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Deletes every existing ad file whose name before the first dot is not among ids, and drops
	 * it from the local list. Since split always yields at least one element, ids is never empty.
	 */
	private void deleteExpireFile(String[] ids) {
		List<File> files = CommUtils.getExistStartUpAds(this);
		for (Iterator<File> it = files.iterator(); it.hasNext();) {
			File file = it.next();
			String name = file.getName().substring(0, file.getName().indexOf("."));
			boolean exist = false;
			for (String id : ids) {
				if (id.equals(name)) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				J.e("删除过期启动广告图片:" + file.getAbsolutePath());
				file.delete();
				it.remove();
			}
		}
	}

	/**
	 * Expects userInfo "map" to hold msg, actionConfirm and actionCancel. The matching action path
	 * is appended to the portal base and posted when a button is pressed. The work runs on the UI
	 * thread because hideLoading and the dialog touch views.
	 */
	public void confirmDialag(final NSNotification note) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				final Map<String, String> map = (Map<String, String>) note.userInfo().get("map");
				J.e("确认：" + map.get("msg"));
				final MaterialDialog dialog = new MaterialDialog(MainActivity.this);

				dialog.setMessage(map.get("msg")).setPositiveButton(" 同意  ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						J.postAsync("http://portal.example/wego/" + map.get("actionConfirm"));
					}
				}).setNegativeButton(" 不同意  ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						J.postAsync("http://portal.example/wego/" + map.get("actionCancel"));
					}
				}).show();
			}
		});

	}

	/**
	 * The "confirms" string is parsed into WegoConfirm entries, and one dialog is shown per entry,
	 * all at once. An empty or missing string shows nothing.
	 */
	public void confirmDialags(final NSNotification note) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();
				Map<String, String> map = (Map<String, String>) note.userInfo().get("map");

				String confirms = map.get("confirms");
				if (StringUtils.isNotEmpty(confirms)) {
					WegoConfirm[] arrays = CommUtils.stringToObject(confirms, WegoConfirm[].class);
					for (final WegoConfirm confirm : arrays) {
						final MaterialDialog dialog = new MaterialDialog(MainActivity.this);
						dialog.setMessage(confirm.getMsg()).setPositiveButton(" 同意  ", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								J.postAsync("http://portal.example/wego/" + confirm.getActionConfirm());
							}
						}).setNegativeButton(" 不同意  ", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								J.postAsync("http://portal.example/wego/" + confirm.getActionCancel());
							}
						}).show();
					}
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back first steps through web history; only when there is none does it ask to exit. Both
		// back cases consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit(); // 点击退出
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 退出程序前弹出确认对话框
	 */
	public void confirmExit() {
		// The exit dialog is built once and reused for later back presses; it is a field, unlike
		// the per-call dialogs in the confirm handlers.
		if (dialog == null) {
			dialog = new MaterialDialog(this);
			dialog.setMessage("确定要退出吗?").setPositiveButton("  退出    ", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			}).setNegativeButton("取消    ", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	private LocationService locationService;

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation _location) {
			// A fix is kept only if it is non-null, its type is not 167, and it has a non-empty
			// city.
			if (_location != null && _location.getLocType() != 167 && StringUtils.isNotEmpty(_location.getCity())) { // 167 服务端定位失败
				LocationService.location = _location;
				J.i("定位成功:" + _location.getCity() + " " + _location.getLatitude() + " " + _location.getLongitude());
				if (Const.uploadLocation()) {
					// 通知服务端用户目前的位置
					MessageService.sendCommand(LocationService.getPositionString());
				}
			}
		}
	};

	@Override
	protected void onPause() {
		// Updates pause only while LocationService.stopLocation is set, but onResume restarts them
		// whenever the service exists.
		if (locationService != null && LocationService.stopLocation) {
			locationService.stop();// 暂停定位服务
			J.i("暂停定位服务");
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		hideLoading();
		if (locationService != null) {
			locationService.start();
			J.i("恢复定位服务");
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
			J.i("注销定位服务");
		}
		// The web view is released and observers are removed before super.onDestroy, so no
		// notification reaches a destroyed activity.
		webView.release();
		NSNotificationCenter.defaultCenter().removeObserver(this);
		super.onDestroy();
	}

}
