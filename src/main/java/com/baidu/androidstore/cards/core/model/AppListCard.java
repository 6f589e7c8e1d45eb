/*
 * The list itself is held as a reference to the caller's list. The CardEventListener callbacks
 * update every app in the list whose cache key matches the event, setting progress or state and
 * refreshing update info from AppManager. statExposure counts the card once and then records an
 * exposure for each app. Title, the expanded flag and a source tag used to pick the title
 * background are plain settings read by the view side.
 */
package com.baidu.androidstore.cards.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.datasource.CardEventListener;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.content.gamestrategy.ov.AccessoryInfo;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.UserComment;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.cards.util.CardUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The base class for all cards embedding a list of apps.
 */
public abstract class AppListCard extends DelegatingCard implements CardEventListener{

    /**
     * Starts as an empty list, but setApps can replace it with null, which is why the callbacks
     * check for null.
     */
    private List<AppInfoOv> apps = new ArrayList<AppInfoOv>();

    private CharSequence title;
    private boolean expanded;
    private String sourceTag;

    /**
     * The returned id is the title background resource that CardUtils picks for the sourceTag set
     * through setTitleColor.
     */
    public int getLayoutId(Context context) {
        return CardUtils.getTitleBackgroundRes(context, sourceTag);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setHasMore(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTitleColor(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Every matching entry is updated, so an app listed twice gets both copies changed.
     */
    @Override
    public void onCardPosition(String cacheKey, int position) {
        if (null != apps) {
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                AppInfoOv infoOv = apps.get(i);
                if (TextUtils.equals(cacheKey, infoOv.getCacheKey())) {
                    infoOv.setProgress(position);
                }
            }
        }
    }

    @Override
    public void onCardApp(String cacheKey, AppState state) {
        if (null != apps) {
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                AppInfoOv infoOv = apps.get(i);
                if (TextUtils.equals(cacheKey, infoOv.getCacheKey())) {
                    infoOv.setState(state);
                    // Update info is refilled right after the state change, for each matching
                    // entry.
                    ObtainDataUtils.fillUpdateInfoFrom(AppManager.getInstance(StoreApplication.getAppContext()), cacheKey, infoOv);
                }
            }
        }
    }

    /**
     * Each app gets its own exposure record; with three apps, exposureCount rises by one and three
     * records are written.
     */
    @Override
    public void statExposure() {
        super.statExposure();
        CardStatInfo info = getAdapter();
        if (info != null) {
            List<AppInfoOv> apps = getApps();
            if (apps != null && apps.size() > 0) {
                for (AppInfoOv app : apps) {
                    info.recordExposure(app, getType());
                }
            }
        }
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<AppInfoOv> getApps() {
        return apps;
    }

    /**
     * Apps with an empty package name get no tag but still have their accessory and hot comments
     * cleared. For example, three apps, one with no package name, give a tag set of two cache
     * keys. A null or empty list replaces the apps but leaves the old tags, manager entries and
     * active flag untouched.
     */
    public void setApps(List<AppInfoOv> apps) {
        this.apps = apps;
        if (apps != null && apps.size() > 0) {
            HashSet<String> tagSet = new HashSet<String>();
            for (AppInfoOv app : apps) {
                if (!TextUtils.isEmpty(app.getPackageName())) {
                    tagSet.add(app.getCacheKey());
                }
                app.setAccessory((AccessoryInfo) null);
                app.setHotComments((UserComment) null);
            }

            // Only registers with a manager if setManager ran before this call.
            if (hasManagerSet()) {
                getManager().addCards(this, tagSet);
            }

            setTagSet(tagSet);
        }
    }
}
