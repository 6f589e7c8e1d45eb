package com.baidu.androidstore.data;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.statistics.appuse.AppUseManager;

/**
 * Update entries ordered by usage score, with this app's own package first.
 */
public class AppListLoader extends BaseDataList<AppUpdateInfo> {

	String packageName;
	AppUseManager usageStats;
	
	public AppListLoader(Context context,DataSource<AppUpdateInfo> source) {
		super(source);
		comparator = new UsageSortComparator(this);
		// The comparator reads these fields during sorting. Sorting happens only in refresh(), after
		// the constructor has set them.
		usageStats = AppUseManager.getInstance(context);
		packageName = context.getPackageName();
	}

}
