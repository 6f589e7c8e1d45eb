/*
 * Installs StrictMode policies. The thread policy logs disk and network access; the VM policy logs
 * leaked SQLite, closeable and registration objects and then kills the process. isEnabled always
 * returns false, so enable does nothing. When the gate is true, the policies are built once,
 * cached in the static fields and applied again on each call.
 */
package com.baidu.androidstore.startup;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StrictMode;

/**
 * Helper func for StrictMode
 */
public class StrictModeHelper {
    private static StrictMode.ThreadPolicy threadPolicy;
    private static StrictMode.VmPolicy vmPolicy;

    public static boolean isEnabled() {
        return false;
    }

    @SuppressLint("NewApi")
    public static void enable() {
        if (isEnabled()) {
            if (threadPolicy == null) {
                threadPolicy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                        .penaltyLog().build();
            }
            if (vmPolicy == null) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                        .penaltyLog().penaltyDeath();
                // detectLeakedRegistrationObjects exists only from API 16, hence the version check
                // and the NewApi suppression.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    builder.detectLeakedRegistrationObjects();
                }
                vmPolicy = builder.build();
            }
            StrictMode.setThreadPolicy(threadPolicy);
            StrictMode.setVmPolicy(vmPolicy);
        }
    }
}
