/*
 * Receives both alarm broadcasts for the manager, which registers it at runtime in setAlarm. Each
 * action first runs its check and then arms the next alarm, so the chain continues even when no
 * notification is shown. Any other action is ignored.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.g.alarm.AlarmReceiver;
import com.baidu.androidstore.utils.Logger;

class StorageCheckReceiver extends AlarmReceiver {

    final FastCleanManager manager;

    StorageCheckReceiver(FastCleanManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(FastCleanManager.TAG, "onReceive action = " + action);
        if (action.equals("check_internal_storage_action")) {
            //检查存储空间不足
            manager.showStorageNotEnoughNotification(context);
            manager.scheduleInternalStorageCheck(context);
        } else if (action.equals("trash_scan_action")) {
            //检查是否有大于400M的垃圾
            manager.checkTrashToShowTips(context);
            manager.scheduleTrashNextCheck(context); // 安排下次垃圾检查
        }
    }
}
