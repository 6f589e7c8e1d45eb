package com.baidu.androidstore.statistics.appuse;

import android.content.Context;

import com.baidu.androidstore.cache.userinfo.AppUseDao;
import com.baidu.androidstore.config.AppPrefs;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers how often installed apps were used, from the records of the appuseinfo table, which it
 * loads once on the DAO thread.
 */
public class AppUseManager {

    private static volatile AppUseManager instance;

    private final Context context;
    private final ConcurrentHashMap<String, AppUseRecord> records =
            new ConcurrentHashMap<String, AppUseRecord>();

    private AppUseManager(Context context) {
        this.context = context;
        new AppUseDao(context).loadAllAsync(records);
    }

    public static AppUseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppUseManager.class) {
                if (instance == null) {
                    instance = new AppUseManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Whole days since the store was first opened; 0 before that is known.
     */
    public int getDaysSinceStart() {
        long first = AppPrefs.getInstance(context).getFirstIntoTime();
        return first <= 0 ? 0 : (int) ((System.currentTimeMillis() - first) / AppUseRecord.A_DAY);
    }

    public int getLaunchTimes(String packageName) {
        AppUseRecord record = get(packageName);
        return record == null ? 0 : record.totalLaunchedTimes;
    }

    /**
     * Launches within the last days days.
     */
    public int getLaunchCount(String packageName, int days) {
        AppUseRecord record = get(packageName);
        return record == null ? 0
                : record.countLaunchesSince(System.currentTimeMillis() - days * AppUseRecord.A_DAY);
    }

    public long getScore(String packageName) {
        return getScoreWithDirty(packageName, false);
    }

    /**
     * With dirty the score is computed again first, as it ages day by day.
     */
    public long getScoreWithDirty(String packageName, boolean dirty) {
        AppUseRecord record = get(packageName);
        if (record == null) {
            return 0;
        }
        if (dirty) {
            record.computeScore();
        }
        return record.score;
    }

    private AppUseRecord get(String packageName) {
        return packageName == null ? null : records.get(packageName);
    }
}
