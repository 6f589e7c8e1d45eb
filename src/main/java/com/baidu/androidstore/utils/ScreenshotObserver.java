/*
 * Watches the external-storage Pictures/Screenshots directory for files closed after writing and
 * notifies a ScreenshotListener once per new file name. Events arrive only after startWatching is
 * called, on the FileObserver's own thread rather than the main thread.
 */
package com.baidu.androidstore.utils;

import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

public class ScreenshotObserver extends FileObserver {

    private static final String SCREENSHOT_DIR = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots/";

    private ScreenshotListener listener;
    private String lastPath = "";

    public ScreenshotObserver(ScreenshotListener listener) {
        super(SCREENSHOT_DIR, FileObserver.CLOSE_WRITE);
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        Logger.log("ScreenCaptureObserver", "onEvent event:" + event + " path:" + path);

        // An event for the same path as the previous one is ignored, so a file closed twice in a
        // row is reported once.
        if (!TextUtils.isEmpty(path) && event == FileObserver.CLOSE_WRITE
                && !path.equals(lastPath)) {
            lastPath = path;
            Logger.log("ScreenCaptureObserver", "screen captured:" + lastPath);

            if (null != this.listener) {
                this.listener.onScreenshotCaptured();
            }
        }
    }

}
