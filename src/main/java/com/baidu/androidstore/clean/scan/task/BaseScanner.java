/*
 * Base for trash scanners that keeps the context, the TrashScanHandler receiving category,
 * progress and finish events, and the cancel and scan state. It also supplies integer helpers for
 * splitting a progress budget.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;

import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;

import java.util.HashSet;

public abstract class BaseScanner {
    /**
     * Static and package-visible, so every scanner in this package shares one set.
     */
    static HashSet<String> PROTECTED_PACKAGES = new HashSet<String>();

    static {
        PROTECTED_PACKAGES.add("com.dianxinos.optimizer.cleanduplay");
        PROTECTED_PACKAGES.add("com.dianxinos.optimizer.duplay");
        PROTECTED_PACKAGES.add("com.dianxinos.dxbs");
        PROTECTED_PACKAGES.add("com.dianxinos.dxbs.paid");
        PROTECTED_PACKAGES.add("com.dianxinos.powermanager");
        PROTECTED_PACKAGES.add("com.duapps.dulauncher");
        PROTECTED_PACKAGES.add("com.duapps.launcher");
        PROTECTED_PACKAGES.add("com.duapps.cleanmaster");
        PROTECTED_PACKAGES.add("com.baidu.androidstore");
    }

    protected Context context;

    protected TrashScanHandler listener;

    /**
     * volatile so a cancel made on another thread is seen by a scan loop that polls it.
     */
    protected volatile boolean cancelled = false;

    protected boolean scanning = false, finished = false;

    public BaseScanner(Context context, TrashScanHandler listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Splits totalProgress across totalCount steps so that the shares sum exactly to
     * totalProgress; 10 over 3 steps gives 3, 3 and 4, with the last step taking the rounding
     * remainder. Out-of-range input gives 0.
     */
    public static int calcProgressShare(int totalProgress, int index, int totalCount) {
        if (totalProgress <= 0 || totalCount <= 0 || index >= totalCount) {
            return 0;
        }
        if (index < totalCount - 1) {
            return totalProgress * (index + 1) / totalCount - totalProgress * index / totalCount;
        } else {
            return totalProgress - (totalCount - 1) * totalProgress / totalCount;
        }
    }

    /**
     * Ceiling of totalProgress / progress, e.g. (3, 10) gives 4; a zero in either argument returns
     * 1.
     */
    protected int ceilDiv(int progress, int totalProgress) {
        if (progress == 0 || totalProgress == 0)
            return 1;
        int remaind = totalProgress / progress;
        if (totalProgress % progress != 0)
            remaind += 1;

        return remaind;
    }

    public void cancel() {
        cancelled = true;
        scanning = false;
    }

    public abstract void scan(int progress);

    public void reportCategory(TrashType type) {
        listener.notifyTypeUpdated(type);
    }

    public void reportProgress(boolean reportAll, TrashType type, long size) {
        listener.onTypeFinished(reportAll, type, size);
    }

    /**
     * Maps value onto count buckets of size total/count, so (50, 100, 4) gives 2; when total <
     * count it computes value*count/total in long instead, and any zero input returns 1.
     */
    protected int scaleValue(int value, int total, int count) {
        if (value == 0 || total == 0 || count == 0)
            return 1;
        int quanta = total / count;
        if (quanta == 0)
            return (int) ((long) value * count / total);
        return value / quanta;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isFinished() {
        return finished;
    }
}
