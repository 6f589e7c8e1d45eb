/*
 * Lets plugins create and drive the host's InstallButton while holding it only as a View: create
 * it, bind app data, then push progress or state refreshes and read its app key. Each operation
 * casts the view and prints, then swallows, any exception, so a wrong view type makes the call a
 * no-op.
 */
package com.baidu.androidstore.cards.proxy;

import android.view.View;

import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.plugin.cards.HostContext;
import com.baidu.androidstore.plugin.proxy.InstallButtonProxy;

public class InstallButtonProxyImpl implements InstallButtonProxy {
    @Override
    public View createNewInstallButton(HostContext context, boolean isUseRecyclingImageView) {
        return new InstallButton(context.getContext(), isUseRecyclingImageView);
    }

    @Override
    public void setAppInfoOv(View view, Card card, Object data, int position) {
        try {
            InstallButton inb = (InstallButton) view;
            // Data has to be an AppInfoOv. Card and position are forwarded as they are.
            inb.bind(card, (AppInfoOv) data, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProgress(View view, int progress) {
        try {
            InstallButton inb = (InstallButton) view;
            // The progress value is passed on unchecked; this method does not clamp it.
            inb.updateProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateState(View view) {
        try {
            InstallButton inb = (InstallButton) view;
            inb.refreshState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAppKey(View view) {
        // The empty default means a failed cast or lookup returns "" instead of null. A null from
        // getAppKey itself is still returned as is.
        String appKey = "";
        try {
            InstallButton inb = (InstallButton) view;
            appKey = inb.getAppKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appKey;
    }
}
