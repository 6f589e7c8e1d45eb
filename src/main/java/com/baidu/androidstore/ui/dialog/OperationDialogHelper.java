/*
 * Decides whether an operation dialog may be shown and acts on its click. shouldShow stops at the
 * first failing check, in order: time since last show, show count limit, network type, a finishing
 * Activity, text for the current locale, then the per-type data rule.
 */
package com.baidu.androidstore.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.androidstore.ui.jump.JumpInfo;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.PrefUtils;

public class OperationDialogHelper {

    /**
     * Whether the given operation dialog may be shown now.
     */
    public static boolean shouldShow(Context context, OperationDialogInfo info) {
        if (context == null || info == null) {
            return false;
        }

        // the interval check
        boolean interval = PrefUtils.isNewerWithTolerance(
                context,
                "op_dialog_" + info.type,
                String.valueOf(System.currentTimeMillis()),
                info.laterInterval);
        // The key holds the last show time written by onShow; laterInterval is passed as the
        // tolerance against the current time.
        if (!interval) {
            return false;
        }

        // the limit times check
        if (PrefUtils.hasCountAtLeast(context,
                "op_dialog_show_times_" + info.type,
                info.limitCount)) {
            return false;
        }

        // whether allow in this network type
        if (!info.isNetworkAllowed(context)) {
            return false;
        }

        // whether activity is valid
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            }
        }

        // whether has localized texts
        if (info.getLocalizedText(context) == null) {
            // getLocalizedText matches the exact locale code only, with no en_US fallback, so a
            // dialog without text for this locale is not shown.
            return false;
        }

        return checkDialogType(info);
    }

    /**
     * Any type other than 2, 5, 6 and 7 gives false. Types 2 and 5 pass only with a JumpInfo for
     * which IntentValidator.canJump returns false, the case in which parse keeps jump data; type 6
     * passes without jump data or when DeviceUtils.checkParams accepts its params.
     */
    private static boolean checkDialogType(OperationDialogInfo info) {
        boolean result = false;

        switch (info.type) {
            case 2:
            case 5:
                // show only with jump data whose destination is valid
                if (info.data instanceof JumpInfo) {
                    result = !IntentValidator.canJump((JumpInfo) info.data);
                }
                break;

            case 6:
                if (info.data instanceof JumpInfo) {
                    result = DeviceUtils.checkParams(((JumpInfo) info.data).params);
                } else {
                    result = true;
                }
                break;

            case 7:
                result = true;
                break;
        }

        return result;
    }

    /**
     * Only types 2 and 5 act, opening the page described by their JumpInfo; 6 and 7 just log, and
     * other types do nothing.
     */
    public static void handleClick(Context context, OperationDialogInfo info) {
        switch (info.type) {
            case 2:
            case 5:
                // jump
                PageJumper.jumpToPageInfo(context, (JumpInfo) info.data);
                break;

            case 6:
            case 7:
                Logger.log("OperationDialogHelper", "should not have any click event");
                break;
        }
    }
}
