/*
 * Bridges plugin-side AppInfoOvProxy wrappers to the host's AppInfoOv model. Status and progress
 * updates go to both the wrapper and the host object it wraps. Initialisation fills the state on
 * the host side and copies it back, while download, formatting, status text and click handling are
 * delegated to host utilities. getAppInfoOv() returns the host AppInfoOv as an Object, and
 * setAppInfoStatus, initAppInfoStatus and download skip the host side when it is null.
 */
package com.baidu.androidstore.cards.proxy;

import android.view.View;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.cards.HostContext;
import com.baidu.androidstore.plugin.proxy.AppInfoOvProxy;
import com.baidu.androidstore.plugin.proxy.AppStateEnumProxy;
import com.baidu.androidstore.plugin.proxy.MMProxy;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.utils.UiUtils2;

public class MMProxyImpl implements MMProxy {

    @Override
    public void setAppInfoStatus(AppInfoOvProxy appInfo, AppStateEnumProxy status, int progress) {
        // A null status leaves the status as it is, so a caller can update only progress by
        // passing null.
        if (status != null) {
            appInfo.setStatus(status);
        }
        // Progress outside 0..100, such as -1, is ignored, so a caller can change only the status.
        if (progress >= 0 && progress <= 100) {
            appInfo.setDownloadProgress(progress);
        }

        if (appInfo.getAppInfoOv() != null) {
            final AppInfoOv ai = (AppInfoOv) appInfo.getAppInfoOv();
            if (status != null) {
                // Converted by constant name, so both enums need the same constant names or
                // valueOf throws IllegalArgumentException.
                ai.setState(AppState.valueOf(status.name()));
            }
            if (progress >= 0 && progress <= 100) {
                ai.setProgress(progress);
            }
        }
    }

    @Override
    public void initAppInfoStatus(HostContext context, AppInfoOvProxy appInfo) {
        if (appInfo.getAppInfoOv() != null) {
            AppInfoOv ai = (AppInfoOv) appInfo.getAppInfoOv();
            // The state is filled on the host object first and then copied to the wrapper by
            // constant name. The wrapper ends up with whatever state fillAppStatus left on ai.
            ObtainDataUtils.fillAppStatus(context.getContext(), ai);

            appInfo.setStatus(AppStateEnumProxy.valueOf(ai.getState().name()));
        }
    }

    @Override
    public void download(HostContext context, AppInfoOvProxy appInfo) {
        if (appInfo.getAppInfoOv() != null) {
            DownloadUtils.downloadApp(context.getContext(),
                    (AppInfoOv) appInfo.getAppInfoOv());
        }
    }

    @Override
    public String formatDownloadCount(int downloadCount, boolean isCompact) {
        return UiUtils2.formatCount(downloadCount);
    }

    @Override
    public String formatDownloadSize(long size) {
        return UiUtils2.formatSize(size);
    }

    @Override
    public String formatDownloadCountAndSize(int count, long appSize) {
        return UiUtils2.formatCountAndSize(count, appSize);
    }

    @Override
    public String getAppStatusString(AppInfoOvProxy appInfo) {
        // With no host object the status text is an empty string.
        if (appInfo.mAppInfoOv == null) {
            return "";
        } else {
            return UiUtils2.getDownloadButtonText((AppInfoOv) appInfo.getAppInfoOv());
        }
    }

    @Override
    public void handleOnClick(Object handler, int id, View view, AppInfoOvProxy appInfo, int position) {
        // Any null argument makes the click a no-op, and so does a handler that is not an
        // AppStatusHandler.
        if (handler == null || view == null || appInfo == null) {
            return;
        }

        if (handler instanceof AppStatusHandler) {
            AppStatusHandler func = (AppStatusHandler) handler;
            func.handleClick(id, view, (AppInfoOv) appInfo.getAppInfoOv(), position);
        }
    }
}
