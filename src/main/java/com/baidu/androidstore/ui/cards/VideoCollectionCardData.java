/*
 * Model for the video collection card: a title and a list of video items, each wrapping an app.
 * addApps keeps only valid items and collects their apps' cache keys as tags, registering the card
 * and tags with its manager when one is set. onCardPosition and onCardApp then update every app
 * whose cache key equals the given package name.
 */
package com.baidu.androidstore.ui.cards;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppListCard;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.VideoItem;
import com.baidu.androidstore.request.ObtainDataUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoCollectionCardData extends AppListCard {

    String collectionTitle;

    List<VideoItem> videos = new ArrayList<VideoItem>();

    @Override
    public CardType getCardType() {
        return CardType.SCROLL_VIDEO_COLLECTION_CARD;
    }

    @Override
    public void setIndex(int index) {
        // Ignores the given index and always stores 58.
        super.setIndex(58);
    }

    @Override
    public void onCardPosition(String packageName, int percent) {
        // A null list counts as empty, and every matching item is updated, so repeated entries of
        // one app all change.
        int cacheCount = (videos != null ? videos.size() : 0);
        for (int i = 0; i < cacheCount; i++) {
            VideoItem video = videos.get(i);
            AppInfoOv app = video.app;
            if (TextUtils.equals(packageName, app.getCacheKey())) {
                app.setProgress(percent);
            }
        }
    }

    @Override
    public void onCardApp(String packageName, AppState state) {
        int cacheCount = (videos != null ? videos.size() : 0);
        for (int i = 0; i < cacheCount; i++) {
            VideoItem video = videos.get(i);
            AppInfoOv app = video.app;
            if (TextUtils.equals(packageName, app.getCacheKey())) {
                // After the state is set, update details for that package are filled into the app
                // from the AppManager.
                app.setState(state);

                // Obtain update info.
                Context context = StoreApplication.getAppContext();
                ObtainDataUtils.fillUpdateInfoFrom(AppManager.getInstance(context), packageName, app);
            }
        }
    }

    /**
     * Appends each valid item to videos, and collects in tags the cache keys of the apps whose
     * package name is not empty.
     */
    public void addApps(List<VideoItem> apps) {
        // Save line tags and apps.
        int allCount = (apps != null ? apps.size() : 0);
        HashSet<String> tags = new HashSet<String>();
        for (int i = 0; i < allCount; i++) {
            VideoItem video = apps.get(i);
            if (!video.isValid()) {
                // Skip invalid items.
                continue;
            }

            // Cache tags.
            AppInfoOv app = video.app;
            if (!TextUtils.isEmpty(app.getPackageName())) {
                tags.add(app.getCacheKey());
            }

            // Register tags and cache.
            if (hasManagerSet()) {
                // Called inside the loop with the growing tag set, so the manager is given the
                // tags once for each valid item.
                getManager().addCards(this, tags);
            }
            videos.add(video);
        }

        // The tag set is stored only when more than one video exists, the same check onBind makes
        // before showing the list.
        if (hasMultipleApps()) {
            setTagSet(tags);
        }
    }

    public void setTitle(String title) {
        this.collectionTitle = title;
    }

    public boolean hasMultipleApps() {
        return (videos != null && videos.size() > 1);
    }

}
