/*
 * Launches the uninstall list screen in a new task, choosing list type 3 when at least seven days
 * of app-usage records exist and type 2 otherwise. The caller's start code and the chosen type
 * travel in the extras bundle.
 */
package com.baidu.androidstore.trashclean.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.appuse.AppUseManager;
import com.baidu.androidstore.ui.BaseListActivity;
import com.baidu.androidstore.utils.Logger;

public class TrashCleanUninstallActivity extends BaseListActivity {

    public static void start(Context context, int startBy) {
        Bundle bundle = new Bundle();
        bundle.putInt("start_by_who", startBy);
        int recordDays = AppUseManager.getInstance(context).getDaysSinceStart();
        int listType;
        // at least a week of usage records: list type 3, otherwise list type 2
        if (recordDays >= 7) {
            listType = 3;
        }
        else {
            listType = 2;
        }
        // Only the type-3 case records an action count. For example, recordDays 10 gives type 3
        // and one count, while recordDays 3 gives type 2 and no count.
        if (listType == 3) {
            ActionDataManager.putInt(context, 82331281);
        }
        Logger.debug("TrashCleanUninstallActivity", new StringBuilder("recordDays:").append(recordDays)
                .append(" listType:").append(listType).toString());
        bundle.putInt("app_list_type", listType);
        ActivityLauncher.launch(context, TrashCleanUninstallActivity.class,
                bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
