package com.baidu.androidstore.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * Gathers all the MediaPlayer listener interfaces, so one host object can be registered for every
 * player callback. It also declares the UI hooks the player drives, such as progress, loading and
 * error display.
 */
public interface PlayerHost extends MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * 设置播放进度
     * @param progress
     */
    public void setProgress(int progress);

    /**
     * 设置视频尺寸
     * @param width
     * @param height
     */
    public void setVideoSize(int width, int height);

    /**
     * 设置播放显示状态
     * @param playing
     */
    public void setPlaying(boolean playing);

    /**
     * 显示加载等待框
     */
    public void showLoading();

    /**
     * 隐藏加载等待框
     */
    public void hideLoading();

    /**
     * 重置变量, 状态
     */
    public void reset();

    /**
     * 获得 Context
     */
    public Context getContext();

    /**
     * 获得 SurfaceHolder
     * @return
     */
    public SurfaceHolder getSurfaceHolder();

    /**
     * 显示播放错误提示
     */
    public void showError();
}
