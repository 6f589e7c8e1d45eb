/*
 * Base type for grouped trash scans; create always returns a CompositeCleanTask and passes
 * includeUserApk to it as the include-app-data flag, along with the system and foreground flags.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;

import com.baidu.androidstore.clean.cache.TrashScanHandler;

/**
 * Defines the common scan interface for Trash Clean.
 */
public abstract class CleanTaskGroup extends BaseScanner {

    public CleanTaskGroup(Context context, TrashScanHandler listener) {
        super(context, listener);
    }

    public static CleanTaskGroup create(Context context, TrashScanHandler listener, boolean includeUserApk,
                                        boolean includeSystem, boolean foreground) {
        return new CompositeCleanTask(context, listener, includeUserApk, includeSystem, foreground);
    }
}
