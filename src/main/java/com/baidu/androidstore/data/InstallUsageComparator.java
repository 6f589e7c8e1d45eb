/*
 * Comparator for ContextDataList that orders download tasks by newest state change first. Among
 * installed tasks, those with no recorded launch rank above the rest. Launch counts come from
 * AppUseManager, which is looked up for each check with the stored context.
 */
package com.baidu.androidstore.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.statistics.appuse.AppUseManager;

import java.util.Comparator;

public class InstallUsageComparator implements Comparator {
	final ContextDataList owner;
	private Context context;

	public InstallUsageComparator(ContextDataList owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	private boolean isRecentlyUsed(AppDownloadTask app) {
		AppUseManager appUseManager = AppUseManager.getInstance(context);
		String packageName = app.getPackageName();
		// A task counts as used only if it has a non-empty package name and at least one launch. A
		// task with no package name counts as never launched.
		return !TextUtils.isEmpty(packageName)
				&& appUseManager.getLaunchTimes(packageName) > 0;
	}

	public int compareByInstallAndUsage(AppDownloadTask o1, AppDownloadTask o2) {
		long s1 = o1.getStateChangeTime();
		long s2 = o2.getStateChangeTime();

		// Installed apps that were never launched rank first
		if (o1.getState() != AppState.INSTALLED || isRecentlyUsed(o1)) {
			// Subtracting the offset demotes every task that is not installed, and every installed
			// task that has been launched. Only installed, never-launched tasks keep their raw
			// time, so they sort ahead while times differ by less than the offset.
			s1 -= 1000000000L;
		}

		if (o2.getState() != AppState.INSTALLED || isRecentlyUsed(o2)) {
			s2 -= 1000000000L;
		}

		// The comparison is reversed, so the higher adjusted time comes first.
		return (s2 < s1) ? -1 : ((s2 == s1) ? 0 : 1);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByInstallAndUsage((AppDownloadTask) object1,
				(AppDownloadTask) object2);
	}
}
