/*
 * Shows a card's still image with a play button and swaps in the animated GIF from the card's
 * source on demand. While attached it listens on the default EventBus. startPlay posts a
 * CardEvent, which stops any other attached view playing a different card, and any PlayerEvent
 * stops a playing view. Tapping the play button starts playback. Tapping the image starts playback
 * when stopped; when playing, it opens the full-screen viewer if that is allowed and the detail
 * screen otherwise. Call setData before any click or stop, since those read the card.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.ui.PhotoShowType;
import com.baidu.androidstore.content.community.ui.PicShowAndSelectActivity;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.ui.GameStrategyDetailActivity;
import com.baidu.androidstore.content.gamestrategy.ui.helper.CardEvent;
import com.baidu.androidstore.player.PlayerEvent;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.nostra13.universalimageloader.view.ImageType;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GifPlayView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = GifPlayView.class.getSimpleName();
    private RecyclingImageView imageView;
    private View playView;

    private StrategyBaseCardOv card;
    private boolean canFullScreen;
    private boolean playing;

    public GifPlayView(Context context) {
        super(context);
        initView(context);
    }

    public GifPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GifPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.game_strategy_content_gif, this);
        imageView = (RecyclingImageView) findViewById(R.id.image);
        playView = findViewById(R.id.play_view);
        playView.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    private void loadImage(RecyclingImageView imageView, String url, boolean isGif) {
        DisplayOptions options = DisplayOptions.builder()
                .defaultColor(getResources().getColor(R.color.color_light_gray)).waitForSize();
        // Both the still image and the GIF go through this one view; only the URL and the
        // imageType differ.
        if (isGif) {
            options.imageType = ImageType.Gif;
        } else {
            options.imageType = ImageType.Bitmap;
        }
        imageView.setImageUrl(url, options);
    }

    private boolean isCurrentCard(StrategyBaseCardOv card) {
        // Matches by identity, not equals. A null on either side is never current, so such an
        // event stops a playing view.
        return card != null && this.card != null && card == this.card;
    }

    private void onImageClick() {
        if (playing && canFullScreen) {
            ArrayList<ImageInfo> infos = new ArrayList<>();
            // The viewer gets a one-item list holding the source marked as a GIF, opened at index
            // 0.
            ImageInfo info = new ImageInfo(card.getSource());
            info.setGif(true);
            infos.add(info);
            PicShowAndSelectActivity.launch(getContext(), PhotoShowType.FEED_PIC_SHOW, 0, infos);
        } else if (!playing) {
            startPlay();
        } else {
            openDetail();
        }
    }

    private void openDetail() {
        stopPlay();
        // Stops first so the view shows the still image and the play button again before the
        // detail screen opens.
        GameStrategyDetailActivity.launch(getContext(), card.getAccessoryIdValue(), false);
    }

    private void startPlay() {
        // The posting view ignores its own event, because either it is not yet playing or the card
        // is the same instance.
        EventBus.getDefault().post(new CardEvent(0, card));
        playing = true;
        loadImage(imageView, card.getSource(), true);
        playView.setVisibility(GONE);
    }

    public void stopPlay() {
        loadImage(imageView, card.getImageUrl(), false);
        playView.setVisibility(VISIBLE);
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug(TAG, "gif view onAttachedToWindow");
        // Registration lasts only while the view is attached, so detached views neither receive
        // events nor react to them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                onImageClick();
                break;
            case R.id.play_view:
                startPlay();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.debug(TAG, "gif view onDetachedFromWindow");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CardEvent event) {
        if (isPlaying() && !isCurrentCard(event.getCard())) {
            stopPlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlayerEvent event) {
        if (isPlaying()) {
            stopPlay();
        }
    }

    public void setCanFullScreen(boolean canFullScreen) {
        this.canFullScreen = canFullScreen;
    }

    public void setData(StrategyBaseCardOv card) {
        // Replaces the bound card and loads its still image; call this before any click reaches
        // the view.
        this.card = card;
        loadImage(imageView, this.card.getImageUrl(), false);
    }
}
