/*
 * Holds shared executors and handlers for background work. init must run once on the main thread
 * before execute or postDelayed, because both use fields that stay null until then; it creates a
 * cached worker pool and a background HandlerThread whose handler queues the delayed tasks.
 */
package com.baidu.androidstore.clean.stat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class TaskExecutor {
	private static ExecutorService workerExecutor = null;
	private static ExecutorService ioExecutor = null;
	private static ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1);
	private static Handler mainHandler = null;
	private static HandlerThread internalThread = null ;
	private static Handler internalHandler = null ;
	public static void init() {
		checkMainThread();
		workerExecutor = Executors.newCachedThreadPool();
		ioExecutor = Executors.newCachedThreadPool() ;
		// Bound to the calling thread's looper, which checkMainThread has just confirmed is the
		// main one.
		mainHandler = new Handler();
		
		internalThread = new HandlerThread("internal");
		// Java thread priority 4, one step below the normal 5.
		internalThread.setPriority(4);
		internalThread.start() ;
		internalHandler = new Handler(internalThread.getLooper()) ;
	}
	
	public static void execute(Runnable task) {
		workerExecutor.execute(task);
	}
	
	public static void postDelayed(Runnable task, int delay) {
		internalHandler.postDelayed(task, delay);
	}
	

	private static void checkMainThread() {
		if (Looper.getMainLooper() != Looper.myLooper()) {
			throw new IllegalStateException("Should called in Main-Thread");
		}
	}

}
