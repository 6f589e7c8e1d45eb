/*
 * Process-wide singleton that drives one android MediaPlayer on behalf of whichever PlayerHost is
 * attached. Most per-host calls compare the caller against mCurrentVideoView by identity and do
 * nothing for any other host. attachVideoView records the URL and host and creates the player
 * lazily. start then either opens the URL or resumes, and a YouTube URL is first resolved through
 * YoutubeParser and reopened with the stream URL. MediaPlayer callbacks move the integer state,
 * forward events to the host and, while playing, a main-looper loop pushes position every 800 ms.
 * detachVideoView either pauses or releases the player and falls back to an empty host.
 */
package com.baidu.androidstore.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.player.youtube.YoutubeParseCallback;
import com.baidu.androidstore.player.youtube.YoutubeParser;
import com.baidu.androidstore.player.youtube.YoutubeStream;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaPlayerWrapper {

    /**
     * The order of these codes matters: start and isPlaying treat PREPARING through PLAYING (1 to
     * 3) as an active range.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private static final int MSG_UPDATE_PROGRESS = 1;

    /**
     * volatile so that, with the lock in getInstance, other threads see the fully constructed
     * instance.
     */
    private static volatile MediaPlayerWrapper sInstance = null;

    static String TAG = "MediaPlayerWrapper";

    /**
     * Custom codes handed to the host's onError; isFatalError counts both as fatal.
     */
    public static int ERROR_DATA_SOURCE = 9000;

    public static int ERROR_PARSE = 9001;

    int mState = STATE_IDLE;

    /**
     * URL last passed to setDataSource. It differs from mUrl while a YouTube URL is waiting to be
     * resolved, and resumePlayback compares the two. It is set to null after a fatal error and to
     * "" on release.
     */
    private String mDataSourceUrl;

    /**
     * Identifies the newest parse request; an older callback finds it no longer matches and drops
     * its result.
     */
    YoutubeParseCallback mParseCallback;

    volatile MediaPlayer mMediaPlayer;

    boolean mPrepared = false;
    /**
     * Position to apply once the player is prepared: set by seekTo before preparation or from
     * mCurrentPosition on a fatal error, used in onPrepared when above 0, then reset to 0.
     */
    int mSeekWhenPrepared;

    boolean mSeeking;

    boolean mBuffering;

    boolean mParsing;

    private OrientationHelper mOrientationHelper;

    private String mUrl;
    /**
     * The only host allowed to drive the player. After detach or release it becomes
     * mEmptyVideoView rather than null.
     */
    PlayerHost mCurrentVideoView;
    private final PlayerHost mEmptyVideoView = new EmptyPlayerCallback();
    /**
     * Held weakly; playNextVideo tells this host to show loading and then forgets it.
     */
    private WeakReference<PlayerHost> mNextVideoView;

    private SurfaceHolder mSurfaceHolder;

    /**
     * Releases the player but keeps the instance, so a later getInstance returns the same object
     * and the next attach creates a fresh MediaPlayer.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            sInstance.forceRelease();
        }
    }

    /**
     * Last position sampled by the progress loop; a fatal error copies it into mSeekWhenPrepared
     * so a reopen resumes there.
     */
    int mCurrentPosition;

    /**
     * Progress loop. Each pass runs only while the state is PLAYING and the player reports
     * playing, then re-posts itself after 800 ms. Once playback stops the loop dies, and
     * setState(STATE_PLAYING) starts it again. Sampling is skipped while a seek is in flight, and
     * the host receives position and duration through setVideoSize.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    if (mState == STATE_PLAYING && mMediaPlayer.isPlaying()) {
                        if (mCurrentVideoView != null && !mSeeking) {
                            mCurrentPosition = mMediaPlayer.getCurrentPosition();
                            mCurrentVideoView.setVideoSize(mCurrentPosition, mMediaPlayer.getDuration());
                        }

                        if (mSeeking || mMediaPlayer.isPlaying()) {
                            sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 800);
                        }
                    }
                    break;
            }
        }
    };

    OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logger.log(TAG, "onVideoSizeChanged width:" + width + " height:" + height);
            if (mCurrentVideoView != null) {
                mCurrentVideoView.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    /**
     * Ends the seek started by seekInternal, so the progress loop samples position again, and
     * calls the host's reset.
     */
    OnSeekCompleteListener mOnSeekCompleteListener = new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mSeeking = false;
            if (mCurrentVideoView != null) {
                mCurrentVideoView.reset();
            }
        }
    };

    /**
     * Acts on the state at the moment preparation finishes. In PAUSED (the user paused while
     * preparing) the player stays paused but mPrepared is already true, so a later resume only
     * calls start. In PREPARING it starts at once and applies any pending seek. Any other state is
     * logged and ignored.
     */
    OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.debug(TAG, "onPrepared current state:" + stateToString(mState));
            mPrepared = true;
            // Pairs with the setPlaying(true) in openVideo; onInfo raises and lowers the same flag
            // around buffering.
            mCurrentVideoView.setPlaying(false);

            // Must follow mPrepared = true, because updateDisplay binds the surface only once the
            // player is prepared.
            updateDisplay(mCurrentVideoView);

            if (mState == STATE_PAUSED) {
                //user paused when preparing
                Logger.log(TAG, "user paused");
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            } else if (mState == STATE_PREPARING) {
                if (mCurrentVideoView != null) {
                    setState(STATE_PREPARED);
                    mCurrentVideoView.onPrepared(mp);
                    mMediaPlayer.start();
                    // Entering PLAYING starts the progress loop and posts keep-screen-on.
                    setState(STATE_PLAYING);

                    // Example: seekTo(host, 30000) before preparation stores 30000, and this
                    // branch seeks there and sets the value back to 0, so the seek happens once.
                    if (mSeekWhenPrepared > 0) {
                        Logger.debug(TAG, "seekWhenPrepared:" + mSeekWhenPrepared);
                        seekInternal(mSeekWhenPrepared);
                        mSeekWhenPrepared = 0;
                    }
                }
            } else {
                Logger.warn(TAG, "state not preparing, ignore onPrepare");
            }
        }
    };

    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.debug(TAG, "onCompletion current state:" + stateToString(mState));
            setState(STATE_PLAYBACK_COMPLETED);
            if (mCurrentVideoView != null) {
                mCurrentVideoView.onCompletion(mp);
            }
        }
    };

    /**
     * Returning true marks every info event as handled.
     */
    private OnInfoListener mOnInfoListener = new OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "onInfo arg1:" + what + " arg2:" + extra);

            if (mCurrentVideoView != null) {
                mCurrentVideoView.onInfo(mp, what, extra);
            }

            // Between BUFFERING_START and BUFFERING_END isBuffering reports true and the host's
            // setPlaying flag is raised.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mBuffering = true;
                if (mCurrentVideoView != null) {
                    mCurrentVideoView.setPlaying(true);
                }


            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mBuffering = false;
                if (mCurrentVideoView != null) {
                    mCurrentVideoView.setPlaying(false);
                }
            }
            return true;
        }
    };

    /**
     * Forwards every error to the host, but resets only on codes that isFatalError accepts. A
     * fatal error saves the last polled position, resets the player, clears mDataSourceUrl and
     * moves to ERROR, so the next start reopens from scratch. Returning true keeps MediaPlayer
     * from calling the completion listener for the error.
     */
    private OnErrorListener mOnErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int impl) {
            Log.i(TAG, "Error: " + what + "," + impl);

            if (mCurrentVideoView != null) {
                mCurrentVideoView.onError(mp, what, impl);
            }

            if (isFatalError(what)) {
                Logger.warn(TAG, "fatal error:" + what + " impl:" + impl);
                mSeekWhenPrepared = mCurrentPosition;

                try {
                    mp.reset();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mPrepared = false;
                mDataSourceUrl = null;
                setState(STATE_ERROR);
                // Stores "what:impl" text, for example "-38:0", through ActionDataManager.
                ActionDataManager.setString(StoreApplication.getAppContext(),
                        68131396, what + ":" + impl);
            }
            return true;
        }
    };

    /**
     * Fatal means one of the two custom codes or MEDIA_ERROR_UNKNOWN; other MediaPlayer codes are
     * only forwarded.
     */
    public static boolean isFatalError(int what) {
        return what == ERROR_DATA_SOURCE || what == MediaPlayer.MEDIA_ERROR_UNKNOWN ||
                what == ERROR_PARSE;
    }

    private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mCurrentVideoView != null) {
                mCurrentVideoView.onBufferingUpdate(mp, percent);
            }
        }
    };

    /**
     * Double-checked creation: the unlocked check avoids the lock once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static MediaPlayerWrapper getInstance() {
        if (sInstance == null) {
            synchronized (MediaPlayerWrapper.class) {
                if (sInstance == null) {
                    sInstance = new MediaPlayerWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Log label for a state code; any other integer maps to "unknown".
     */
    private String stateToString(int state) {
        String name = "unknown";
        switch (state) {
            case STATE_ERROR:
                name = "Error";
                break;
            case STATE_IDLE:
                name = "Idle";
                break;
            case STATE_PREPARED:
                name = "prepared";
                break;
            case STATE_PREPARING:
                name = "preparing";
                break;
            case STATE_PLAYING:
                name = "playing";
                break;
            case STATE_PAUSED:
                name = "paused";
                break;
            case STATE_PLAYBACK_COMPLETED:
                name = "playback_completed";
                break;
        }
        return name;
    }

    /**
     * Apart from storing the state, PLAYING sends the first progress message and any other state
     * clears keep-screen-on. The posted runnables read mCurrentVideoView when they run, not when
     * they are posted.
     */
    private void setState(int state) {
        Logger.log(TAG, "setState:" + stateToString(state));
        mState = state;
        if (state == STATE_PLAYING) {
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

            if (mCurrentVideoView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setKeepScreenOn(mCurrentVideoView.getContext(), true);
                    }
                });
            }
        } else {
            if (mCurrentVideoView != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setKeepScreenOn(mCurrentVideoView.getContext(), false);
                    }
                });
            }
        }
    }

    public static boolean hasInstance() {
        synchronized (MediaPlayerWrapper.class) {
            return sInstance != null;
        }
    }

    /**
     * Two paths. For a YouTube URL with parseYoutube set, the method marks parsing, enters
     * PREPARING and waits for the asynchronous parser. Otherwise it pauses the player, unbinds the
     * surface, resets, sets the data source and calls prepareAsync, and any exception there ends
     * in ERROR with ERROR_DATA_SOURCE. onPrepared continues the flow.
     */
    private void openVideo(Context context, PlayerHost videoView, boolean parseYoutube) {
        Logger.log(TAG, "initialize current state:" + stateToString(mState));

        if (!isValidVideoView(videoView)) {
            return;
        }

        if (YoutubeParser.isYoutubeUrl(mUrl) && parseYoutube) {
            mParsing = true;
            setState(STATE_PREPARING);
            Logger.log(TAG, "youtube url parse it:" + mUrl);
            mCurrentVideoView.setPlaying(true);
            mParseCallback = new YoutubeParseCallback() {
                @Override
                public void onParsed(boolean success, List<YoutubeStream> streams) {
                    // Cleared before the identity check, so even a stale callback ends the parsing
                    // flag.
                    mParsing = false;
                    if (this == mParseCallback) {
                        // The player was released while parsing ran; release already reset the
                        // state, so nothing is left to do.
                        if (mMediaPlayer == null) {
                            Logger.log(TAG, "parse youtube finished, Meidaplayer released, ignore");
                            return;
                        }

                        // A failed parse keeps "", which the isEmpty test below sends to the error
                        // branch.
                        String url = "";
                        if (success) {
                            url = YoutubeParser.buildPlayUrl(streams);
                        }
                        Logger.log(TAG, "parse youtube url finished:" + url);

                        if (!TextUtils.isEmpty(url)) {
                            setUrl(url);
                            // If the user paused while parsing, the stream URL is stored but not
                            // opened; resumePlayback later sees mUrl differ from mDataSourceUrl
                            // and opens it.
                            if (mState == STATE_PAUSED) {
                                //user paused when parsing
                                Logger.log(TAG, "parse youtube finished, user paused");
                            } else {
                                // Passing false stops the resolved stream URL from being sent to
                                // the parser again.
                                openVideo(context, mCurrentVideoView, false);
                            }
                        } else {
                            setState(STATE_ERROR);
                            mCurrentVideoView.onError(mMediaPlayer, ERROR_PARSE, 0);
                        }
                    } else {
                        Logger.debug(TAG, "parse youtube finished, listener changed, ignore");
                    }
                }
            };
            YoutubeParser.getInstance().parse(mUrl, mParseCallback);
        } else {
            // Dropping the callback makes any parse still running ignore its result.
            mParseCallback = null;

            mCurrentVideoView.setPlaying(true);
            setState(STATE_PREPARING);

            try {
                // Pausing has its own catch so that an IllegalStateException from the player's
                // current state does not stop the reset below.
                try {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // Runs while mPrepared is still true, because clearCurrentDisplay calls
                // setDisplay(null) only for a prepared player.
                clearCurrentDisplay(videoView);
                mPrepared = false;

                // reset returns the player to its idle state, the only state in which
                // setDataSource is allowed.
                mMediaPlayer.reset();

                Logger.log(TAG, "setDataSource:" + mUrl);
                mMediaPlayer.setDataSource(context, Uri.parse(mUrl));
                // Recorded only after setDataSource succeeds, so a failure leaves the previous
                // value.
                mDataSourceUrl = mUrl;
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                setState(STATE_ERROR);
                mCurrentVideoView.onError(mMediaPlayer, ERROR_DATA_SOURCE, 0);
            }
        }
    }

    private void seekInternal(int seekTo) {
        // Stays true until onSeekComplete; the progress loop skips sampling meanwhile.
        mSeeking = true;
        mMediaPlayer.seekTo(seekTo);
    }

    private boolean isValidVideoView(PlayerHost videoView) {
        // Compares by identity, not equals; null matches only when no host is attached.
        boolean valid = (mCurrentVideoView == videoView);
        Logger.debug(TAG, "isValidVideoView valid:" + valid);
        return valid;
    }

    /**
     * A prepared player simply starts. Otherwise the state returns to PREPARING, so that a prepare
     * still in flight will start playback in onPrepared. If mUrl differs from mDataSourceUrl, the
     * URL was never opened, for example after a pause during parsing, and it is opened now.
     * YouTube parsing is allowed only when no data source was ever set (null).
     */
    private void resumePlayback(PlayerHost videoView) {
        Logger.log(TAG, "resume current state:" + stateToString(mState));
        if (isValidVideoView(videoView) && mMediaPlayer != null) {
            if (mPrepared) {
                mMediaPlayer.start();
                setState(STATE_PLAYING);
            } else {
                setState(STATE_PREPARING);

                if (mUrl != null && !mUrl.equals(mDataSourceUrl)) {
                    //paused at parsing youtube, initialize again.
                    Logger.log(TAG, "resume paused when youtube parsing, re init");
                    Logger.log(TAG, "|--mUrl="+mUrl);
                    Logger.log(TAG, "|--mDataSourceUrl="+mDataSourceUrl);
                    openVideo(videoView.getContext(), videoView, mDataSourceUrl == null);
                }

                mCurrentVideoView.setPlaying(true);
            }
        }
    }

    private void initMediaPlayer() {
        // Double-checked on this instance, so concurrent callers create one player. All seven
        // listeners are attached, and the state is set to IDLE so the next start opens the URL.
        if (mMediaPlayer == null) {
            synchronized (this) {
                if (mMediaPlayer == null) {
                    Logger.debug(TAG, "initMediaPlayer");
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
                    mMediaPlayer.setOnInfoListener(mOnInfoListener);
                    mMediaPlayer.setOnErrorListener(mOnErrorListener);
                    mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                    mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
                    mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                    mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);

                    setState(STATE_IDLE);
                    mPrepared = false;
                    mSeeking = false;
                }
            }
        }
    }

    private void releaseMediaPlayer() {
        // Stops orientation whether or not a player exists.
        disableOrientation();

        if (mMediaPlayer != null) {
            // Listeners are detached before release so that no callback reaches this object from
            // the released player.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);

            mMediaPlayer.release();
            mDataSourceUrl = "";
            mUrl = "";
            mPrepared = false;
            mSeeking = false;
            mMediaPlayer = null;

            mCurrentPosition = 0;
        }

        // Runs even when no player existed, so the wrapper always ends IDLE and detached.
        setState(STATE_IDLE);

        //fall back to the empty player host.
        mCurrentVideoView = mEmptyVideoView;
    }

    /**
     * Keeps at most one helper; a null context or an existing helper makes this a no-op. A
     * reported orientation change is passed to the host's setProgress, and only while the state is
     * PLAYING.
     */
    public void enableOrientation(Context context) {
        if (context == null || mOrientationHelper != null) {
            return;
        }

        mOrientationHelper = new OrientationHelper();
        mOrientationHelper.setOrientationListener(new OrientationCallback() {
            @Override
            public void onOrientationChanged(int orientation) {
                Logger.log(TAG, "onOrientationChanged:" + orientation);
                if (mCurrentVideoView != null && mState == STATE_PLAYING) {
                    mCurrentVideoView.setProgress(orientation);
                }
            }
        });
        mOrientationHelper.startListening(context);
    }

    /**
     * PREPARING, PREPARED and PLAYING are left alone. IDLE and ERROR open the URL from scratch,
     * allowing YouTube parsing. PAUSED and PLAYBACK_COMPLETED go through resumePlayback, and for a
     * completed, prepared player start() replays from the beginning. Only the latter two paths
     * post a PlayerEvent.
     */
    public void start(Context context, PlayerHost videoView) {
        Logger.log(TAG, "start current state:" + stateToString(mState));
        if (!isValidVideoView(videoView)) {
            return;
        }

        if (mState >= STATE_PREPARING && mState <= STATE_PLAYING) {
            Logger.log(TAG, "start state already playing:" + getStateName());
            //running normally
        } else {
            if (mState == STATE_IDLE || mState == STATE_ERROR) {
                openVideo(context, videoView, true);
            } else {
                resumePlayback(videoView);
            }
            postPlayerEvent();
        }
    }

    public void setKeepScreenOn(Context context, boolean on) {
        // Only an Activity has a window to flag; any other context is ignored.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        Window window = ((Activity)context).getWindow();
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void seekTo(PlayerHost videoView, int seekTo) {
        Logger.log(TAG, "seekTo: "+seekTo + " current state:" + stateToString(mState));
        if (!isValidVideoView(videoView) || mMediaPlayer == null) {
            return;
        }

        // Example: seeking to 12000 on a prepared player seeks now and clears any stored position.
        // Before preparation the 12000 is kept and onPrepared applies it after start.
        if (mPrepared) {
            seekInternal(seekTo);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = seekTo;
        }
    }

    /**
     * Ignores a null host, an empty URL and re-attaching the current host. A changed URL drops the
     * pending parse callback. The previous host gets showError, and the new host takes over. With
     * no player, one is created. Otherwise the old surface is unbound, and then either forceReset
     * resets to IDLE so the next start reopens, or the new host's surface is bound so playback
     * carries on.
     */
    public void attachVideoView(PlayerHost videoView, boolean forceReset, String url) {
        Logger.log(TAG, "attachVideoView : " + videoView + " url:" + url);
        if (videoView == null || TextUtils.isEmpty(url)) {
            return;
        }

        if (mCurrentVideoView == videoView) {
            Logger.debug(TAG, "attachVideoView: " + videoView + " not changed, return");
            return;
        }

        enableOrientation(videoView.getContext());

        if (!url.equals(mUrl)) {
            //url changed, reset parse callback.
            mParseCallback = null;
        }
        mUrl = url;

        if (mCurrentVideoView != null) {
            mCurrentVideoView.showError();
        }
        mCurrentVideoView = videoView;
        if (mMediaPlayer == null) {
            initMediaPlayer();
        } else {
            clearCurrentDisplay(videoView);
            if (forceReset) {
                mPrepared = false;
                setState(STATE_IDLE);
                mMediaPlayer.reset();
            } else {
                updateDisplay(mCurrentVideoView);
            }
        }
    }

    /**
     * Does nothing without a player or for a host that is not attached. With releasePlayer the
     * player is released and any queued next host is forgotten. Otherwise the host is paused when
     * callPause is set, its surface is unbound, the empty host takes over and the queued next host
     * is told to show loading.
     */
    public void detachVideoView(PlayerHost videoView, boolean releasePlayer, boolean callPause) {
        Logger.log(TAG, "detachVideoView release:" + releasePlayer);
        if (mMediaPlayer == null) {
            Logger.debug(TAG, "detachVideoView mMediaPlayer == null");
            return;
        }

        if (!isValidVideoView(videoView)) {
            return;
        }

        disableOrientation();

        if (releasePlayer) {
            Logger.log(TAG, "detachVideoView release");

            release(videoView);

            mNextVideoView = null;
        } else {
            Logger.log(TAG, "detachVideoView pause");
            if (callPause) {
                pause(videoView);
            }
            clearCurrentDisplay(videoView);
            mCurrentVideoView = mEmptyVideoView;

            playNextVideo();
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean isAttached(PlayerHost videoView) {
        boolean attached = videoView != null && mCurrentVideoView == videoView;
        Logger.log(TAG, "isAttached:" + attached);
        return attached;
    }

    /**
     * setDisplay(null) is called only on a prepared player. Orientation is stopped and the holder
     * forgotten in every case, so the next updateDisplay turns orientation on again.
     */
    public void clearCurrentDisplay(PlayerHost videoView) {
        if (!isValidVideoView(videoView)) {
            return;
        }
        Logger.debug(TAG, "clearCurrentDisplay current state:" + stateToString(mState) + " prepared:" + mPrepared);

        if (mMediaPlayer != null) {
            if (mPrepared) {
                mMediaPlayer.setDisplay(null);
            }
        }
        disableOrientation();
        mSurfaceHolder = null;
    }

    /**
     * Binds the host's surface only for the attached host, a prepared player and a non-null
     * holder; an exception from setDisplay is caught. Orientation turns on with the first surface
     * bound after a clear.
     */
    public void updateDisplay(PlayerHost videoView) {
        Logger.log(TAG, "updateDisplay prepared:" + mPrepared + " :" + videoView);
        if (!isValidVideoView(videoView)) {
            Logger.log(TAG, "updateDisplay isValidVideoView:" + videoView + " mCurrentVideoView:" + mCurrentVideoView);
            return;
        }

        if (mPrepared) {
            SurfaceHolder newHolder = videoView.getSurfaceHolder();
            if (newHolder != null) {
                if (mMediaPlayer != null) {
                    Logger.debug(TAG, "updateDisplay setDisplay:" + newHolder + " :" + videoView);
                    try {
                        mMediaPlayer.setDisplay(newHolder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mSurfaceHolder == null) {
                        enableOrientation(videoView.getContext());
                    }
                    mSurfaceHolder = newHolder;
                } else {
                    Logger.warn(TAG, "updateDisplay no Mediaplayer:" + videoView);
                }
            } else {
                Logger.warn(TAG, "updateDisplay no surface:" + videoView);
            }
        }
    }

    public String getStateName() {
        return stateToString(mState);
    }

    /**
     * Before preparation only PAUSED is recorded. onPrepared then leaves the player paused, and
     * the parse callback holds off opening the stream. Returns false for a host that is not
     * attached or a missing player.
     */
    public boolean pause(PlayerHost videoView) {
        Logger.log(TAG, "pause, current state:" + stateToString(mState));
        if (!isValidVideoView(videoView)) {
            return false;
        }
        if (!mPrepared) {
            //not prepared yet, only record the paused state.
            setState(STATE_PAUSED);
            return true;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
            return true;
        }
        return false;
    }

    public int getState() {
        return mState;
    }

    public boolean isPlaying(PlayerHost videoView) {
        Logger.log(TAG, "isPlaying current state:" + stateToString(mState));
        if (!isValidVideoView(videoView)) {
            return false;
        }
        // A player still preparing already counts as playing.
        return mState >= STATE_PREPARING && mState <= STATE_PLAYING;
    }

    public void release(PlayerHost videoView) {
        Logger.log(TAG, "release");
        if (isValidVideoView(videoView)) {
            releaseMediaPlayer();
        }
    }

    public boolean isSeeking() {
        return mSeeking;
    }

    public void disableOrientation() {
        if (mOrientationHelper != null) {
            mOrientationHelper.stopListening();
            mOrientationHelper = null;
        }
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    public boolean isParsing() {
        return mParsing;
    }

    /**
     * Returns 0 until the player is prepared.
     */
    public int getCurrentPosition() {
        if (mPrepared && mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 when not prepared or when the duration is above 36,000,000 ms; for example,
     * 36,000,001 gives -1 and 90,000 is returned as is.
     */
    public int getDuration() {
        if (mPrepared && mMediaPlayer != null) {
            int duration = mMediaPlayer.getDuration();
            if (duration > 600 * 60 * 1000) {
                //10 hours
                duration = -1;
            }
            return duration;
        } else {
            return -1;
        }
    }

    public void playNextVideo() {
        Logger.log(TAG, "checkNextvideoView");
        if (mNextVideoView != null) {
            PlayerHost view = mNextVideoView.get();
            if (view != null) {
                Logger.log(TAG, "next to play:" + view);
                view.showLoading();
            }
            mNextVideoView = null;
        }
    }

    /**
     * Posts only when some subscriber listens for PlayerEvent; the event always carries
     * STATE_IDLE.
     */
    public void postPlayerEvent() {
        if (org.greenrobot.eventbus.EventBus.getDefault().hasSubscriberForEvent(PlayerEvent.class)) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PlayerEvent(STATE_IDLE));
        }
    }

    /**
     * Pauses whichever host is playing; true when something was paused.
     */
    public boolean pauseCurrent() {
        if (mState == STATE_PLAYING || mState == STATE_PREPARING) {
            return pause(mCurrentVideoView);
        }
        return false;
    }

    /**
     * Resumes the attached host after pauseCurrent.
     */
    public void resumeCurrent(Context context) {
        // With a PAUSED state, start goes through resumePlayback.
        if (mState == STATE_PAUSED) {
            start(context, mCurrentVideoView);
        }
    }

    /**
     * Unlike release, skips the attached-host check and hides the current host's loading view
     * before releasing.
     */
    public void forceRelease() {
        Logger.log(TAG, "forceRelease");
        if (mCurrentVideoView != null) {
            mCurrentVideoView.hideLoading();
        }
        releaseMediaPlayer();
    }
}
