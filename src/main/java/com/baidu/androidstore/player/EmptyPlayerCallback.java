/*
 * Implements PlayerHost, and through it the MediaPlayer buffering, completion, error, info,
 * prepared and video-size listeners, with methods that do nothing or return false or null. An
 * instance can be passed wherever a host is required, and it will not react to any player event.
 */
package com.baidu.androidstore.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Empty PlayerHost implementation
 */
public class EmptyPlayerCallback implements PlayerHost {

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * Returning false reports the error as not handled, and MediaPlayer then goes on to call its
     * completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * False tells MediaPlayer that the info event was not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public void setPlaying(boolean playing) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void reset() {

    }

    /**
     * No Context is available here; callers receive null.
     */
    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

    }

    /**
     * Returns null, so no surface is supplied for video output.
     */
    @Override
    public SurfaceHolder getSurfaceHolder() {
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void showError() {

    }
}
