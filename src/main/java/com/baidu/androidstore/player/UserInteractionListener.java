package com.baidu.androidstore.player;

/**
 * Told when the user starts or pauses a video.
 */
public interface UserInteractionListener {

    void onPlayStarted();

    void onPlayPaused();
}
