/*
 * Builds the host's AppCardView for plugins and forwards data binding and install-button lookups
 * to it. Plugin code holds these views only as View and the data only as Object, so each method
 * casts back to the host types. Views from createAppCardView are the ones meant to come back into
 * bindData and getInstallButton.
 */
package com.baidu.androidstore.cards.proxy;

import android.view.View;

import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.plugin.cards.HostContext;
import com.baidu.androidstore.plugin.proxy.AppCardViewProxy;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.utils.Logger;

public class AppCardViewProxyImpl implements AppCardViewProxy {
    @Override
    public View createAppCardView(HostContext context, boolean useRecyclingImageView,
                                  int downloadButtonHeightInDP, int imageWith, int imageHeight,
                                  boolean isAppGame) {
        Logger.debug("AppCardViewPorxyImpl", "createAppCardView");
        // A null context throws a NullPointerException here. Otherwise getContext() supplies the
        // Android Context, and the other arguments go unchanged to the AppCardView constructor.
        return new AppCardView(context.getContext(), useRecyclingImageView,
                downloadButtonHeightInDP, imageWith, imageHeight, isAppGame);
    }

    @Override
    public void bindData(View view, Card card, Object data, int position) {
        Logger.debug("AppCardViewPorxyImpl", "AppCardViewProxy bindData");
        // A view that is not an AppCardView, or data that is not an AppInfoOv, throws
        // ClassCastException. The catch only prints it, so the bind quietly does nothing and the
        // plugin call returns normally.
        try {
            AppCardView appCardView = (AppCardView) view;
            appCardView.bindData(card, (AppInfoOv) data, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getInstallButton(View rootView) {
        Logger.debug("AppCardViewPorxyImpl", "AppCardViewProxy getInstallButton:" + rootView);
        // Any other view, including null, returns null, so callers have to null-check the button.
        if (rootView instanceof AppCardView) {
            AppCardView appCardView = (AppCardView) rootView;
            return appCardView.installButton;
        }
        return null;
    }
}
