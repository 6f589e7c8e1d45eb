/*
 * Opens or installs the app behind a type-1 tool card. A card with no package name opens the
 * detail page by resource id. If the package is not installed and the card carries an AppInfoOv,
 * an already downloaded task is installed; without such a task, the detail page opens by package
 * name. An installed package is simply launched.
 */
package com.baidu.androidstore.tools.action;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;

/**
 * 进入应用详情页
 */
class AppDetailToolHandler extends ToolHandler {

    AppDetailToolHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void handle(CardEntry card) {
        if (card == null) return;

        // 如果卡片上有Package则下载安装
        String pkgName = card.getParams();
        // The resource id is recorded before any branch runs, so every non-null card is counted,
        // even one that ends up doing nothing.
        ActionDataManager.setString(context, 68131273, card.getResourceId());
        if (TextUtils.isEmpty(pkgName)) {
            openAppDetail(card.getResourceId(), "");
            return;
        }

        AppInstallManager installManager = AppInstallManager.getInstance(context);
        // A null result means the package is not installed on the device.
        if (installManager.getAppInstallByPackage(pkgName) == null) {
            Object object = card.getAppInfo();
            // If the app info is missing or is not an AppInfoOv, nothing else happens: no install
            // and no page opens.
            if (object != null && object instanceof AppInfoOv) {
                AppInfoOv downloadAppInfo = (AppInfoOv) object;
                String cacheKey = downloadAppInfo.getCacheKey();
                AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
                final AppDownloadTask task = downloadManager.getInstallableTask(cacheKey);
                if (null != task) {
                    AppManagerUtils.installDownloadedApp(context, task, true);
                } else {
                    openAppDetail("", pkgName);
                }
            }
        } else {
            // The package is already installed, so it is launched instead of being downloaded or
            // installed again.
            showMessage(pkgName);
        }
    }

    /**
     * Despite its name, this shows no message; it launches the installed app.
     */
    private void showMessage(String packageName) {
        AppManagerUtils.openInstalledApp(context, packageName);
    }

    private void openAppDetail(final String resourceId, final String packageName) {
        AppDetailActivity.start(context, resourceId, packageName, 50, "", 0);
    }
}
