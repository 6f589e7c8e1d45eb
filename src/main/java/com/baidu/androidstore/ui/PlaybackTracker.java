package com.baidu.androidstore.ui;

import android.content.Context;

import com.baidu.androidstore.player.MediaPlayerWrapper;

/**
 * Follows a screen's pause and resume for the shared video player: a video playing when the
 * screen goes to the background is paused, and goes on when the screen comes back.
 */
public class PlaybackTracker {

    private boolean pausedByUs;

    public void pause() {
        pausedByUs = MediaPlayerWrapper.hasInstance() && MediaPlayerWrapper.getInstance().pauseCurrent();
    }

    public void resume(Context context) {
        if (pausedByUs && MediaPlayerWrapper.hasInstance()) {
            MediaPlayerWrapper.getInstance().resumeCurrent(context);
        }
        pausedByUs = false;
    }
}
