package com.baidu.androidstore.plugin.proxy;

import android.view.View;

import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.plugin.cards.HostContext;

/**
 * Install buttons are typed only as View here. The methods that take installButton work on views
 * returned by createNewInstallButton, and the caller keeps those views and passes them back for
 * binding, progress and state updates.
 */
public interface InstallButtonProxy {

    /**
     * Create a new install button.
     *
     * @param context          The context which gets from the host.
     * @param isOperationCard  whether the button is used to for operation card or app recommendation card.
     * @return install button view
     */
    View createNewInstallButton(HostContext context, boolean isOperationCard);

    /**
     * Get the "appKey" of the app which is binding to the install button.
     *
     * @param installButton The install button.
     * @return The appKey of the app which is binding to install button.
     */
    String getAppKey(View installButton);

    /**
     * Bind the app which the button belongs to.
     * 
     * @param installButton The install button.
     * @param card The card which holds the button.
     * @param appInfo The app info object which represents the app which the button belongs to.
     * @param jumpType The jump type of app card.
     */
    void setAppInfoOv(View installButton, Card card, Object appInfo, int jumpType);

    /**
     * Update the progress shown by the install button.
     *
     * @param installButton The install button.
     * @param progress The new progress.
     */
    void updateProgress(View installButton, int progress);

    /**
     * Force update install button state.
     *
     * @param installButton The install button.
     */
    void updateState(View installButton);
}
