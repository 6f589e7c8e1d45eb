/*
 * Shows an H5 game activity card. createView inflates the layout and caches its views, and onBind
 * fills them from an H5GameActivityInfo. While the end time lies ahead, onBind starts a
 * GameCountdownTimer that writes into the package-private label and banner fields here. Once the
 * time has passed, onBind itself shows a zero label, the refresh background and the default
 * banner, the same end state the timer sets in onFinish. Taps on the "more" container and the
 * banner go through one listener to jumpToPage, and destoryView cancels any running timer.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class H5GameActivityCard extends CardBase {
    /**
     * Set by each successful onBind and read by the click listener and the timer; the listener
     * reads it without a null check, so it depends on onBind having bound a matching model.
     */
    H5GameActivityInfo activityInfo;

    private TextView titleView;

    private LinearLayout moreContainer;
    RecyclingImageView bannerImage;
    private RelativeLayout detailLayout;
    private TextView gameNameView;
    private TextView gameDescView;
    /**
     * Package-private, like bannerImage, because GameCountdownTimer writes to it directly.
     */
    TextView endTimeView;

    private GameCountdownTimer countdownTimer;

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_game_activity_title);

        moreContainer = (LinearLayout) view.findViewById(R.id.tv_more_container);
        moreContainer.setOnClickListener(clickListener);

        bannerImage = (RecyclingImageView) view.findViewById(R.id.img_banner);
        bannerImage.setOnClickListener(clickListener);

        detailLayout = (RelativeLayout) view.findViewById(R.id.rl_game_detail);
        gameNameView = (TextView) view.findViewById(R.id.tv_game_name);
        gameDescView = (TextView) view.findViewById(R.id.tv_game_desc);

        endTimeView = (TextView) view.findViewById(R.id.tv_game_end_time);
    }

    @Override
    protected View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int position) {
        View rootView = inflater.inflate(R.layout.card_h5_game_activity, parent, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    protected void onBind(CardModel cardModel, ViewGroup parent, int position) {
        // A model of another type returns before anything is changed, leaving the previous binding
        // and any running timer in place.
        if (cardModel == null || !(cardModel instanceof H5GameActivityInfo)) return;

        activityInfo = (H5GameActivityInfo) cardModel;

        titleView.setText(activityInfo.title);

        if (!TextUtils.isEmpty(activityInfo.bannerUrl)) {
            bannerImage.setImageUrlDiskCachedWhenSized(activityInfo.bannerUrl);
        }

        // A rebound card cancels its old timer first, so two timers never write to the same label
        // and a finished old timer never swaps the new banner.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        // Without both a name and a description the detail block is hidden, no timer is started
        // and the end-time label is left untouched.
        if (TextUtils.isEmpty(activityInfo.gameName) || TextUtils.isEmpty(activityInfo.gameDesc)) {
            detailLayout.setVisibility(View.GONE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            gameNameView.setText(activityInfo.gameName);
            gameDescView.setText(activityInfo.gameDesc);

            final long endTime = activityInfo.endTime;
            // Example: an end time ten minutes ahead starts a timer for about 600,000 ms that
            // ticks once a second.
            if (endTime > System.currentTimeMillis()) {
                countdownTimer = new GameCountdownTimer(this, endTime - System.currentTimeMillis(), 1000);
                countdownTimer.start();

                bannerImage.setClickable(true);
            } else {
                endTimeView.setText("00:00:00");
                endTimeView.setBackgroundResource(R.drawable.btn_refresh_normal);

                bannerImage.setClickable(false);

                bannerImage.setImageUrlDiskCachedWhenSized(activityInfo.defaultBannerUrl);
            }
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.H5_ACTIVITY;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_more_container:
                    // Both a game id and an action URL are needed; the id is parsed as the jump
                    // type, so a non-numeric id throws NumberFormatException here.
                    if (!TextUtils.isEmpty(activityInfo.gameId) && !TextUtils.isEmpty(activityInfo.actionUrl)) {
                        JumpInfo jumpInfo = new JumpInfo();
                        jumpInfo.name = activityInfo.title == null ? "" : activityInfo.title;
                        jumpInfo.sourceType = getAdapter().presenterIndex;
                        jumpInfo.type = Integer.parseInt(activityInfo.gameId);
                        jumpInfo.serial = activityInfo.actionUrl == null ? "" : activityInfo.actionUrl;

                        jumpToPage(jumpInfo);
                    }

                    break;
                case R.id.img_banner:
                    // The banner uses the model's own jump info, with its name cleared and, when
                    // it has no params, its serial copied into params.
                    JumpInfo info = activityInfo.getJumpInfo();
                    if (info != null) {
                        info.name = "";

                        if (TextUtils.isEmpty(info.params)) {
                            info.params = info.serial;
                        }

                        jumpToPage(activityInfo.getJumpInfo());
                    }

                    break;
            }
        }
    };

    @Override
    public void getIndex() {
        super.getIndex();
    }

    @Override
    public void destoryView() {
        // Cancelling stops further ticks and the onFinish banner swap on views that are being torn
        // down.
        super.destoryView();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
