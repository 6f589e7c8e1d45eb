/*
 * Plays video on its own SurfaceView through the MediaPlayerWrapper singleton, with an optional
 * controller view laid over it. Local fields hold whether the view was prepared and started, its
 * screen mode, the continue flag, and the last reported position and duration; isPlaying and
 * isInPlaybackState ask the wrapper instead. Controller buttons and wrapper calls mostly end in
 * start, pause, setFullscreenMode or reset. These update the controller first and then tell the
 * VideoListener or UserInteractionListener.
 */
package com.baidu.androidstore.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A video surface with its controls, played through the shared MediaPlayerWrapper: attaching
 * makes this view the player's host, and the wrapper reports back through the PlayerHost calls
 * (setPlaying = loading, setVideoSize = position and duration, setProgress = orientation). The
 * control view's buttons come back as PlayerControlListener calls; in its naming "fullscreen" is
 * the playing state and "playing" the screen mode, which is followed here.
 */
public class VideoView extends FrameLayout implements PlayerHost, PlayerControlListener {

    public String name;

    private final SurfaceView surfaceView;
    private MediaControllerBase controller;
    private VideoListener listener;
    private UserInteractionListener userInteractionListener;
    private String url;
    private boolean prepared;
    /**
     * Set by start; cleared by pause, detach, reset, completion, errors and takeover.
     * isControllerShowing reports this flag.
     */
    private boolean playing;
    /**
     * Screen mode, true for full screen; only setFullscreenMode writes it.
     */
    private boolean fullscreen;
    /**
     * Set by markContinuePlay and cleared by the next attach or detach.
     */
    private boolean continuePlay;
    /**
     * Last values from setVideoSize; both start at 0 and return to 0 position on prepare.
     */
    private int position;
    private int duration;

    public VideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setOnUserInteractionListener(UserInteractionListener listener) {
        userInteractionListener = listener;
    }

    /**
     * Registers this view for the controller's buttons, adds the control view above the surface
     * and shows it.
     */
    public void setVideoController(MediaControllerBase controller) {
        this.controller = controller;
        controller.setControlListener(this);
        View view = controller.initView(getContext());
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.show(true, false);
    }

    /**
     * Makes this view the player's host for url; forceReset drops what the player had loaded.
     */
    public void attachMediaPlayer(boolean forceReset, String url) {
        this.url = url;
        continuePlay = false;
        // Only a forced reset marks the view unprepared; otherwise an earlier onPrepared still
        // counts.
        if (forceReset) {
            prepared = false;
        }
        MediaPlayerWrapper.getInstance().attachVideoView(this, forceReset, url);
    }

    public void detachMediaPlayer(boolean release, boolean continuePlay) {
        // The last argument is true only when neither the caller nor markContinuePlay asked to
        // keep playing. For example, detach(false, false) after markContinuePlay passes false.
        MediaPlayerWrapper.getInstance().detachVideoView(this, release, !continuePlay && !this.continuePlay);
        this.continuePlay = false;
        if (release) {
            prepared = false;
        }
        playing = false;
    }

    public void start() {
        // Reattaches with the last url, without a reset, when this view is not the wrapper's
        // current host.
        if (!MediaPlayerWrapper.getInstance().isAttached(this)) {
            MediaPlayerWrapper.getInstance().attachVideoView(this, false, url);
        }
        MediaPlayerWrapper.getInstance().start(getContext(), this);
        // Set without checking the wrapper's answer, whereas pause changes state only when the
        // wrapper confirms.
        playing = true;
        if (controller != null) {
            controller.setFullscreen(true);
        }
        if (userInteractionListener != null) {
            userInteractionListener.onPlayStarted();
        }
    }

    public void pause() {
        if (MediaPlayerWrapper.getInstance().pause(this)) {
            playing = false;
            if (controller != null) {
                controller.setFullscreen(false);
            }
            if (listener != null) {
                listener.onVideoPaused();
            }
            if (userInteractionListener != null) {
                userInteractionListener.onPlayPaused();
            }
        }
    }

    /**
     * The next detach keeps the player playing for the view that attaches after this one.
     */
    public void markContinuePlay() {
        continuePlay = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return MediaPlayerWrapper.getInstance().isPlaying(this);
    }

    /**
     * True while this view holds the player and it is preparing, playing or paused.
     */
    public boolean isInPlaybackState() {
        MediaPlayerWrapper player = MediaPlayerWrapper.getInstance();
        int state = player.getState();
        // Treats STATE_PREPARING through STATE_PAUSED as one contiguous range of the wrapper's
        // state values.
        return player.isAttached(this) && state >= MediaPlayerWrapper.STATE_PREPARING
                && state <= MediaPlayerWrapper.STATE_PAUSED;
    }

    public boolean isControllerShowing() {
        // Reports the local flag set by start, not whether the controller is visible.
        return playing;
    }

    public boolean isPlaybackStopped() {
        return !isPlaying();
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 0 in the window, 1 full screen.
     */
    public int getMode() {
        return fullscreen ? 1 : 0;
    }

    private void setFullscreenMode(boolean full) {
        // Repeated requests for the current mode do nothing, so listeners hear each change once.
        if (fullscreen == full) {
            return;
        }
        fullscreen = full;
        if (controller != null) {
            controller.setPlaying(full);
        }
        if (listener != null) {
            if (full) {
                listener.onIntoFullScreen();
            } else {
                listener.onExitFullScreen();
            }
        }
    }

    @Override
    public void onPrevious() {
        // The previous button only leaves full screen.
        setFullscreenMode(false);
    }

    @Override
    public void onNext() {
        // The next button restarts playback: the listener hears a retry and the controls refresh
        // before start.
        if (listener != null) {
            listener.onVideoRetry();
        }
        if (controller != null) {
            controller.updateControls();
        }
        start();
    }

    @Override
    public void onFullscreenToggle(boolean isFullscreen) {
        if (isFullscreen) {
            start();
        } else {
            pause();
        }
    }

    @Override
    public void onPlayPause() {
        // The play/pause button flips the screen mode; in the window, for example, it goes full
        // screen.
        setFullscreenMode(!fullscreen);
    }

    @Override
    public void onSeekTo(int position) {
        MediaPlayerWrapper.getInstance().seekTo(this, position);
    }

    @Override
    public void setProgress(int orientation) {
        // Any non-zero orientation from the wrapper means full screen, and 0 means the window.
        setFullscreenMode(orientation != 0);
    }

    @Override
    public void setVideoSize(int position, int duration) {
        this.position = position;
        this.duration = duration;
        if (controller != null) {
            // The duration feeds the buffer bar and the position feeds the progress bar.
            controller.setBufferProgress(duration);
            controller.setProgress(position);
        }
    }

    @Override
    public void setPlaying(boolean loading) {
        if (controller != null) {
            controller.setLoading(loading);
        }
        // The listener hears only when loading starts, not when it ends.
        if (loading && listener != null) {
            listener.onVideoLoading();
        }
    }

    @Override
    public void showLoading() {
        setPlaying(true);
    }

    @Override
    public void hideLoading() {
        setPlaying(false);
    }

    @Override
    public void reset() {
        prepared = false;
        playing = false;
        if (controller != null) {
            controller.reset();
        }
        if (listener != null) {
            listener.onVideoReset();
        }
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    /**
     * Another view took the player over.
     */
    @Override
    public void showError() {
        playing = false;
        if (listener != null) {
            listener.onOtherVideoViewAttached();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The position restarts at 0 and the duration comes from the prepared player.
        setVideoSize(0, mp.getDuration());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        if (listener != null) {
            // A normal end: no error, no parse error and no request for the next video.
            listener.onPlayComplete(false, false, false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playing = false;
        // Non-fatal errors only clear the playing flag. Fatal ones refresh the controller and end
        // playback, with the parse flag set when what equals ERROR_PARSE.
        if (MediaPlayerWrapper.isFatalError(what)) {
            if (controller != null) {
                controller.updateUi();
            }
            if (listener != null) {
                listener.onPlayComplete(true, what == MediaPlayerWrapper.ERROR_PARSE, false);
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }
}
