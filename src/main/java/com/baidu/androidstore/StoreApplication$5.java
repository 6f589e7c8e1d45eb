package com.baidu.androidstore;

import com.baidu.androidstore.startup.task.SyncTask;

/**
 * Calls startStoreService. It is queued at the end of onCreate in the main process.
 */
class StoreApplication$5 extends SyncTask {
	final StoreApplication application;

	StoreApplication$5(StoreApplication application, String s) {
		super(s);
		this.application = application;
	}

	@Override
	public void execute() {
		application.startStoreService();
	}
}
