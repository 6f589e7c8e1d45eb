package com.baidu.androidstore.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.config.AppPrefs;
import com.baidu.androidstore.config.StatisticPrefs;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiHandler;

public class ActionDataManager implements UploadCallback, StatisticsWriterListener {
	private static volatile ActionDataManager instance;

	private ActionStatistics actionData;
	private ActionStatistics backupData;

	private int failureCount = 0;

	private volatile boolean enabled = true;
	private volatile boolean uploadEnabled = true;

	Context context;
	private StatisticsWriter uploader;
	private StatisticsUploader reporter;

	private final Object lock = new Object();

	private ActionDataManager(Context context) {
		this.context = context;

		uploader = new StatisticsWriter(this.context, this);
		uploader.setMaxBufferSize(64);
		actionData = new ActionStatistics(this.context, "action", uploader);
		backupData = new ActionStatistics(this.context, "actionbak", null);
		reporter = new StatisticsUploader(this);

		// Update statistics enabled status according to current settings
		AppPrefs prefs = AppPrefs.getInstance(this.context);
		enabled = prefs.isUserAllowedStatistic();
		uploadEnabled = prefs.isCloudAllowedStatistic();
	}

	public static ActionDataManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ActionDataManager.class) {
				if (instance == null) {
					instance = new ActionDataManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private void scheduleCheck(long interval) {
		AlarmHelper ah = AlarmHelper.create(context);

		Intent intent = new Intent("com.baidu.androidstore.CHECK_ACTION_DATA_UPLOAD");
		PendingIntent pi = AlarmIntents.getBroadcastIntent(context, 28370169,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		ah.scheduleOnce(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);
	}

	public static void putInt(Context context, int key) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().increment(key);
		}
	}

	public static void putIntPair(Context context, int key, int element) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().incrementBy(key, element);
		}
	}

	public static void putLong(Context context, int key, long value) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().appendLong(key, value);
		}
	}

	public static void putString(Context context, int key, String element) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().setString(key, element);
		}
	}

	public static void putBoolean(Context context, int key, boolean value) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().setInt(key, value ? 1 : 0);
		}
	}

	public static void putIntArray(Context context, int key, int[] value) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().appendInts(key, value);
		}
	}

	public static void putLongArray(Context context, int key, long[] value) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().appendLongs(key, value);
		}
	}

	public static void putStringArray(Context context, int key, String[] elements) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().appendStrings(key, elements);
		}
	}

	public static void setInt(Context context, int key, int value) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().setInt(key, value);
		}
	}

	public static void setString(Context context, int key, String value) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().appendString(key, value);
		}
	}

	public static void addInt(Context context, int key, int value) {
		final ActionDataManager m = ActionDataManager.getInstance(context);
		if (m.canUpload()) {
			m.getActionData().appendInt(key, value);
		}
	}

	private ActionStatistics getActionData() {
		synchronized (lock) {
			return actionData;
		}
	}

	private boolean switchToBackup() {
		boolean switched = false;
		synchronized (lock) {
			if (actionData.rename("actionbak")) {
				backupData = actionData;
				actionData = new ActionStatistics(context, "action", uploader);
				switched = true;
			}
		}
		return switched;
	}

	@Override
	public void onWritten(StatisticsWriter writer) {
		// Do nothing
	}

	@Override
	public void onOverflow(StatisticsWriter writer) {
		boolean ret = switchToBackup();
		if (ret) {
			reporter.upload("http://sync.appreport.example/cgi-bin-py-appstore/appstore_report_msg.cgi?type=action&version=1", backupData);
		}
	}

	private void releaseBackup() {
		synchronized (lock) {
			if (backupData != null) {
				backupData.delete();
				backupData = null;
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		AppPrefs.getInstance(context).setUserAllowedStatistic(value);
		enabled = value;
	}

	public boolean canUpload() {
		return enabled && uploadEnabled;
	}

	public void setUploadEnabled(boolean value) {
		AppPrefs.getInstance(context).setCloudAllowedStatistic(value);
		uploadEnabled = value;
	}

	public void scheduleDefault() {
		scheduleCheck(7200000L);
	}

	private Runnable checkTask = new Runnable() {

		@Override
		public void run() {
			uploadActions();
		}
	};

	public void postCheckDelayed() {
		UiHandler.postDelayed(checkTask, 3000L);
	}

	public void postUploadDelayed() {
		UiHandler.postDelayed(uploadTask, 1500L);
	}

	private Runnable uploadTask = new Runnable() {

		@Override
		public void run() {
			StatisticPrefs prefs = StatisticPrefs.getInstance(context);
			if (prefs.isUploadWaitingNetwork()) {
				prefs.setUploadWaitingNetwork(false);
				uploadActions();
			}
		}
	};

	public synchronized void uploadActions() {
		if (!DeviceUtils.isNetworkAvailable(context)) {
			StatisticPrefs.getInstance(context).setUploadWaitingNetwork(true);
			return;
		}

		uploader.flush();

		if (backupData != null && backupData.exists()) {
			reporter.upload("http://sync.appreport.example/cgi-bin-py-appstore/appstore_report_msg.cgi?type=action&version=1", backupData);
		} else if (actionData.exists()) {
			boolean ret = switchToBackup();
			if (ret) {
				reporter.upload("http://sync.appreport.example/cgi-bin-py-appstore/appstore_report_msg.cgi?type=action&version=1", backupData);
			} else {
				scheduleCheck(7200000L);
			}
		} else {
			scheduleCheck(7200000L);
		}
	}

	@Override
	public void onSuccess() {
		releaseBackup();
		scheduleCheck(7200000L);
		failureCount = 0;
	}

	@Override
	public void onFailure() {
		if (failureCount < 5) {
			scheduleCheck(180000L);
			++failureCount;
		} else {
			scheduleCheck(7200000L);
			failureCount = 0;
		}
	}

	@Override
	public void onNoData() {
		scheduleCheck(7200000L);
		failureCount = 0;
	}
}
