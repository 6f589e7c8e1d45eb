/*
 * Holds push messages that wait for the screen to turn on, with a copy kept in a file so they can
 * be read back later. enqueue adds a message to the deque, appends its Base64-encoded raw JSON to
 * the file and makes sure a screen monitor exists. When the monitor reports a screen-on event,
 * dispatchQueued drains the deque and starts PushHandlerService for each message, delayed by
 * lazyTime when that is positive. The monitor exists only while the deque holds messages. The file
 * is read once, when the singleton is built, which must happen off the UI thread; persistQueue
 * rewrites it from the deque.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.lifecycle.Releasable;
import com.baidu.androidstore.startup.ScreenStateListener;
import com.baidu.androidstore.startup.ScreenStateMonitor;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils2;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 推送消息队列
 * 
 */
public class PushMessageQueue implements Releasable {

	/**
	 * This static lock guards every read, append and rewrite of the queue file.
	 */
	private static final Object lock = new Object();
	Context context = StoreApplication.getAppContext();
	private LinkedBlockingDeque<PushMessage> queue = new LinkedBlockingDeque<PushMessage>();
	private volatile ScreenStateMonitor connection;

	private ScreenStateListener connectionListener = new ScreenStateListener() {

		@Override
		public void onScreenOn() {
		}


		@Override
		public void onScreenOnEvent() {
			dispatchQueued();
		}

		@Override
		public void onScreenOffEvent() {
		}

		@Override
		public void onScreenOff() {
		}

		@Override
		public void onUserPresentEvent() {
		}
	};

	PushMessageQueue() {
		init();
	}

	public static PushMessageQueue getInstance() {
		return PushMessageQueueHolder.instance;
	}

	private void init() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("can not init at UI thread");
		}
		loadQueue();
	}

	private void saveMessage(PushMessage msg) {
		if (msg != null) {
			if (!TextUtils.isEmpty(msg.rawJson)) {
				// The tab separator never occurs in Base64 output, so loadQueue can split entries
				// back apart on it.
				String base64Json = Base64.encodeToString(msg.rawJson.getBytes(), 0);
				synchronized (lock) {
					DeviceUtils.appendFile(context, "push_msg_queue", base64Json + "\t");
				}
			}
		}
	}

	/**
	 * Keeps the monitor alive only while messages wait: an empty deque stops it, and a non-empty
	 * one creates it once.
	 */
	private synchronized void refreshConnection() {
		if (queue.isEmpty()) {
			stopConnection();
		} else {
			if (connection == null) {
				connection = new ScreenStateMonitor(context);
				connection.setScreenListener(connectionListener);
			}
		}
	}

	/**
	 * 按照指定的时间计划加载并展示该消息
	 * 
	 * @param msg
	 */
	private void scheduleMessage(final PushMessage msg) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.baidu.androidstore.push.action.HANDLE_ENQUEUE_MESSAGE");
				intent.setClassName(context.getPackageName(), PushHandlerService.class.getName());
				intent.putExtra("extra_enqueue_message", msg);
				context.startService(intent);
			}
		};
		// A positive lazyTime delays the service start by that many milliseconds on the main
		// thread; a lazyTime of 0 or -1 starts it at once.
		if (msg.lazyTime > 0) {
			UiUtils2.getMainHandler().postDelayed(runnable, msg.lazyTime);
		} else {
			runnable.run();
		}
	}

	private synchronized void stopConnection() {
		if (connection != null) {
			connection.stop();
			connection = null;
		}
	}

	private PushMessage pollNext() {
		// pollLast takes the most recently added message first, so the queue drains newest-first.
		PushMessage msg = queue.pollLast();
		refreshConnection();
		return msg;
	}

	private void loadQueue() {
		String data = null;
		synchronized (lock) {
			data = DeviceUtils.readFile(context, "push_msg_queue");
		}

		queue.clear();

		if (!TextUtils.isEmpty(data)) {
			String[] arr = data.split("\t");
			for (String json : arr) {
				if (!TextUtils.isEmpty(json)) {
					try {
						byte[] decodeData = Base64.decode(json, 0);
						PushMessage msg = PushMessageFactory.parseMessage(new String(decodeData));
						if (msg != null) {
							queue.add(msg);
							refreshConnection();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	final void dispatchQueued() {
		PushMessage item = null;
		for (;;) {
			// Loops until the deque is empty; each poll also refreshes the monitor, stopping it
			// after the last message.
			if ((item = pollNext()) == null) {
				return;
			}
			scheduleMessage(item);
		}
	}

	public void persistQueue() {
		synchronized (lock) {
			File queueFile = context.getFileStreamPath("push_msg_queue");
			if (queueFile != null && queueFile.exists()) {
				// Deleting the file first means saveMessage's appends rebuild it with only what
				// the deque holds now; saveMessage takes the same lock again, which Java monitors
				// allow.
				queueFile.delete();
			}
			for (PushMessage message : queue) {
				saveMessage(message);
			}
		}
	}

	public boolean isDeliverable(PushMessage msg) {
		// Only messages with a lazyTime of 0 or more qualify, and only while the screen is off.
		if (msg != null && msg.lazyTime >= 0) {
			// 锁屏时才推送
			return !ScreenStateMonitor.isScreenOn(context);
		}
		return false;
	}

	public void enqueue(PushMessage msg) {
		if (msg != null) {
			queue.add(msg);
			refreshConnection();
			saveMessage(msg);
		}
	}

	@Override
	public void release() {
		// Stops the monitor and drops waiting messages; the queue file is not touched.
		stopConnection();
		queue.clear();
	}
}
