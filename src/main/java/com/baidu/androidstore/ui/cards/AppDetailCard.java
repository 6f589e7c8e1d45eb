/*
 * Renders an app's detail block through one AppInfoCardView that is built in code rather than
 * inflated. onBind passes the app from AppDetailCardData and the list position to that view.
 * onCardApp is called with an app id and state, ignores both, and re-binds the stored cardInfo's
 * app with position -1. getIndex sends a click on the whole view to handleClick.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.cards.views.cardview.AppInfoCardView;

public class AppDetailCard extends InstallCard {

    private AppInfoCardView infoCardView;

    @Override
    public View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
        infoCardView = new AppInfoCardView(activity, null);
        return infoCardView;
    }

    @Override
    public void onCardApp(String appId, AppState appState) {
        // Before createView has run there is no view, so these calls are ignored.
        if (infoCardView != null) {
            AppDetailCardData data = (AppDetailCardData) cardInfo;
            infoCardView.bindCard(this, data.appInfo, -1);
        }
    }

    @Override
    public void onBind(CardModel info, ViewGroup parent, int position) {
        // Other model types leave the view unchanged.
        if (info instanceof AppDetailCardData) {
            AppDetailCardData dc = (AppDetailCardData) info;
            infoCardView.bindCard(AppDetailCard.this, dc.appInfo, position);
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.APP_SCREEN_CARD;
    }


    @Override
    public void getIndex() {
        final AppDetailCardData data = (AppDetailCardData) cardInfo;
        handleClick(infoCardView, data.appInfo, position);
    }

}
