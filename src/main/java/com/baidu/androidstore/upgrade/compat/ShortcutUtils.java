/*
 * Lists and removes home-screen shortcuts. listShortcutNames() resolves the default home app,
 * gathers every installed content provider and keeps those whose read permission matches the
 * launcher settings permission. It then queries each one's favorites table for rows whose
 * iconPackage is this app and returns their titles. deleteShortcut() works on its own by
 * broadcasting the launcher uninstall action with a title and an intent. The listing is null when
 * no usable launcher or matching provider is found, but it can be an empty list when providers
 * match and hold no rows.
 */
package com.baidu.androidstore.upgrade.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShortcutUtils {
	/**
	 * This is a mutable public static, so reassigning it changes the first permission tried by
	 * every later listShortcutNames() call.
	 */
	public static String LAUNCHER_READ_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";
	
	/**
	 * 查询当前应用的已创建的快捷方式，只能获取到本应用创建的快捷方式；只适合在应用内部使用
	 */
	public static List<String> listShortcutNames(final Context context) {
		// The start time is used only for the log line, and the early return below skips that log.
		long nanotime = System.nanoTime();
		List<String> shortcutNames = null;
		String launcherPackageName = getLauncherPackageName(context);
		Logger.debug("ShortcutUtils", "getLauncherPackageName:" + launcherPackageName);
		// Querying is skipped, and the result stays null, in four cases: no home app resolved, the
		// resolver itself answered (reported as thirdLauncher), an empty name, or the one excluded
		// search package.
		if (launcherPackageName != null
				&& !launcherPackageName.equalsIgnoreCase("thirdLauncher")
				&& !launcherPackageName.equals("")
				&& !launcherPackageName.equals("com.google.android.googlequicksearchbox")) {
			List<ProviderInfo> infoList = getInstalledProviders(context);
			// With no providers at all, the result is null rather than an empty list.
			if (infoList == null || infoList.size() == 0) {
				return shortcutNames;
			}
			// The stock permission is tried first. The fallback derives a permission from the
			// launcher package, so com.example.launcher gives
			// com.example.launcher.permission.READ_SETTINGS. The fallback runs when the first try
			// yields null or no titles.
			shortcutNames = queryShortcutTitles(context, infoList, LAUNCHER_READ_PERMISSION);
			if (shortcutNames == null || shortcutNames.size() == 0) {
				shortcutNames = queryShortcutTitles(context, infoList, launcherPackageName + ".permission.READ_SETTINGS");
			}
			nanotime = System.nanoTime() - nanotime;
			Logger.info("ShortcutUtils", "listShortcutNames take nano: " + nanotime);
			Logger.debug("ShortcutUtils", "shortcutNames=" + shortcutNames);
		}
		return shortcutNames;
	}
	
	/**
	 * Returns null only when no provider matches readPermission. Otherwise it returns a list,
	 * possibly empty, with titles from every matching authority appended in set order and
	 * duplicates kept.
	 */
	private static List<String> queryShortcutTitles(final Context context, List<ProviderInfo> infoList, String readPermission) {
		List<String> shortcutNames = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Set<String> authorities = findAuthorities(context, infoList, readPermission);
		if (authorities == null || authorities.size() == 0) {
			return null;
		}
		String packageName = context.getPackageName();
		for (String authority : authorities) {
			Cursor xCursor = null;
			try {
				// Only rows whose iconPackage equals this app's package are selected, which limits
				// the result to shortcuts this app created.
				xCursor = cr.query(Uri.parse("content://"+authority+"/favorites?notify=true"),
						new String[]{"title", "iconPackage"}, 
						"iconPackage=?", 
						new String[]{packageName}, null);
				if (xCursor == null) {
					continue;
				}
				while(xCursor.moveToNext()) {
					String title = xCursor.getString(xCursor.getColumnIndexOrThrow("title"));
					shortcutNames.add(title);
					Logger.debug("ShortcutUtils", "listShortcutNames shortcut=" + title + " on authority=" + authority);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (xCursor != null) {
					xCursor.close();
				}
			}
		}
		return shortcutNames;
	}
	
	/**
	 * 删除快捷方式。
	 */
	public static void deleteShortcut(final Context context, String shortcutTitle, Intent intent) {
		// The broadcast returns no result, so nothing here confirms that a shortcut was removed.
		// The title and the intent are sent as extras for the receiver to match.
		final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
		Intent shortcutIntent = new Intent(ACTION_UNINSTALL_SHORTCUT);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutTitle);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutIntent);
		Logger.debug("ShortcutUtils", "sendBroadcast, deleteShortcut=" + shortcutTitle);
	}
	
	/**
	 * 查询当前默认桌面app的包名
	 */
	private static String getLauncherPackageName(Context context) {
		Intent homeIntent = new Intent("android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		// When no default home app is set, resolution returns the resolver activity from the
		// android package, which is reported as thirdLauncher.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
		if(resolveInfo != null && resolveInfo.activityInfo != null){
			String packageName = null;
			if (resolveInfo.activityInfo.packageName.equals("android")){
				packageName = "thirdLauncher";
			} else {
				packageName = resolveInfo.activityInfo.packageName;
			}
			return packageName;
		}	
		return null;
	}
	
	/**
	 * 根据readPermission获取指定桌面app的的provider权限集合
	 */
	private static Set<String> findAuthorities(Context context, List<ProviderInfo> infoList, String readPermission) {
		HashSet<String> authoritiesList = new HashSet<String>();
		// An empty permission or a null list gives an empty set, never null. Providers with no
		// read permission never match, because equals returns false for a null argument.
		if (!TextUtils.isEmpty(readPermission) && infoList != null) {
			for (ProviderInfo info : infoList) {
				if (readPermission.equals(info.readPermission)) {
					Logger.debug("ShortcutUtils", "find package: " + info.authority);
					authoritiesList.add(info.authority);
				}
			}
		}
		return authoritiesList;
	}

	/**
	 * 获取手机上已经安装的所有ContentProvider(ProviderInfo)
	 */
	private static List<ProviderInfo> getInstalledProviders(final Context context) {
		List<ProviderInfo> providers = new ArrayList<ProviderInfo>();
		List<PackageInfo> packageInfoList = null;
		try {
			// GET_PROVIDERS fills each PackageInfo.providers field. Any exception here gives an
			// empty list instead of propagating.
			packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		} catch (Exception e) {
			return providers;
		}
		if (packageInfoList == null || packageInfoList.size() == 0) {
			return providers;
		}
		for (PackageInfo packageinfo: packageInfoList) {
			ProviderInfo[] providerInfos = packageinfo.providers;
			// Packages that declare no providers have a null array and are skipped.
			if (providerInfos == null) {
				continue;
			}
			for (ProviderInfo p: providerInfos) {
				providers.add(p);
			}
		}
		return providers;
	}
}
