/*
 * Callback invoked when ScreenshotObserver sees a newly written screenshot file.
 */
package com.baidu.androidstore.utils;

public interface ScreenshotListener {
    void onScreenshotCaptured();
}
