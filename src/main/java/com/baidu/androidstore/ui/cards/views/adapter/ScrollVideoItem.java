package com.baidu.androidstore.ui.cards.views.adapter;

import android.content.Context;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.content.gamestrategy.ui.widget.ThumbListener;
import com.baidu.androidstore.content.gamestrategy.ui.widget.VideoPlayView;
import com.baidu.androidstore.content.gamestrategy.ui.widget.VideoStateListener;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PlayState;
import com.baidu.androidstore.model.VideoItem;
import com.baidu.androidstore.player.VideoView;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

/**
 * One scrolling video cell: a player and the app card below it, both given the same width.
 */
public class ScrollVideoItem {

    private VideoPlayView mPlayView;
    private AppCardView appCardView;

    /**
     * Both children take videoWidth. The player's height is then passed to adjustHeightOnLayout
     * with a 16:9 ratio, so it follows the width.
     */
    ScrollVideoItem(View containerViOew, int videoWidth) {
        mPlayView = (VideoPlayView) containerViOew.findViewById(R.id.scroll_video_item_pv);
        appCardView = (AppCardView) containerViOew.findViewById(R.id.scroll_video_item_av);
        mPlayView.getLayoutParams().width = videoWidth;
        appCardView.getLayoutParams().width = videoWidth;
        UiUtils2.adjustHeightOnLayout(16, 9, mPlayView);
    }

    /**
     * Brings the player back to the item's stored playState, so a rebound view shows this item's
     * state rather than the previous one's.
     */
    private void updatePlayback(VideoItem videoItem, VideoPlayView playView) {

        if (videoItem == null || playView == null) {
            return;
        }

        VideoView videoView = playView.getVideoView();
        if (videoView == null) {
            return;
        }

        switch (videoItem.playState) {
            case PLAYING:
                Logger.debug(VideoAdapter.TAG, "video is playing" + " item playView:" + playView);
                playView.restoreAsPlaying();
                break;
            case RESET:
                int mode = videoView.getMode();
                // RESET only acts when the video view's mode is 0. In any other mode the state
                // stays RESET and is checked again on the next bind.
                if (mode == 0) {
                    Logger.debug(VideoAdapter.TAG, "video is reset" + " item playView:" + playView);
                    playView.reset(true, true);
                    // Stored as NORMAL so the next bind shows the thumbnail instead of resetting
                    // again.
                    videoItem.playState = PlayState.NORMAL;
                }
                break;
            default:
                Logger.debug(VideoAdapter.TAG, "video is normal" + " item playView:" + playView);
                playView.showThumb();
                break;
        }
    }

    /**
     * A null card or an invalid item skips binding entirely, leaving the view's previous content
     * in place.
     */
    public void bind(final Context context, final InstallCard card, final VideoItem videoItem, final int position, final ThumbListener visibilityListener) {

        if (card == null || videoItem == null || !videoItem.isValid()) {
            return;
        }

        final AppInfoOv app = videoItem.app;
        if(appCardView!=null){
            appCardView.bindData(card,app);
            appCardView.setPadding(0, 0, 0, 0);
            appCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    card.handleClick(view,app,position);
                }
            });
        }

        if (mPlayView != null) {
            mPlayView.setThumbUrl(videoItem.thumb);
            mPlayView.setPlayUrl(videoItem.src);
            mPlayView.setPlayTime(videoItem.time);
            mPlayView.setOnThumbListener(visibilityListener);
            updatePlayback(videoItem, mPlayView);
            final String pkg = app.getPackageId();
            // The listener is replaced on every bind, so play statistics carry the package
            // captured for this item.
            mPlayView.setOnVideoStateListener(new VideoStateListener() {
                @Override
                public void onPlayStart() {
                    ActionDataManager.putInt(context, 82331562);
                    ActionDataManager.setString(context, 68131401, pkg);
                }

                @Override
                public void onPlayComplete() {
                    ActionDataManager.putInt(context, 82331564);
                }
            });
        }
    }
}
