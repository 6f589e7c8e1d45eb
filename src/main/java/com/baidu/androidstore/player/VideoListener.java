package com.baidu.androidstore.player;

/**
 * What a VideoView tells the cell that holds it about playback.
 */
public interface VideoListener {

    void onPlayComplete(boolean error, boolean parseError, boolean playNext);

    void onOtherVideoViewAttached();

    void onVideoPaused();

    void onVideoRetry();

    void onTurnToPlayAsNextView();

    void onIntoFullScreen();

    void onExitFullScreen();

    void onVideoReset();

    void onVideoLoading();
}
