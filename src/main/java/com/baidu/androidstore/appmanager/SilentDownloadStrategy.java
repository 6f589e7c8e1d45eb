/*
 * Decides whether an available app update may be downloaded silently, using two integer switches
 * read from AppConfig. canSilentDownloadUpdate rejects a null update, then requires isSilentByTop
 * and then isSilentByFrequency to pass, logging each step.
 */
package com.baidu.androidstore.appmanager;

import android.content.Context;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.appuse.AppUseManager;
import com.baidu.androidstore.utils.Logger;

/**
 * 升级静默下载的策略
 */

public class SilentDownloadStrategy {
    private static final String TAG = SilentDownloadStrategy.class.getSimpleName();

    public static boolean canSilentDownloadUpdate(Context context, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo == null) {
            Logger.d(TAG, "checkUpdateSilentDownloadStrategy error update is null");
            return false;
        }
        Logger.d(TAG, "checkUpdateSilentDownloadStrategy update name = " + appUpdateInfo.getName() + " " + appUpdateInfo.getPackageName());
        if (!isSilentByTop(context, appUpdateInfo.isFrequent())) {
            Logger.d(TAG, "updateSilentDownloadByTop return false");
            return false;
        }
        if (!isSilentByFrequency(context, appUpdateInfo)) {
            Logger.d(TAG, "updateSilentDownloadByFrequent return false");
            return false;
        }

        Logger.d(TAG, "checkUpdateSilentDownloadStrategy return true and begin download");
        return true;
    }

    public static boolean isSilentByTop(Context context, boolean isFrequent) {
        int silentUpdateByTop = AppConfig.getInstance(context).getKeySilentUpdateByTop();
        Logger.d(TAG, "updateSilentDownloadByUserType silentUpdateByTop = " + silentUpdateByTop);

        // Switch 0 allows every app, 1 allows only frequent ones, and any other value refuses all.
        return (silentUpdateByTop == 0
                || (silentUpdateByTop == 1 && isFrequent));
    }

    public static boolean isSilentByFrequency(Context context, AppUpdateInfo appUpdateInfo) {
        int silentUpdateByFrequent = AppConfig.getInstance(context).getKeySilentUpdateByFrequent();
        Logger.d(TAG, "updateSilentDownloadByUserType silentUpdateByFrequent = " + silentUpdateByFrequent);
        // 0 allows every app without querying AppUseManager.
        if (silentUpdateByFrequent == 0) {
            return true;
        }
        long score = AppUseManager.getInstance(context).getScoreWithDirty(appUpdateInfo.getPackageName(), true);
        int lastWeekLaunchCount = AppUseManager.getInstance(context).getLaunchCount(appUpdateInfo.getPackageName(), 3);
        // With switch 1, a score of at least 2250 or any launch counted by getLaunchCount with
        // argument 3 qualifies: score 2000 with 0 launches fails, score 2250 with 0 passes; other
        // switch values refuse.
        if (silentUpdateByFrequent == 1
                && (score >= 2250L || lastWeekLaunchCount > 0)) {
            return true;
        }
        return false;
    }

}
