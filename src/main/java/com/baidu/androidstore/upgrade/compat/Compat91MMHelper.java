/*
 * Runs a one-time cleanup, and only when this app's package name is com.dragon.android.mobomarket.
 * upgrade() first calls migrateFrom91MM(), which stores a checked flag in AppConfig and returns
 * true only on the first check that finds the mobomarketDB database. Only in that case does
 * upgrade() remove the old launcher shortcuts through ShortcutUtils broadcasts and delete the old
 * download folder. The shortcut intents take one of two shapes, chosen by MiuiDetector.isMiui().
 */
package com.baidu.androidstore.upgrade.compat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.io.File;
import java.util.List;

/**
 * 从 91 市场升级后，清理其遗留的数据库、快捷方式和下载文件。
 */
public class Compat91MMHelper {

    /**
     * ensureMigrated() sets each key in this array to true once the old database is found, so
     * adding a key here also sets it then.
     */
    private static final String[] GOOGLE_PLAY_FALLBACK_PACKAGES = {
        "compat_91mm_for_user"
    };

    public static void upgrade(Context context) {
        // Shortcut and download cleanup run only on the single call where migrateFrom91MM()
        // returns true.
        if (migrateFrom91MM(context)) {
            //clean 91MM shortcuts
            createShortcuts(context);
            cleanDownloads(context);
        }
    }

    private static void ensureMigrated(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        for(String key : GOOGLE_PLAY_FALLBACK_PACKAGES) {
            config.putBoolean(key, true);
        }
    }

    private static boolean migrateFrom91MM(Context context) {
        // Any other package name returns false at once and touches no config.
        if ("com.dragon.android.mobomarket".equals(context.getPackageName())) {
            AppConfig config = AppConfig.getInstance(context);
            boolean flag = config.getBooleanOrFalse("upgrade_91mm_checked");
            if (flag) {
                return false;
            }
            // The flag is written before the database check, so the check runs at most once. If
            // the database is missing on that first call, later calls still return false even if
            // it appears afterwards.
            config.putBoolean("upgrade_91mm_checked", true);
            File file = context.getDatabasePath("mobomarketDB");
            if (file == null || !file.exists()) {
                return false;
            }
            Logger.info("Compat91MMHelper", "mobomarketDB is exists, isJustUpgradeFrom91MM");
            // The keys are set before the delete, so a failed delete is only logged: the method
            // still returns true and cleanup still runs.
            ensureMigrated(context);
            //delete mobomarketDB database file
            if (!file.delete()) {
                Logger.error("Compat91MMHelper", "error! Cannot delete mobomarketDB database file");
            }
            return true;
        } else {
            return false;
        }
    }

    private static void cleanDownloads(Context context) {
        // The path is fixed relative to the external storage root and does not depend on the
        // context.
        String s = Environment.getExternalStorageDirectory().getPath() + "/91 WireLess/mobomarket/apps/";
        DeviceUtils.deleteRecursively(new File(s));
        Logger.info("Compat91MMHelper", "clean 91MM download file");
    }

    private static void createShortcuts(Context context) {
        Intent intent = null;
        // The broadcast for the main home shortcut carries the title MoboMarket together with an
        // explicit launcher intent for the old main activity.
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        launcherIntent.setClassName("com.dragon.android.mobomarket", "com.dragon.android.mobomarket.main.MainActivity");
        //delete home shortcut of 91MM
        ShortcutUtils.deleteShortcut(context, "MoboMarket", launcherIntent);
        // The title list is read once and reused by both removal passes below. A null list means
        // the launcher could not be queried, so a fixed fallback title is tried instead.
        List<String> list = ShortcutUtils.listShortcutNames(context);
        //delete google play shortcut of 91MM
        if (!MiuiDetector.isMiui()) {
            Intent skipIntent = new Intent();
            skipIntent.setAction("com.dragon.android.mobomarket.googleplay.util.GooglePlaySkipActivity");
            Uri uri = Uri.parse("shortcut://googleplay");
            intent = skipIntent;
            intent.setData(uri);
        } else {
            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setClassName("com.dragon.android.mobomarket", "com.dragon.android.mobomarket.googleplay.util.GooglePlaySkipActivity");
        }
        // With no list, only the title Lucky is sent. Otherwise every title the launcher reported
        // for this app is sent with the same intent, since the exact title is not known.
        if (list == null) {
            ShortcutUtils.deleteShortcut(context, "Lucky", intent);
        } else {
            for (String str : list) {
                ShortcutUtils.deleteShortcut(context, str, intent);
            }
        }
        //delete game center shortcut of 91MM
        if (!MiuiDetector.isMiui()) {
            intent = new Intent();
            intent.setAction("com.dragon.android.mobomarket.main.MainActivity");
            Uri uri = Uri.parse("shortcut://game");
            intent.setData(uri);
        } else {
            intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setClassName("com.dragon.android.mobomarket", "com.dragon.android.mobomarket.main.MainActivity");
        }
        // The fallback title for this pass is Game Center, and the non-null branch again sends
        // every listed title.
        if (list == null) {
            ShortcutUtils.deleteShortcut(context, "Game Center", intent);
        } else {
            for (String str : list) {
                ShortcutUtils.deleteShortcut(context, str, intent);
            }
        }
    }

}
