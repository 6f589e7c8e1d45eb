/*
 * Handles the broadcasts of the store's notification buttons, dispatching on the intent action.
 * The memory action opens the fast-clean screen, and the brightness action moves the system
 * brightness to the next step of a fixed cycle. The push-delete action reports the dismissed
 * message id. The URL action opens a web page and, when the start_by_who extra equals 1002,
 * records two statistics and reports the click for the resource id.
 */
package com.baidu.androidstore.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.androidstore.clean.ui.fastclean.FastCleanActivity;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;

/**
 * Actions of the permanent notification's buttons (speed up, brightness) and of push
 * notifications (dismissed, open a web page in a browser).
 */
public class StoreReceiver extends BroadcastReceiver {

    /** Brightness steps the brightness button goes through, on the 0..255 scale. */
    private static final int[] BRIGHTNESS = {30, 102, 178, 255};

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches no branch, so nothing happens.
        String action = intent == null ? null : intent.getAction();
        Logger.d("StoreReceiver", "action: " + action);
        if ("com.baidu.androidstore.ACTION_RECYCLE_MEM".equals(action)) {
            FastCleanActivity.start(context);
        } else if ("com.baidu.androidstore.ACTION_ADJUST_BRIGHTNESS".equals(action)) {
            adjustBrightness(context);
        } else if ("com.baidu.androidstore.NOTIF_PUSH_DELETE".equals(action)) {
            // A missing id is reported as 0.
            int msgId = intent.getIntExtra("push_msg_id", 0);
            NotifyActionReporter.getInstance(context).reportAction(msgId, 4);
        } else if ("com.baidu.androidstore.ACTION_OPEN_URL_BY_BROWSER".equals(action)) {
            String url = intent.getStringExtra("web_url");
            // openInBrowser is tried first; a plain ACTION_VIEW is sent only when it returns
            // false. NEW_TASK is needed because a receiver's context is not an activity.
            if (!TextUtils.isEmpty(url) && !IntentLauncher.openInBrowser(context, url)) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentLauncher.startIntentSafely(context, view);
            }
            // Statistics are recorded even when the URL was empty or did not open.
            if (intent.getIntExtra("start_by_who", -1) == 1002) {
                String resId = intent.getStringExtra("start_by_res_id");
                ActionDataManager.putInt(context, 82331174);
                // Both statistics are written even when resId is empty, unlike the report below.
                ActionDataManager.putInt(context, 83851000 + StatsId.parseId(resId));
                if (!TextUtils.isEmpty(resId)) {
                    NotifyActionReporter.getInstance(context).reportAction(StatsId.parseId(resId), 2);
                }
            }
        }
    }

    /**
     * Sets the screen to the next brightness step; the step is kept in AppConfig.
     */
    private static void adjustBrightness(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        // The steps cycle 30, 102, 178, 255, then 30 again: a stored index of 3 gives (3 + 1) % 4
        // = 0, which is brightness 30.
        int index = (config.getSystemBrightnessIndex() + 1) % BRIGHTNESS.length;
        try {
            // Manual mode is set first, because in automatic mode the system keeps adjusting the
            // level and the written value would not hold.
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS[index]);
            // The index is saved only after both writes succeed, so after a refused write the next
            // press tries the same step again.
            config.setSystemBrightnessIndex(index);
        } catch (SecurityException e) {
            Logger.w("StoreReceiver", "brightness not writable: " + e);
        }
    }
}
