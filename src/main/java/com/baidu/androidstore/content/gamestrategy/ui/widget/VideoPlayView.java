/*
 * Video card that shows a thumbnail, a play button and the play time until the user taps. On a tap
 * it swaps in a lazily created VideoView inside its container and attaches the media player to the
 * URL from setPlayUrl. hideThumbAndPlay and showThumb switch between the two modes and keep
 * thumbHidden in step. The VideoView reports back through the VideoListener methods here, which
 * return to the thumbnail when playback ends, when it resets or when onOtherVideoViewAttached
 * fires. Many events also record a statistic keyed by the document id, and each one is recorded
 * only when that id is non-empty.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.player.FullscreenControlView;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.player.UserInteractionListener;
import com.baidu.androidstore.player.VideoListener;
import com.baidu.androidstore.player.VideoView;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class VideoPlayView extends FrameLayout implements View.OnClickListener, VideoListener {
    private VideoView videoView;
    private VideoStateListener videoStateListener;
    private View rootView;
    private FrameLayout videoContainer;
    private RecyclingImageView thumbImage;
    private View playButton;
    private String playUrl;
    /**
     * True from hideThumbAndPlay until the next showThumb. While it is true, videoView exists,
     * because hideThumbAndPlay creates it and nothing here sets it back to null.
     */
    private boolean thumbHidden;
    private DisplayOptions thumbOptions;
    private TextView playTimeView;
    private String docId;
    private ThumbListener thumbListener;
    public VideoPlayView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        if (rootView == null) {
            // Inflating with this view as root attaches the layout's children to this frame and
            // returns this, so rootView is the view itself; the null check keeps a second call
            // from inflating again.
            rootView = LayoutInflater.from(context).inflate(R.layout.game_strategy_content_video, this);
            thumbImage = (RecyclingImageView) rootView.findViewById(R.id.image);
            playButton = rootView.findViewById(R.id.play_view);
            videoContainer = (FrameLayout) rootView.findViewById(R.id.video_view_container);
            playTimeView = (TextView) rootView.findViewById(R.id.play_time_view);
            thumbImage.setOnClickListener(this);
            playButton.setOnClickListener(this);
        }
    }

    /**
     * modifyPlayStatus goes straight to attachMediaPlayer, and continuePlay decides whether
     * playback starts and onPlayStart fires. Callers pass (true, true) for a tap or a fresh play,
     * (false, getControl) to continue the current play, (false, true) to play as next and (false,
     * false) to restore without starting.
     */
    private void hideThumbAndPlay(boolean modifyPlayStatus, boolean continuePlay) {
        Logger.debug("VideoPlayerView", "hideThumbAndPlay releaseMediaPlayer:" + modifyPlayStatus + " callStart:" + continuePlay);
        thumbHidden = true;
        // Created on the first play only; later plays reuse it and undo the GONE that showThumb
        // set.
        if (videoView == null) {
            initVideoView();
        } else {
            videoView.setVisibility(View.VISIBLE);
        }
        thumbImage.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
        playTimeView.setVisibility(View.GONE);
        // Uses whatever setPlayUrl stored last, so the URL has to be set before playback.
        videoView.attachMediaPlayer(modifyPlayStatus, playUrl);
        if (continuePlay) {
            videoView.start();
            if (videoStateListener != null) {
                videoStateListener.onPlayStart();
            }
        }

        // This play statistic is recorded on every call, including restores that do not start
        // playback.
        if (!TextUtils.isEmpty(docId)) {
            Logger.debug("VideoStat", "stat ID_STRATEGY_VIDEO_PLAY_ID:" + docId);
            ActionDataManager.setString(getContext(), 68131365, docId);
        }

        if (thumbListener != null) {
            thumbListener.onThumbHidden();
        }
    }

    private void initVideoView() {
        Logger.debug("VideoPlayerView", "initVideoView");
        videoView = new VideoView(getContext());
        // Fills the container, and this view registers as the VideoListener, so the callbacks
        // below come from this video view.
        videoContainer.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FullscreenControlView videoController = new FullscreenControlView(false);
        videoView.name = "window";
        videoView.setListener(this);
        videoView.setVideoController(videoController);

        // The relay reads userInteractionListener at event time, so a listener set after the video
        // view exists still receives events.
        videoView.setOnUserInteractionListener(new UserInteractionListener() {
            @Override
            public void onPlayStarted() {
                if (userInteractionListener != null) {
                    userInteractionListener.onPlayStarted();
                }
            }

            @Override
            public void onPlayPaused() {
                if (userInteractionListener != null) {
                    userInteractionListener.onPlayPaused();
                }
            }
        });
    }

    /**
     * Both flags go straight to detachMediaPlayer, and the thumbnail is shown even when no video
     * view was ever created.
     */
    public void reset(boolean releaseInstance, boolean surfaceRestShouldContinuePlay) {
        Logger.debug("VideoPlayerView", "reset releaseMediaPlayer:" + releaseInstance);
        if (videoView != null) {
            Logger.debug("VideoPlayerView", "call detachMediaPlayer");
            videoView.detachMediaPlayer(releaseInstance, surfaceRestShouldContinuePlay);
        } else {
            Logger.info("VideoPlayerView", "reset VideoView is null");
        }
        showThumb();
    }

    @Override
    public void onPlayComplete(boolean error, boolean parseError, boolean playNext) {
        Logger.debug("VideoPlayerView", "onPlayComplete error:" + error);
        // When another item plays next, this view records statistics only and does not switch back
        // to the thumbnail. Otherwise showThumb runs before the detach, so its position and
        // duration statistic is read while the player is still attached.
        if (!playNext) {
            showThumb();
            videoView.detachMediaPlayer(true, false);
            if (videoStateListener != null) {
                videoStateListener.onPlayComplete();
            }
        }
        if (!TextUtils.isEmpty(docId)) {
            // Exactly one of three statistics is recorded: parse error, other error or completion.
            if (error) {
                if (parseError) {
                    Logger.debug("VideoStat", "stat ID_STRATEGY_VIDEO_PARSE_YOUTUBE_ERROR_ID:" + docId);
                    ActionDataManager.setString(getContext(), 68131376, docId);
                } else {
                    Logger.debug("VideoStat", "stat ID_STRATEGY_VIDEO_PLAY_ERROR_ID:" + docId);
                    ActionDataManager.setString(getContext(), 68131375, docId);
                }

            } else {
                Logger.debug("VideoStat", "stat ID_STRATEGY_VIDEO_PLAY_COMPLETE_ID:" + docId);
                ActionDataManager.setString(getContext(), 68131373, docId);
            }
        }

    }

    public boolean isVideoPrepared() {
        // This and isVideoPlaying both return false until the first play creates the video view.
        return videoView != null && videoView.isPrepared();
    }

    public boolean isVideoPlaying() {
        return videoView != null && videoView.isControllerShowing();
    }

    public void playOrResume() {
        // With the video already shown, playback restarts only if it has stopped; otherwise
        // nothing happens.
        if (thumbHidden) {
            if (videoView.isPlaybackStopped()) {
                videoView.start();
            }
        } else {
            hideThumbAndPlay(true, true);
        }
    }

    public void continueCurrentPlay() {
        Logger.info("VideoPlayerView", "continueCurrentPlay");
        // getControl is false only when a shared player instance exists and reports state 4, and
        // the player is then attached without calling start.
        boolean getControl = !MediaPlayerWrapper.hasInstance() || MediaPlayerWrapper.getInstance().getState() != 4;
        hideThumbAndPlay(false, getControl);
    }

    @Override
    public void onOtherVideoViewAttached() {
        Logger.debug("VideoPlayerView", "onOtherVideoViewAttached");
        // Only switches back to the thumbnail; the player is not detached here.
        showThumb();
    }

    @Override
    public void onVideoPaused() {
        if (!TextUtils.isEmpty(docId)) {
            Logger.debug("VideoStat", "stat ID_STRATEGY_VIDEO_PAUSE_ID:" + docId);
            ActionDataManager.setString(getContext(), 68131374, docId);
        }
    }

    @Override
    public void onVideoRetry() {
        if (!TextUtils.isEmpty(docId)) {
            Logger.debug("VideoPlayerView", "stat ID_VIDEO_RETRY_PLAY_DOC_ID" + docId);
            ActionDataManager.setString(getContext(), 68131403, docId);
        }
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public void restoreAsPlaying() {
        Logger.debug("VideoPlayerView", "restoreAsPlayingStatuss");
        hideThumbAndPlay(false, false);
    }

    /**
     * Clears the mode flag, hides the video view and reports how far playback got as
     * docId_position_duration, such as d1_15000_60000 for docId d1, position 15000 and duration
     * 60000.
     */
    public void showThumb() {
        Logger.debug("VideoPlayerView", "showThumb:tid:" + Thread.currentThread().getId());
        thumbHidden = false;
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        thumbImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playTimeView.setVisibility(View.VISIBLE);

        if (thumbListener != null) {
            thumbListener.onThumbShown();
        }

        // Both values read 0 when no video view exists, and a zero value on either skips the
        // statistic.
        int currTime = videoView != null ? videoView.getPosition() : 0;
        int max = videoView != null ? videoView.getDuration() : 0;
        if (!TextUtils.isEmpty(docId) && currTime > 0 && max > 0) {
            String videoStat = new StringBuilder(docId).append("_")
                    .append(currTime).append("_").append(max).toString();
            Logger.info("VideoPlayerView", "stat video play duration:" + videoStat);
            ActionDataManager.setString(getContext(), 68131399, videoStat);
        }

    }

    @Override
    public void onTurnToPlayAsNextView() {
        Logger.debug("VideoPlayerView", "onTurnToPlayAsNextView");
        // Starts playback without the release flag.
        hideThumbAndPlay(false, true);
    }

    @Override
    public void onIntoFullScreen() {
        Logger.debug("VideoPlayerView", "onIntoFullScreen");
        if (!TextUtils.isEmpty(docId)) {
            Logger.debug("VideoStat", "stat ID_STRATEGY_VIDEO_PLAY_FULLSCREEN_ID:" + docId);
            ActionDataManager.setString(getContext(), 68131371, docId);
        }
    }

    @Override
    public void onExitFullScreen() {
        Logger.debug("VideoPlayerView", "onExitFulScreen");
    }

    @Override
    public void onVideoReset() {
        Logger.debug("VideoPlayerView", "onVideoReset");
        showThumb();
    }

    @Override
    public void onVideoLoading() {
        if (!TextUtils.isEmpty(docId)) {
            Logger.debug("VideoStat", "stat ID_STRATEGY_VIDEO_LOADING_ID:" + docId);
            ActionDataManager.setString(getContext(), 68131372, docId);
        }
    }

    public void releaseVideoView() {
        if (videoView != null) {
            // Only marks the video view; it neither detaches the player nor removes the view.
            videoView.markContinuePlay();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The thumbnail and the play button both start a fresh play with the release flag set.
            case R.id.image:
            case R.id.play_view:
                Logger.info("VideoPlayerView", "onClick");
                hideThumbAndPlay(true, true);
                break;
        }
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setOnThumbListener(ThumbListener l) {
        thumbListener = l;
    }

    /**
     * Read at event time by the relay created in initVideoView.
     */
    UserInteractionListener userInteractionListener;
    public void setOnUserInteractionListener(UserInteractionListener l) {
        userInteractionListener = l;
    }

    public void setOnVideoStateListener(VideoStateListener l) {
        videoStateListener = l;
    }

    public void setPlayTime(String text) {
        playTimeView.setText(text);
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setThumbUrl(String url) {
        // An empty or null URL leaves the current image in place, and the display options are
        // built once and reused.
        if (!TextUtils.isEmpty(url)) {
            if (thumbOptions == null) {
                thumbOptions = DisplayOptions.builder().defaultColor(getResources().getColor(R.color.color_light_gray));
            }
            thumbImage.setImageUrl(url, thumbOptions);
        }
    }
}
