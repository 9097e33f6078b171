package com.solratia.p2pm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.solratia.p2pm.activity.ChatActivity;
import com.solratia.p2pm.activity.MainActivity;
import com.solratia.p2pm.jdo.Message;
import com.solratia.p2pm.util.CommUtils;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.FileUtil;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.MessageUtil;
import com.solratia.p2pm.util.PreferencesUtils;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 消息服务: one TCP connection to the message server (one JSON map per line, UTF-8). It logs in
 * with c_wego_id, posts each server object as the notification named by its "type" (userInfo
 * "map"), and stores and routes "newMessage". The connection is static so the static methods work
 * from anywhere; connecting and writing run on one background thread, in order.
 */
public class MessageService extends Service {

	private static final String CHANNEL = "message";

	private static final int NOTIFY_ID = 1;

	private static final ExecutorService io = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "message-io");
			t.setDaemon(true);
			return t;
		}
	});

	private static volatile Socket socket;

	private static volatile Writer writer;

	private ScheduledExecutorService timer;

	private static final Callable<Boolean> CONNECT = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return connect();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		J.e("MessageService onCreate");
		// 断线每10秒重连
		timer = Executors.newSingleThreadScheduledExecutor();
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (!isConnected()) {
					io.submit(CONNECT);
				}
			}
		}, 10, 10, TimeUnit.SECONDS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		io.submit(CONNECT);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		J.e("MessageService onDestroy");
		if (timer != null) {
			timer.shutdownNow();
			timer = null;
		}
		close(socket);
		super.onDestroy();
	}

	public static boolean isConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	/**
	 * Reconnects when down (waits up to 3 s) and returns whether the connection is up.
	 */
	public static boolean checkConnect() {
		if (isConnected()) {
			return true;
		}
		try {
			return io.submit(CONNECT).get(3, TimeUnit.SECONDS);
		} catch (Exception e) {
			return isConnected();
		}
	}

	public static boolean sendCommand(Map<String, String> map) {
		return sendCommand(CommUtils.mapToString(map));
	}

	/**
	 * Queues one JSON line; false when not connected.
	 */
	public static boolean sendCommand(final String command) {
		if (command == null || !isConnected()) {
			J.e("消息服务未连接，发送失败: " + command);
			return false;
		}
		io.submit(new Runnable() {
			@Override
			public void run() {
				Socket s = socket;
				Writer w = writer;
				if (s == null || w == null) {
					return;
				}
				try {
					write(w, command);
				} catch (IOException e) {
					J.e("发送命令失败: " + e.getMessage());
					close(s);
				}
			}
		});
		return true;
	}

	private static void write(Writer w, String line) throws IOException {
		w.write(line.replace('\n', ' ').replace('\r', ' '));
		w.write('\n');
		w.flush();
	}

	/** Runs on the io thread. */
	private static boolean connect() {
		if (isConnected()) {
			return true;
		}
		Socket s = new Socket();
		try {
			String id = PreferencesUtils.getSharePreStr("c_wego_id");
			if (StringUtils.isEmpty(id)) {
				return false;
			}
			J.e("连接消息服务器, ip:" + Const.MESSAGE_HOST + " port:" + Const.MESSAGE_PORT);
			s.connect(new InetSocketAddress(Const.MESSAGE_HOST, Const.MESSAGE_PORT), 10000);
			Writer w = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
			Map<String, String> login = new HashMap<String, String>();
			login.put("type", "login");
			login.put("id", id);
			write(w, CommUtils.mapToString(login));
			writer = w;
			socket = s;
			Thread reader = new Thread(new Reader(s), "message-reader");
			reader.setDaemon(true);
			reader.start();
			J.e("连接消息服务器成功, id:" + id);
			return true;
		} catch (Exception e) {
			J.e("连接消息服务器失败: " + e.getMessage());
			try {
				s.close();
			} catch (IOException e1) {
			}
			return false;
		}
	}

	private static void close(Socket s) {
		if (s == null) {
			return;
		}
		synchronized (MessageService.class) {
			if (socket == s) {
				socket = null;
				writer = null;
			}
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	static class Reader implements Runnable {

		private Socket s;

		Reader(Socket s) {
			this.s = s;
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (StringUtils.isNotBlank(line)) {
						handle(line);
					}
				}
			} catch (Exception e) {
				J.e("消息服务器连接中断: " + e.getMessage());
			}
			close(s);
		}
	}

	private static void handle(String line) {
		try {
			Map<String, String> map = CommUtils.stringToMap(line);
			String type = map == null ? null : map.get("type");
			if (StringUtils.isEmpty(type)) {
				return;
			}
			J.i("收到服务器消息: " + type);
			if ("newMessage".equals(type)) {
				newMessage(map.get("message"));
			} else {
				NSDictionary userInfo = new NSDictionary();
				userInfo.put("map", map);
				NSNotificationCenter.defaultCenter().postNotification(type, null, userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收到新消息: stored (owner = me), prepared like the chat history, then shown in the open chat,
	 * the customer service list (flag 3) or as an Android notification.
	 */
	private static void newMessage(String json) {
		Message message = CommUtils.stringToObject(json, Message.class);
		if (message == null) {
			return;
		}
		long me = NumberUtils.toLong(PreferencesUtils.getSharePreStr("c_wego_id"));
		int flag = message.getFlag() == null ? 1 : message.getFlag();
		int type = message.getType() == null ? 1 : message.getType();

		message.setOwner(me);
		message.setSender(message.getFromId() == me ? 1 : 2);
		if (flag == 2) {
			message.setQunId(message.getToId());
		}
		message.setUserId(message.getFromId());

		boolean downloadPhoto = false, downloadSound = false;
		if (type == 2) { // 照片检查是否下载
			String path = ChatActivity.localFilePath("photo", message.getThumbnail());
			if (path != null) {
				if (FileUtil.isFileExist(path)) {
					message.setThumbnail(path);
				} else {
					downloadPhoto = true;
				}
			}
			String path2 = ChatActivity.localFilePath("photo", message.getOriginal());
			if (path2 != null && FileUtil.isFileExist(path2)) {
				message.setOriginal(path2);
			}
		} else if (type == 3) { // 语音检查是否下载
			String path = ChatActivity.localFilePath("audio", message.getThumbnail());
			if (path != null) {
				if (FileUtil.isFileExist(path)) {
					message.setThumbnail(path);
				} else {
					downloadSound = true;
				}
			}
		}

		try {
			J.dbUtils.saveOrUpdate(message);
		} catch (Exception e) {
			J.e("保存新消息失败: " + e.getMessage());
		}
		J.e("收到新消息: " + message.getUuid() + " flag:" + flag + " from:" + message.getFromId() + " to:" + message.getToId());

		if (downloadPhoto) {
			MessageUtil.downloadThumbnailPhoto(message);
		}
		if (downloadSound) {
			MessageUtil.downloadSound(message);
		}

		long chatId = flag == 2 || message.getFromId() == me ? message.getToId() : message.getFromId();
		NSDictionary userInfo = new NSDictionary();
		userInfo.put("message", message);
		if (String.valueOf(chatId).equals(PreferencesUtils.getSharePreStr("currentChatId"))) {
			NSNotificationCenter.defaultCenter().postNotification("receiveNewMessage", null, userInfo);
		} else if (flag == 3) {
			NSNotificationCenter.defaultCenter().postNotification("receiveNewCustomerMessage", null, userInfo);
		} else {
			notify(message, flag, chatId, type);
		}
	}

	/** 通知栏提醒; opening it starts MainActivity, which opens the chat. */
	private static void notify(Message message, int flag, long chatId, int type) {
		try {
			PreferencesUtils.putSharePre("newMessageStartUpFlag", String.valueOf(flag));
			PreferencesUtils.putSharePre("newMessageStartUpToId", String.valueOf(chatId));

			Context context = J.application;
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}

			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			String text = message.getContent();
			if (type == 2) {
				text = J.string("photo");
			} else if (type == 3) {
				text = J.string("audio");
			} else if (type == 5) {
				text = J.string("location");
			}
			int icon = J.drawableId("logo_ykyg_mini");
			builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
					.setContentTitle(StringUtils.isNotEmpty(message.getFromName()) ? message.getFromName() : "新消息")
					.setContentText(text)
					.setContentIntent(pi)
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis());
			nm.notify(NOTIFY_ID, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
