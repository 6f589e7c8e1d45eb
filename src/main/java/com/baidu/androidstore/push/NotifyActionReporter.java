/*
 * Reports what the user did with a push message, sending one HTTP task per report and only logging
 * the result. A single instance holds the application context and acts as the callback for every
 * task.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.utils.Logger;

/**
 * Push统计上报
 */
public class NotifyActionReporter implements TaskCallback {
	private static NotifyActionReporter instance;
	private static String TAG = "NotifyPushReport";
	private Context context;

	private NotifyActionReporter(Context context) {
		this.context = context;
	}

	public static synchronized NotifyActionReporter getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton does not hold on to an Activity.
			instance = new NotifyActionReporter(context.getApplicationContext());
		}
		return instance;
	}

	public void reportAction(int msgid, int status) {
		Logger.debug(TAG, "reportNotifyActionData messageid = " + msgid + "; action = " + status);
		PushActiconPoster action = new PushActiconPoster(context, msgid,
				status);
		action.setListener(this);
		HttpTaskManager.getInstance().execute(action);
	}

	public void reportAction(String messageid, int status) {
		// A non-numeric id makes Integer.parseInt throw NumberFormatException to the caller.
		reportAction(Integer.parseInt(messageid),status);
	}
	
	@Override
	public void onFailed(int taskId, int errorCode) {
		Logger.debug(TAG, "report data failed, error code is = " + errorCode);

	}

	@Override
	public void onSuccess(int taskId) {
		Logger.debug(TAG, "report data successful");
	}
}
