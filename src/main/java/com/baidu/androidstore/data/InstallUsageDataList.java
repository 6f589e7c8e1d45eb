package com.baidu.androidstore.data;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.entrance.warnbar.UnopenedAppsWarnBar;

public class InstallUsageDataList extends BaseDataList<AppDownloadTask> {

	public InstallUsageDataList(DataSource<AppDownloadTask> source, Context context) {
		super(source);
		// The comparator is chosen once here and does not follow later changes of refreshView().
		if (UnopenedAppsWarnBar.refreshView()){
			comparator = new InstallUsageComparator(this, context);
		} else{
			comparator = new InstallDateComparator();
		}
	}
}
