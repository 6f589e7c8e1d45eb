/*
 * Orders download tasks by newest state change first. Installed tasks are pushed behind every task
 * that is not installed.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppState;

import java.util.Comparator;

public class InstallDateComparator implements Comparator {

	public int compareByInstallDate(AppDownloadTask o1, AppDownloadTask o2) {
		long s1 = o1.getStateChangeTime();
		long s2 = o2.getStateChangeTime();

		if (o1.getState() == AppState.INSTALLED) {
			// The offset moves an installed task back. For example, installed at 5000 and pending
			// at 4000 gives s1 = 5000 - 1000000000, which is below 4000, so the pending task comes
			// first. This holds while the two times are less than the offset apart.
			s1 -= 1000000000L;
		}
		
		if (o2.getState() == AppState.INSTALLED) {
			s2 -= 1000000000L;
		}

		// The arguments are swapped on purpose, so the larger adjusted time sorts first.
		return (s2 < s1) ? -1 : ((s2 == s1) ? 0 : 1);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByInstallDate((AppDownloadTask) object1,
				(AppDownloadTask) object2);
	}
}
