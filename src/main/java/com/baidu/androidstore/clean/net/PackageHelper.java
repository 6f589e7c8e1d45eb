/*
 * Reads package details for installed apps and APK files and stops background processes of a
 * package. Queries about installed apps go through AppInfoProvider or PackageManager and return
 * null, false or true defaults when a package is not found. loadApkInfo parses an archive on disk
 * into an AppInfo.
 */
package com.baidu.androidstore.clean.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.common.PackageCompat;
import com.baidu.androidstore.clean.appinfo.AppInfoProvider;

public class PackageHelper {
	private static int installLocation = PackageCompat.getInstallLocation();

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		// Returns null when AppInfoProvider reports the package as not found.
		PackageInfo info = null;
		try {
			info = AppInfoProvider.getAppInfo(packageName).getPackageInfo();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info;
	}

	private static AppInfo loadApkInfo(Context context, String sourceDir,
			boolean getIcon) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Any parse failure is swallowed, so an unreadable archive leads to a null result.
			packageInfo = pm.getPackageArchiveInfo(sourceDir, 0);
		} catch (Exception e) {
		}
		AppInfo app = null;
		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // Points the ApplicationInfo at the archive path, from which getApplicationLabel
                // and getApplicationIcon load their resources.
                appInfo.sourceDir = sourceDir;
                appInfo.publicSourceDir = sourceDir;
            }
			app = new AppInfo();
			app.packageName = packageInfo.packageName;
			app.versionName = packageInfo.versionName;
			app.versionCode = packageInfo.versionCode;
			CharSequence charName = pm.getApplicationLabel(appInfo);
			if (charName != null) {
				app.appName = charName.toString();
			} else {
				// A missing label becomes "" so that appName is never null.
				app.appName = "";
			}
			// Loading the icon is optional; getApkInfo always skips it, leaving icon null.
			if (getIcon)
				app.icon = pm.getApplicationIcon(appInfo);
		}

		return app;
	}

	public static void killBackgroundProcess(ActivityManager am, String name) {
		am.killBackgroundProcesses(name);
	}

	public static AppInfo getApkInfo(Context context, String path) {
		return loadApkInfo(context, path, false);
	}

	public static boolean isInstalled(Context context, String apkPackage) {
		boolean installed = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(apkPackage,
					0);
			if (packageInfo != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static boolean isDeletable(Context context, String packageName) {
		// An unknown package is reported as deletable.
		boolean deletable = true;
		try {
			deletable = AppInfoProvider.getAppInfo(packageName).isDeletable();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return deletable;
	}

	public static void killProcess(Context context, String apkPackage) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// This uses ActivityManager.killBackgroundProcesses, which affects only background
		// processes of the package.
		killBackgroundProcess(am, apkPackage);
	}
}
