/*
 * Base class for a player's control overlay. Subclasses build the view and draw progress,
 * buffering and play state. This class keeps the visible flag, runs an auto-hide timer and passes
 * button taps on to a PlayerControlListener. initView builds the view through createView and sets
 * the starting visibility, so it must run before getView returns anything. Both showing and hiding
 * cancel any pending hide message. A hide is queued only by showWithTimeout with its first flag
 * set or by resetHideTimer, and the Handler turns that message into an animated hide that notifies
 * the listener.
 */
package com.baidu.androidstore.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public abstract class MediaControllerBase {

    protected View mView;
    protected PlayerControlListener mControlListener;
    protected VisibilityListener mVisibilityListener;
    protected boolean mFullscreen;
    /**
     * Starts false, and lets show and hide notify the listener only when visibility really
     * changes.
     */
    protected boolean mVisible;
    protected boolean mOverlayMode = false;

    static final int MSG_HIDE_CONTROLLER = 1;

    /**
     * Runs the delayed hide on the thread that created this object; removing MSG_HIDE_CONTROLLER
     * cancels it.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE_CONTROLLER) {
                hide(true, true);
            }
        }
    };

    public MediaControllerBase(boolean overlayMode) {
        mOverlayMode = overlayMode;
    }

    public abstract View createView(Context context);

    public abstract void updateUi();

    public abstract void setProgress(int progress);

    void setControlListener(PlayerControlListener listener) {
        mControlListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    public void setFullscreen(boolean startFullscreen) {
        mFullscreen = startFullscreen;
    }

    /**
     * With centerPlayer true the controller hides itself after timeoutMs (show passes 5000). With
     * false, any queued hide is dropped and the controller stays up until something hides it. The
     * listener hears only a hidden-to-visible change, so repeated calls only restart the timer.
     */
    public void showWithTimeout(boolean centerPlayer, long timeoutMs, boolean notifyListener) {
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);

        if (centerPlayer) {
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, timeoutMs);
        }

        if (!mVisible) {
            mVisible = true;
            if (notifyListener) {
                notifyVisibilityChanged(true);
            }
        }
    }

    public void show(boolean centerPlayer, boolean notifyListener) {
        showWithTimeout(centerPlayer, 5000, notifyListener);
    }

    public final View initView(Context context) {
        mView = createView(context);

        // mVisible starts false, so the overlay-mode hide sends no notification. The other branch
        // shows the controller with no auto-hide and notifies the listener.
        if (mOverlayMode) {
            hide(false, true);
        } else {
            show(false, true);
        }

        return mView;
    }

    public abstract void setBufferProgress(int percentUpdate);

    public abstract void setPlaying(boolean isPlaying);

    public void hide(boolean animate, boolean notifyListener) {
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);

        if (mVisible) {
            mVisible = false;
            if (notifyListener) {
                notifyVisibilityChanged(false);
            }
        }
    }

    public boolean isSeekable() {
        return false;
    }

    public abstract void updateControls();

    public abstract void setLoading(boolean show);

    public View getView() {
        return mView;
    }

    public void notifyVisibilityChanged(boolean visible) {
        if (mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChanged(visible);
        }
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * Passes -1 as the buffer progress and leaves visibility unchanged.
     */
    public void reset() {
        setProgress(0);
        setBufferProgress(-1);
        setFullscreen(false);
        setLoading(false);
    }

    /**
     * Schedules a 5 s hide only while visible, replacing any already queued hide.
     */
    public void resetHideTimer() {
        if (mVisible) {
            mHandler.removeMessages(MSG_HIDE_CONTROLLER);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 5000L);
        }
    }

    public void cancelHide() {
        mHandler.removeMessages(MSG_HIDE_CONTROLLER);
    }

    /**
     * Asks for the opposite of the current flag; mFullscreen itself changes only through
     * setFullscreen.
     */
    public void onFullscreenClicked() {
        if (mControlListener != null) {
            mControlListener.onFullscreenToggle(!mFullscreen);
        }
    }

    public void onPlayPauseClicked() {
        if (mControlListener != null) {
            mControlListener.onPlayPause();
        }
    }

    public void onPreviousClicked() {
        if (mControlListener != null) {
            mControlListener.onPrevious();
        }
    }

    public void onNextClicked() {
        if (mControlListener != null) {
            mControlListener.onNext();
        }
    }
}
