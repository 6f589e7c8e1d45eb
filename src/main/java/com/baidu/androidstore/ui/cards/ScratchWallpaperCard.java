/*
 * Lets the user scratch through a series of wallpapers, one per round. After a round ends, a
 * Handler waits five seconds and then shows the next wallpaper with a fresh scratcher. After the
 * last round, the card stores the finish time and the model's updateTime in TipsDotConfig.
 * updateScratchState reads those keys and the saved round index to decide whether to show the last
 * wallpaper with no scratcher or resume at the saved round. Tapping the wallpaper or the more link
 * opens the model's wallpaper category.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.config.TipsDotConfig;
import com.baidu.androidstore.content.wallpaper.WallpapersCategoryActivity;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.CardActionListener;
import com.baidu.androidstore.ui.cards.views.cardview.ScratcherView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ScratchWallpaperCard extends CardBase {

    ScratcherView scratcherView;

    private RecyclingImageView wallpaperView;

    private TextView titleView;

    TextView descView;

    private TextView moreView;

    ScratchWallpaperCardData data;

    /**
     * Number of wallpaper URLs, set in onBind. The last round's index is wallpaperCount - 1.
     */
    int wallpaperCount;

    /**
     * Created on the first ended round that has a following round. destoryView removes any pending
     * task from it.
     */
    Handler handler;

    /**
     * Index of the wallpaper shown, saved as curr_scratch_wallpaper_times so that a rebind resumes
     * there.
     */
    int currentIndex = 0;

    /**
     * Set by the primary action and cleared when the next round starts. While set, the description
     * stays hidden.
     */
    boolean scratchPaused = false;

    private final CardActionListener scratchListener = new CardActionListener() {
        @Override
        public void onPrimaryAction() {
            scratchPaused = true;
            if(descView != null && descView.getVisibility() == View.VISIBLE){
                descView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSecondaryAction() {
            ActionDataManager.putInt(activity.getApplicationContext(), 82331492);
            if(scratcherView!=null){
                scratcherView.setVisibility(View.GONE);
            }
            // With 3 wallpapers, rounds 0 and 1 schedule the next round after 5000 ms. Round 2 is
            // the last and records the finish instead.
            if(currentIndex < wallpaperCount-1){
                if(handler == null){
                    handler = new Handler();
                }
                handler.postDelayed(nextScratchTask, 5000);
            }
            if(currentIndex == wallpaperCount - 1){
                // Stores the finish time and the model's updateTime and resets the saved round.
                // Later binds today then show the last wallpaper, while newer data or a later day
                // starts again from round 0.
                TipsDotConfig.getInstance(activity).putLong("scratch_wallpaper_over_time", System.currentTimeMillis());
                TipsDotConfig.getInstance(activity).putLong("scratch_wallpaper_update_time", data.getUpdateTime());
                TipsDotConfig.getInstance(activity).putInt("curr_scratch_wallpaper_times", 0);
                Toast.makeText(activity, activity.getString(R.string.lucky_scratcher_last_no_times), Toast.LENGTH_LONG).show();
            }
        }
    };

    final Runnable nextScratchTask = new Runnable() {

        @Override
        public void run() {
            scratchPaused = false;
            // With 3 wallpapers this fires when moving from round 1 to round 2, before the last
            // round.
            if(currentIndex == wallpaperCount-2){
                Toast.makeText(activity, activity.getString(R.string.lucky_scratcher_last_times), Toast.LENGTH_LONG).show();
            }
            currentIndex ++;
            // Saved before the refresh, because updateScratchState reads the index back from this
            // key.
            TipsDotConfig.getInstance(activity).putInt("curr_scratch_wallpaper_times", currentIndex);
            if(scratcherView != null){
                scratcherView.setVisibility(View.VISIBLE);
                scratcherView.setup();
                updateScratchState();
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String categoryId = data.getCategoryId();
            // Without a category id the tap does nothing. Otherwise it opens the category and
            // counts a click on the model's stat info.
            if(!TextUtils.isEmpty(categoryId)){
                WallpapersCategoryActivity.start(activity, data.getCategoryTitle(), categoryId, 1004);
                if(data.getAdapter() != null){
                    data.getAdapter().clickCount++;
                }
            }
        }
    };

    /**
     * Refreshes the title, wallpaper, scratcher and description from data and the stored keys.
     * data and wallpaperCount must be set, and the URL list must not be empty, because
     * wallpaperCount - 1 is used as an index.
     */
    final void updateScratchState() {
        long updateTime = TipsDotConfig.getInstance(activity).getLong("scratch_wallpaper_update_time", 0);
        long overTime = TipsDotConfig.getInstance(activity).getLong("scratch_wallpaper_over_time", 0);
        String title = this.data.getTitle();
        titleView.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(title)){
            titleView.setText(activity.getString(R.string.lucky_scratcher_def_wallpaper));
        }else{
            titleView.setText(title);
        }

        // The series counts as finished when the stored updateTime is at least the model's and the
        // finish stamp is from today. A newer model updateTime starts a fresh series even on the
        // same day.
        if(updateTime >= data.updateTime && overTime != 0
                && DateUtils.isToday(overTime)){
            scratcherView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            String wallpaperUrls = data.getWallpaperUrls().get(wallpaperCount-1);
            wallpaperView.setImageUrlDiskCached(wallpaperUrls);

        }else{
            // The saved index is clamped to the list. For example, a saved 4 with 3 wallpapers
            // shows index 2.
            currentIndex = TipsDotConfig.getInstance(activity).getInt("curr_scratch_wallpaper_times", 0);
            if (currentIndex >= wallpaperCount) {
                currentIndex = wallpaperCount - 1;
            }
            String wallpaperUrls = data.getWallpaperUrls().get(currentIndex);
            wallpaperView.setImageUrlDiskCached(wallpaperUrls);
            // A scratcher hidden by an earlier finished round lost its cover when it went GONE, so
            // the new round shows it again with a fresh one.
            if(overTime != 0 && scratcherView.getVisibility() != View.VISIBLE){
                scratcherView.setVisibility(View.VISIBLE);
                scratcherView.setup();
            }
            // Zeroing the stamp keeps the finished branch from matching until the last round ends
            // again.
            TipsDotConfig.getInstance(activity).putLong("scratch_wallpaper_over_time", 0);
            String description = this.data.getDescText();
            descView.setText(description);
            // The description is hidden while a round has had its primary action, or when the
            // model has none.
            if(!scratchPaused && !TextUtils.isEmpty(description)){
                descView.setVisibility(View.VISIBLE);
            }else{
                descView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View createView(Activity context, LayoutInflater inflater,
            ViewGroup viewGroup, int bindIndex) {
        View cardView = inflater.inflate(R.layout.card_lucky_scratcher_wallpaper, viewGroup,
                false);
        scratcherView = (ScratcherView) cardView.findViewById(R.id.scratcher_view_wallpaper);
        scratcherView.setListener(scratchListener);
        scratcherView.setup();
        wallpaperView = (RecyclingImageView) cardView.findViewById(R.id.iv_lucky_sratcher_wallpaper);
        wallpaperView.setOnClickListener(clickListener);
        titleView = (TextView) cardView.findViewById(R.id.tv_lucky_scratcher_title);
        descView = (TextView) cardView.findViewById(R.id.tv_lucky_scratcher_desc);
        moreView = (TextView) cardView.findViewById(R.id.tv_see_more_wallpaper);
        moreView.setOnClickListener(clickListener);
        return cardView;
    }

    @Override
    protected void onBind(CardModel data, ViewGroup container, int bindIndex) {
        if (null != data && data instanceof ScratchWallpaperCardData) {
            this.data = (ScratchWallpaperCardData) data;
            // Counted before updateScratchState, which uses it as an index bound.
            wallpaperCount = this.data.getWallpaperUrls().size();
            updateScratchState();
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.LS_WP;
    }

    @Override
    public void destoryView() {
        if(handler != null){
            handler.removeCallbacks(nextScratchTask);
        }
        if(scratcherView != null){
            scratcherView.release();
            scratcherView = null;
        }
    }
}
