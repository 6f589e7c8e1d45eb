/*
 * Turns a broadcast into a service start chosen by an integer extra: 1 starts
 * ObtainAcScreenService, 2 starts StoreService, and any other value does nothing. A missing extra
 * counts as 0, so the broadcast is ignored.
 */
package com.baidu.androidstore.splashscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.service.StoreService;
import com.baidu.androidstore.utils.Logger;

public class ObtainAcScreenReceiver extends BroadcastReceiver {
    private static final String TAG = ObtainAcScreenReceiver.class.getSimpleName();


    private void startObtainAcScreenService(Context context) {
        Intent intent = new Intent(context, com.baidu.androidstore.splashscreen.ObtainAcScreenService.class);
        context.startService(intent);
    }

    private void startStoreService(Context context) {
        Intent intent = new Intent(context, StoreService.class);
        context.startService(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Senders must put the type under exactly this key; without it the default 0 falls through
        // to the empty default branch.
        int type = intent.getIntExtra("recevier_type", 0);
        switch (type){
            case 1:
                Logger.logWithTag(TAG,"onStartObtainAcScreenService");
                startObtainAcScreenService(context);
                break;
            case 2:
                Logger.logWithTag(TAG,"onStartObtainTrfficService");
                startStoreService(context);
                break;
            default:
                break;
        }
    }
}
