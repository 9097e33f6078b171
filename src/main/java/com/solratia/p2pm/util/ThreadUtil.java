/*
 * Two shared app-wide executors: a six-thread fixed pool and an unbounded cached pool.
 */
package com.solratia.p2pm.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
	public static final ExecutorService executorService = Executors.newFixedThreadPool(6);
	
	public static final ExecutorService cacheService = Executors.newCachedThreadPool();
}
