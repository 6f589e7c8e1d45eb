package com.baidu.androidstore.clean.appscan.task;

import android.os.Process;

class AppCleanScanner$1 extends Thread {
    final AppCleanScanner this$0;

    AppCleanScanner$1(AppCleanScanner appCleanScanner) {
        this.this$0 = appCleanScanner;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // Priority 10 is Android's background level, so the scan yields to the UI thread.
        Process.setThreadPriority(10);
        this.this$0.runScan();
    }
}
