/*
 * Shows one app from a PromoCard model in an AppCardView. createView builds the view. onBind and
 * onCardApp put the model's app into it, with onCardApp passing -1 as the index. getIndex sends
 * the view, app and position to handleClick.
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
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;

public class AppCard extends InstallCard{

    protected AppCardView appCardView;

    @Override
    public View createView(Activity context, LayoutInflater inflater, ViewGroup viewGroup, int bindIndex) {
        appCardView = new AppCardView(context,null);
        return appCardView;
    }

    @Override
    public void onCardApp(String packageName, AppState appState) {
        // Skipped until createView has built the view.
        if(appCardView!=null){
            // Reads the app from cardInfo instead of a bound model, so cardInfo must hold a
            // PromoCard.
            PromoCard pc = (PromoCard)this.cardInfo;
            appCardView.bindData(this,pc.getApp(),-1);
        }
    }

    @Override
    public void onBind(CardModel data, ViewGroup parent, int position) {
        // Other model types are ignored. appCardView must already exist, because createView has to
        // run first.
        if(data instanceof  PromoCard){
            PromoCard pc = (PromoCard)data;
            appCardView.bindData(this,pc.getApp(),position);
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.APP;
    }

    @Override
    public void getIndex() {
        PromoCard pc = (PromoCard)this.cardInfo;
        AppInfoOv appInfo = pc.getApp();
        handleClick(appCardView,appInfo,position);
    }
}
