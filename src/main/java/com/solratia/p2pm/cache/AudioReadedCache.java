/*
 * Tracks which audio message ids have been read, using the AudioReaded table and a synchronized
 * in-memory set. init() runs on the cache executor: it deletes rows older than 30 days, then loads
 * the remaining ids into the set. add() saves a new row and records the id. contains() reads only
 * the set, so it returns false for stored ids until that background load ends.
 */
package com.solratia.p2pm.cache;

import com.solratia.p2pm.jdo.AudioReaded;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.ThreadUtil;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 *         用来记录语音消息是否已读
 */
public class AudioReadedCache {
	// 语音消息已读集合
	private static Set<Long> set = Collections.synchronizedSet(new HashSet<Long>(256));

	public static final void init() {

		ThreadUtil.cacheService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					J.e("加载用户已读语音消息开始");

					// 30L makes the product a long: 30*24*60*60*1000 = 2,592,000,000 ms, which
					// would overflow an int.
					long time = System.currentTimeMillis() - 30L * 24
							* 60 * 60 * 1000;

					// 删除超过30天已读语音消息
					J.dbUtils.delete(AudioReaded.class, WhereBuilder.b("time",
							"<", time));

					List<AudioReaded> datas = J.dbUtils
							.findAll(AudioReaded.class);

					if (datas != null) {
						for (AudioReaded audioReaded : datas) {
							set.add(audioReaded.getId());
						}
					}
					J.e("加载用户已读语音消息完成，数量：" + set.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 添加已读记录
	 */
	public static final void add(long id) {
		try {
			if (!contains(id)) {
				AudioReaded audioReaded = new AudioReaded();
				audioReaded.setId(id);

				J.e("加载用户已读语音消息完成，数量：" + J.dbUtils.findAll(AudioReaded.class).size());
				J.dbUtils.save(audioReaded);
				J.e("加载用户已读语音消息完成，数量：" + J.dbUtils.findAll(AudioReaded.class).size());
				// The set changes only after save returns. An exception leaves it as it was, and
				// the exception is only printed.
				set.add(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断指定id是否已读
	 */
	public static final boolean contains(long id) {
		return set.contains(id);
	}
}
