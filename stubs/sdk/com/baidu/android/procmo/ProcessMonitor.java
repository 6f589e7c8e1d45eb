// Stand-in for Baidu's process monitor (com.baidu.android.procmo), which no registry serves. The
// real one forks a native watcher that opens a feedback URL once the app is uninstalled; that
// needs a device's native process, so this stand-in keeps its arguments and watches nothing.
package com.baidu.android.procmo;

import android.content.Context;

public class ProcessMonitor {
    private final Context context;
    private final String key;
    private final String url;
    private final String extra;
    private final int flags;

    public ProcessMonitor(Context context, String key, String url, String extra, int flags) {
        this.context = context;
        this.key = key;
        this.url = url;
        this.extra = extra;
        this.flags = flags;
    }

    public void start() {
    }
}
