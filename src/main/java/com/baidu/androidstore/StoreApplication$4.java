package com.baidu.androidstore;

import android.content.Intent;

import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.startup.task.SyncTask;

/**
 * Starts DownloadService with the application context. scheduleDownloadService hands this task to
 * AppStore.removeTask.
 */
class StoreApplication$4 extends SyncTask {
	final StoreApplication application;

	StoreApplication$4(StoreApplication application, String s) {
		super(s);
		this.application = application;
	}

	@Override
	public void execute() {
		application.startService(new Intent(
				application.getApplicationContext(), DownloadService.class));
	}
}
