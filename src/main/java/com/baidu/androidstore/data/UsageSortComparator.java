/*
 * Comparator for AppListLoader that ranks update entries by the owner's usage scores. It reads
 * owner.usageStats and owner.packageName, so both must be set before any sort runs.
 */
package com.baidu.androidstore.data;

import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppUpdateInfo;

import java.util.Comparator;

/**
 * Sorts by usage score, highest first.
 * This app's own package always ranks first.
 */
class UsageSortComparator implements Comparator {

	final AppListLoader owner;
	
	UsageSortComparator(AppListLoader owner) {
        this.owner = owner;
	}

	public int compareByUsage(AppUpdateInfo o1, AppUpdateInfo o2) {
		// Scores are fetched for both entries even when a self entry later overrides them.
		long tu1 = owner.usageStats.getScore(o1.packageName);
		long tu2 = owner.usageStats.getScore(o2.packageName);
		
		// isSelf is worked out once and cached on the item. Later comparisons of the same item
		// skip the package-name check.
		if (o1.isSelf == null) {
			o1.isSelf = TextUtils.equals(owner.packageName,
					o1.packageName);
		}
		if (o2.isSelf == null) {
			o2.isSelf = TextUtils.equals(owner.packageName,
					o2.packageName);
		}
		
		if (o1.isSelf) {
			// Long.MAX_VALUE puts this app above any score. Two self entries compare as equal.
			tu1 = Long.MAX_VALUE;
		}
		if (o2.isSelf) {
			tu2 = Long.MAX_VALUE;
		}

        // The comparison is reversed, so the higher score sorts first.
        return (tu2 < tu1) ? -1 : ((tu2 == tu1) ? 0 : 1);
	}

	@Override
    public int compare(Object object1, Object object2) {
		return compareByUsage((AppUpdateInfo) object1, (AppUpdateInfo) object2);
    }
}
