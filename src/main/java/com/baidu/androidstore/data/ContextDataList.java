package com.baidu.androidstore.data;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.entrance.warnbar.UnopenedAppsWarnBar;

public class ContextDataList extends BaseDataList<AppDownloadTask> {

	public ContextDataList(DataSource<AppDownloadTask> source, Context context) {
		super(source);
		// The comparator is chosen once here and does not follow later changes of isDownloadClicked().
		if (UnopenedAppsWarnBar.isDownloadClicked()){
			comparator = new InstallUsageComparator(this, context);
		} else{
			comparator = new InstallDateComparator();
		}
	}
}
