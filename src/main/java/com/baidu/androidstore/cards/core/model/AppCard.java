/*
 * Card model for a single app, which keeps that app's progress and state current as events arrive.
 * setApp makes the app's cache key the card's only tag, registers the card with its manager when
 * one is set, and activates it. The CardEventListener callbacks update the app only when the
 * event's cache key matches it. statExposure adds an app-level exposure record to the base count.
 */
package com.baidu.androidstore.cards.core.model;

import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.datasource.CardEventListener;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;

import java.util.HashSet;

public abstract class AppCard extends DelegatingCard implements CardEventListener{

    private AppInfoOv app;

    public AppCard() {
        super();
    }

    /**
     * A null app clears the field but leaves the old tags and active flag as they were. Manager
     * registration happens only if setManager ran earlier; if setApp runs first, the tags are
     * stored but the manager never receives them here.
     */
    public void setApp(AppInfoOv app) {
        this.app = app;
        if (this.app != null) {
            HashSet<String> tagSet = new HashSet<String>();
            tagSet.add(app.getCacheKey());
            if (hasManagerSet()) {
                getManager().addCards(this, tagSet);
            }

            setTagSet(tagSet);
        }
    }

    @Override
    public void onCardPosition(String cacheKey, int position) {
        if (app != null) {
            if (TextUtils.equals(cacheKey, app.getCacheKey())) {
                app.setProgress(position);
            }
        }
    }

    @Override
    public void onCardApp(String cacheKey, AppState state) {
        if (app != null) {
            if (TextUtils.equals(cacheKey, app.getCacheKey())) {
                // After the new state is stored, update details for the same key are copied from
                // AppManager into the app.
                app.setState(state);
                ObtainDataUtils.fillUpdateInfoFrom(AppManager.getInstance(StoreApplication.getAppContext()), cacheKey, app);
            }
        }
    }

    @Override
    public void statExposure() {
        // The base call adds to the exposure count first; the per-app record follows only when
        // both stat info and an app exist.
        super.statExposure();
        CardStatInfo info = getAdapter();
        if (info != null) {
            AppInfoOv app = getApp();
            if(app != null) {
                info.recordExposure(app, getType());
            }
        }
    }

    public AppInfoOv getApp() {
        return app;
    }
}
