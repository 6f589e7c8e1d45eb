/*
 * Sends a plain-text share directly to one chosen app, and reports which of a fixed set of app
 * packages are installed. share reads the target package from args[0] and checks through
 * AppInstallManager that it is installed. Only then does it start an ACTION_SEND intent bound to
 * that package. filterInstalledApps supplies the package list for the installed-apps dialog that
 * ShareController builds for source 4.
 */
package com.baidu.androidstore.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppShare extends ShareHandler {

    private static final String TAG = AppShare.class.getSimpleName();

    private String targetPackage = "";

    @Override
    public int getShareType() {
        // Must stay equal to the key AppShare is registered under in ShareStrategyFactory, or the
        // factory will not reuse the current instance.
        return 3;
    }

    @Override
    public void share(Activity activity, ShareInfoValues info, Object... args) {
        Logger.debug(TAG, "AppShare share");
        if (args != null && args.length != 0 && args[0] instanceof String) {

            targetPackage = (String) args[0];
            // If the package is not installed, nothing is sent and nothing is logged, so the user
            // sees no response.
            if (AppInstallManager.getInstance(activity).getAppInstallByPackage(targetPackage) != null) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.setPackage(targetPackage);
                intent.putExtra(Intent.EXTRA_TITLE, info.getShareTitle());
                // Only the message is sent, without the link that CommonShare appends.
                intent.putExtra(Intent.EXTRA_TEXT, info.getTwitterShareInfo().getMessage());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentLauncher.startIntent(activity,intent);
            }
        } else {
            DeviceUtils.logMessage("app share args error");
        }
    }

    public static List<String> filterInstalledApps(Context context) {
        List<String> appPackages = new ArrayList<>();

        appPackages.add("com.bbm");
        appPackages.add("jp.naver.line.android");
        appPackages.add("com.whatsapp");
        appPackages.add("com.facebook.katana");
        appPackages.add("com.twitter.android");

        AppInstallManager appInstallManager = AppInstallManager.getInstance(context);

        List<String> installed = new ArrayList<String>();
        // The result keeps the order of the list above, and is empty rather than null when none of
        // the packages is installed.
        for (String pkg : appPackages) {
            if (appInstallManager.getAppInstallByPackage(pkg) != null) {
                installed.add(pkg);
            }
        }

        return installed;
    }
}
