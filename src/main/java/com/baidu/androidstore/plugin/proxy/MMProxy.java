package com.baidu.androidstore.plugin.proxy;

import android.view.View;

import com.baidu.androidstore.plugin.cards.HostContext;

public interface MMProxy {

    /**
     * Value for the source argument of handleOnClick: 1 << 17 = 131072, a single bit above the
     * highest AppStateEnumProxy bit, 1 << 13.
     */
    int SOURCE_HOME = 1 << 17;

    /**
     * Query the appInfo's app status, the state maybe is not equal to AppStateEnum sometimes.
     *
     * @param appInfo appInfo
     * @return String app status string.
     */
    String getAppStatusString(AppInfoOvProxy appInfo);

    /**
     * Handle the onClick event for install button.
     *
     * @param o            The object which bind the owner of install button before.
     * @param position     The position of the clicked item.
     * @param installButton The install button which is clicked.
     * @param appInfo      The app info which the install button is bound to.
     * @param source       the source of mm clicking.
     */
    void handleOnClick(Object o, int position, View installButton, AppInfoOvProxy appInfo, int source);

    /**
     * Initialize the status of appInfo.
     *
     * @param context the context which get from the host.
     * @param appInfo The appInfo need to update.
     */
    void initAppInfoStatus(final HostContext context, AppInfoOvProxy appInfo);

    /**
     * Set new status for appInfo.
     *
     * @param appInfo The appInfo need to update.
     * @param state   New state.
     * @param progress Progress of the state.
     */
    void setAppInfoStatus(AppInfoOvProxy appInfo, AppStateEnumProxy state, int progress);

    /**
     * Download the requested app.
     *
     * @param context the context which get from the host.
     * @param info    The info of request app.
     */
    void download(HostContext context, AppInfoOvProxy info);

    /**
     * Formats a download count and a size together for display; formatDownloadCount and
     * formatDownloadSize format each part alone.
     */
    String formatDownloadCountAndSize(int count, long size);

    /**
     * isChinese selects which count formatting is used.
     */
    String formatDownloadCount(int count, boolean isChinese);

    String formatDownloadSize(long size);
}
