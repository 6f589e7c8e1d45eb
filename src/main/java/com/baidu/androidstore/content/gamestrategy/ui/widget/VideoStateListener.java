/*
 * Told when VideoPlayView starts playback and when playback completes.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

public interface VideoStateListener {

    void onPlayStart();
    void onPlayComplete();
}
