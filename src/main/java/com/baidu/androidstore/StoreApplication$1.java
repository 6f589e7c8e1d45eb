package com.baidu.androidstore;

import com.baidu.androidstore.startup.task.SyncTask;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.crabsdk.CrabSDK;

/**
 * Runs the same Crab SDK setup as the inline path in initCrashHandler. It is posted as a
 * background task when the device level is 14.
 */
class StoreApplication$1 extends SyncTask {
	final StoreApplication application;

	StoreApplication$1(StoreApplication application, String s) {
		super(s);
		this.application = application;
	}

	@Override
	public void execute() {
		CrabSDK.setUid(DeviceUtils.getUuid(application.getApplicationContext()));
		CrabSDK.init(application, "YOUR_CRAB_APP_KEY");
		CrabSDK.setUserName(DeviceUtils.getUuid(application
				.getApplicationContext()));
		CrabSDK.setChannel(ChannelUtil.getChannel(application
				.getApplicationContext()));
	}
}
