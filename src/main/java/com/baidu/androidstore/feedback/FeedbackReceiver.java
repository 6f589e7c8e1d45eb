/*
 * Refreshes replies for stored feedback when a timer or manual-refresh broadcast arrives.
 * onReceive records the context and whether the refresh was manual, then loadFeedbackList asks
 * FeedbackHistoryDao to fill feedbackList asynchronously. The DAO calls back onLoaded, which
 * starts one FeedbackReplyFetchTask per entry without an image and stores the current time as the
 * cooldown mark. Each successful task calls onSuccess, which runs checkNewFeedback; for timer runs
 * this sets the new-feedback flag, sends a show_new broadcast and, when the app is in the
 * background, posts a notification. The broadcast and the notification are each limited to one per
 * 2 minutes per receiver instance.
 */
package com.baidu.androidstore.feedback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.cache.userinfo.FeedbackHistoryDao;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.feedback.model.FeedbackInfo;
import com.baidu.androidstore.feedback.task.FeedbackReplyFetchTask;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.g.alarm.AlarmReceiver;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.notification.NotificationBuilder;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackReceiver extends AlarmReceiver implements DaoListener, TaskCallback {
	private static final String TAG = FeedbackReceiver.class.getSimpleName();
	private NotificationManager manager;
	private boolean manualRefresh;
	private FeedbackHistoryDao loader;
	private List<FeedbackInfo> feedbackList;
	private HttpTaskManager settings;
	private Context context;
	private long lastSendTime;
	private long lastNotifyTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			this.context = context;
			// Set for every non-empty action, before the action check, so the later task callbacks
			// know whether this run was manual; a manual run never raises the new-feedback signal.
			manualRefresh=action.equals("com.baidu.androidstore.feedback.refresh_immediately");
			if (action.equals("com.baidu.androidstore.feedback.refresh_timer") ||
					action.equals("com.baidu.androidstore.feedback.refresh_immediately")) {
				loadFeedbackList(context);
			}
		}
	}

	/**
	 * Returns how long is left of the 12-hour (43,200,000 ms) wait since the last stored refresh
	 * time, or 0 once it has passed. Example: a refresh 10 hours ago gives 2 hours, 7,200,000 ms.
	 * A stored time of 0 always gives 0, because the gap is far above 12 hours.
	 */
	public static long getRemainingCooldown(Context context) {
		AppConfig config = AppConfig.getInstance(context);
		long lastTime = config.getLongOrZero("spkey_feedback_time");
		long now = System.currentTimeMillis();
		long result = now - lastTime >= 43200000L ? 0
				: lastTime + 43200000L - now;
		return result;
	}

	@Override
	public void onLoaded() {
		if (context != null) {
			notifyFeedbackUpdates(context);
		}
	}

	@Override
	public void onChanged() {
	}

	/**
	 * The task reports to this receiver, so its result comes back through onSuccess or onFailed,
	 * with a handler bound to the main looper. settings is already set here because
	 * notifyFeedbackUpdates is the only caller and assigns it first.
	 */
	private void uploadFeedback(Context context, FeedbackInfo info) {
		FeedbackReplyFetchTask task = new FeedbackReplyFetchTask(context, info);
		task.setHandler(new Handler(Looper.getMainLooper()));
		task.setListener(this);
		ObtainDataUtils.addPrevPageReferer(context, task);
		settings.execute(task);
	}

	/**
	 * The DAO and the list are created once and reused. The list is emptied before each query so
	 * repeated refreshes don't pile up old entries. It is a synchronized list because the
	 * asynchronous query fills it.
	 */
	private void loadFeedbackList(Context context) {
		if (loader == null) {
			loader = new FeedbackHistoryDao(context);
			loader.setListener(this);
		}

		if (feedbackList == null) {
			feedbackList = Collections.synchronizedList(new ArrayList<FeedbackInfo>());
		}
		if (feedbackList.size() > 0) {
			feedbackList.clear();
		}
		loader.queryAsync(null, feedbackList);
	}

	/**
	 * Starts one fetch per entry whose hasImage is false, indexing the live list.
	 */
	private void notifyFeedbackUpdates(Context context) {
		if (!isFeedbackListEmpty() && context != null) {
			if (settings == null) {
				settings = HttpTaskManager.getInstance();
			}
			if(feedbackList != null) {
				for(int i = 0; i < feedbackList.size(); i++) {
					if(!feedbackList.get(i).hasImage) {
						uploadFeedback(context, feedbackList.get(i));
					}
				}
			}
		}
		// The time is written even when the list was empty and no task started, so the 12-hour
		// cooldown restarts after every load.
		AppConfig config = AppConfig.getInstance(context);
		config.putLong("spkey_feedback_time", System.currentTimeMillis());
	}

	private boolean isFeedbackListEmpty() {
		if (feedbackList == null || feedbackList.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Runs once per successful task, so with several entries it can run several times in one
	 * refresh; the two throttles keep this to one broadcast and one notification. It stops at the
	 * first entry whose isRead is set. feedbackList is not null-checked, since loadFeedbackList
	 * creates it before any task exists.
	 */
	private void checkNewFeedback() {
		if(!manualRefresh) {
			if (context != null) {
				for (int i = 0; i < feedbackList.size(); i++) {
					if (feedbackList.get(i).isRead) {
						NewFeedbackManager.getInstance().setHasNew(true);
						sendNewBroadcast(context);
						if(!DeviceUtils.isAppInForeground(context)) {
							showNotification(context);
						}
						break;
					}
				}
			} else {
				Logger.w(TAG, "context is null!");
			}
		}
	}
	
	/**
	 * lastSendTime starts at 0, so the first call always sends; later calls within 120,000 ms (2
	 * minutes) of the last send do nothing. A statistics event is recorded before the broadcast.
	 */
	private void sendNewBroadcast(Context context) {
		if(System.currentTimeMillis() - lastSendTime >= 120000L) {
			Logger.d(TAG, "send broadcast");
			lastSendTime = System.currentTimeMillis();
			ActionDataManager.putInt(context, 82331269);
			context.sendBroadcast(new Intent("com.baidu.androidstore.feedback.show_new"));
		}
	}

	private static final int NOTIFY_ID = 6601; //新回复通知Id
	/**
	 * Uses its own 2-minute throttle, separate from the broadcast's. Tapping the notification
	 * opens FeedbackMainActivity with extra_jump_type 1. FLAG_UPDATE_CURRENT makes an existing
	 * pending intent take these extras. The fixed NOTIFY_ID makes a repeat notice replace the
	 * previous one.
	 */
	private void showNotification(Context context) {
		if (System.currentTimeMillis() - lastNotifyTime >= 120000L) {
			lastNotifyTime = System.currentTimeMillis();
			ActionDataManager.putInt(context, 82331267);
			if (manager == null) {
				manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}

			Intent intent = new Intent(context, FeedbackMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("extra_jump_type", 1);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			final int largeIconId = R.drawable.notification_large_icon;
			try {
				String content = context.getString(R.string.feedback_notification_content);
				String title = context.getString(R.string.feedback_notification_title);
				NotificationBuilder builder = new NotificationBuilder(context);
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
				builder.setLargeIcon(largeIcon);
				builder.setSmallIcon(R.drawable.notification_small_icon);
				builder.setAutoCancel(true);
				builder.setTicker(title);
				builder.setContentTitle(title);
				builder.setContentIntent(contentIntent);
				builder.setContentText(content);
				Notification notification = builder.build();
				manager.notify(NOTIFY_ID, notification);
			} catch (Throwable e) {
				e.printStackTrace();
				Notification notification = new Notification();
				notification.icon = largeIconId;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.tickerText = context.getString(R.string.feedback_notification_title);
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
				notification.setLatestEventInfo(context,
						context.getString(R.string.feedback_notification_title),
						context.getString(R.string.feedback_notification_content), contentIntent);
				try {
					manager.notify(NOTIFY_ID, notification);
				} catch (Throwable ignore) {
					ignore.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSuccess(int id) {
		checkNewFeedback();
	}

	@Override
	public void onFailed(int id, int errId) {
	}
}
