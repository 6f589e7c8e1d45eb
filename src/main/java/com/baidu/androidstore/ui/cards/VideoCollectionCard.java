/*
 * Shows a horizontally scrolling list of video items, each tied to an installable app, with a
 * title and a more link. createView stores the activity, inflates the layout and lets bindViews
 * wire the VideoAdapter and the more listener. onBind passes the video list only when the data
 * holds more than one video. Download progress and app state changes refresh the whole adapter
 * before the base class handles them, and activate resets the adapter's video states first.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.VideoItem;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.cards.views.adapter.VideoAdapter;
import com.baidu.androidstore.widget.horizonlv.HorizontalListView;

import java.util.List;

public class VideoCollectionCard extends InstallCard {

    private TextView titleText;
    private HorizontalListView videoList;

    private VideoAdapter adapter;

    /**
     * Builds the adapter from the activity field, which createView sets before calling this.
     */
    private void bindViews(View view) {
        // Bind title text.
        titleText = (TextView) view.findViewById(R.id.tv_video_collection_title);

        // Hook more click.
        View more = view.findViewById(R.id.tv_video_collection_more);
        more.setOnClickListener(new VideoCollectionClickListener(this));

        videoList = (HorizontalListView) view.findViewById(R.id.hlv_video_collection);
        adapter = new VideoAdapter(activity, this);
        videoList.setAdapter(adapter);
    }

    /**
     * Opens a fixed list in MainActivity and logs the click, then finishes the current activity
     * unless it is already a MainActivity. Nothing happens when no activity is set.
     */
    final void openVideoCollection() {
        if (activity != null) {
            MainActivity.startByListId(activity, 58187, 44976);
            ActionDataManager.putInt(activity, 82331563);
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
    }

    @Override
    protected View createView(Activity activity, LayoutInflater layoutInflater,
            ViewGroup cardParentView, int index) {
        // Must be set before bindViews, which needs it to build the adapter.
        this.activity = activity;

        // Inflated with no parent, so layout parameters on the layout's root are not applied.
        View carousel = layoutInflater.inflate(R.layout.card_scroll_video_collection, null);
        bindViews(carousel);
        return carousel;
    }

    @Override
    public void onCardPosition(String packageName, int percent) {
        // A null adapter means the view was never created; otherwise every item is redrawn, not
        // just the one for packageName.
        if (adapter != null) {
            // Recalculate view percent.
            adapter.notifyDataSetChanged();
        }

        super.onCardPosition(packageName, percent);
    }

    @Override
    public void onCardApp(String packageName, AppState state) {
        if (adapter != null) {
            // Recalculate view state.
            adapter.notifyDataSetChanged();
        }

        super.onCardApp(packageName, state);
    }

    @Override
    protected void onBind(CardModel cardModel, ViewGroup cardParentView, int position) {
        if (cardModel == null || !(cardModel instanceof VideoCollectionCardData)) {
            return;
        }
        VideoCollectionCardData data = (VideoCollectionCardData) cardModel;

        // Rebind apps again.
        if (data.hasMultipleApps()) {
            if (titleText != null) {
                titleText.setText(data.collectionTitle);
            }

            // Display apps.
            List<VideoItem> apps = data.videos;
            adapter.setVideos(apps);
        }
    }

    @Override
    protected void performAction(InstallButton button, AppInfoOv app, int index) {
        // The package is logged only when the app's state allows an operation; the base action
        // runs either way.
        if (AppStatusHandler.canOperate(app.getState())) {
           ActionDataManager.setString(activity, 68131400, app.getPackageId());
        }
        super.performAction(button, app, index);
    }

    @Override
    public CardType getAdapter() {
        return CardType.SCROLL_VIDEO_COLLECTION_CARD;
    }

    @Override
    public void activate() {
        // Video states are reset before the base class activates the card.
        if (adapter != null) {
            adapter.resetVideoStates();
        }

        super.activate();
    }

}
