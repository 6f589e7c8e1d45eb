package com.baidu.androidstore.ui;

import android.os.SystemClock;

/**
 * Follows how long the home screen is visible: resume starts a visible span, pause ends it.
 */
class VisibilityTracker {
    private long resumedAt = -1;
    private long visibleMillis;

    void resume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    void pause() {
        if (resumedAt >= 0) {
            visibleMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }
}
