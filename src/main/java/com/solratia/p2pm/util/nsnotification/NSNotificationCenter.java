/*
 * Singleton name-based dispatcher. addObserver records each (observer, name) pair once.
 * postNotification finds, by reflection, a public method named exactly like the notification that
 * takes one NSNotification, and calls it on the posting thread. Observers are held strongly until
 * removeObserver drops all of their names. The copy-on-write list lets posting walk a snapshot
 * without the lock.
 */
package com.solratia.p2pm.util.nsnotification;

import com.solratia.p2pm.util.J;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通知中心：在发送线程上同步调用观察者与通知同名的 public 方法(NSNotification)，没有该方法的观察者跳过
 */
public class NSNotificationCenter {

	private static final NSNotificationCenter center = new NSNotificationCenter();

	private final List<Entry> entries = new CopyOnWriteArrayList<Entry>();

	private static class Entry {
		final Object observer;
		final String name;

		Entry(Object observer, String name) {
			this.observer = observer;
			this.name = name;
		}
	}

	public static NSNotificationCenter defaultCenter() {
		return center;
	}

	public synchronized void addObserver(Object observer, String name) {
		if (observer == null || name == null) {
			return;
		}
		for (Entry entry : entries) {
			// Observers are compared by identity, so two equal but distinct objects are both kept.
			// A repeated registration is ignored, so one post calls the method once.
			if (entry.observer == observer && entry.name.equals(name)) {
				return;
			}
		}
		entries.add(new Entry(observer, name));
	}

	public synchronized void removeObserver(Object observer) {
		// The loop walks a snapshot, so removing entries inside it cannot throw
		// ConcurrentModificationException.
		for (Entry entry : entries) {
			if (entry.observer == observer) {
				entries.remove(entry);
			}
		}
	}

	public void postNotification(String name) {
		postNotification(name, null, new NSDictionary());
	}

	public void postNotification(String name, Object object, NSDictionary userInfo) {
		NSNotification notification = new NSNotification(name, userInfo != null ? userInfo : new NSDictionary());
		for (Entry entry : entries) {
			if (!entry.name.equals(name)) {
				continue;
			}
			Method method;
			try {
				// getMethod sees only public methods, including inherited ones. A registered
				// observer without one is skipped silently.
				method = entry.observer.getClass().getMethod(name, NSNotification.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				method.setAccessible(true);
				method.invoke(entry.observer, notification);
			} catch (InvocationTargetException e) {
				J.e("通知处理失败:" + name + " " + e.getCause());
				e.getCause().printStackTrace();
			} catch (Exception e) {
				J.e("通知调用失败:" + name + " " + e);
			}
		}
	}
}
