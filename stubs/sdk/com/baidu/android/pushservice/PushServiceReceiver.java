// Stand-in for the Baidu push SDK's PushServiceReceiver (com.baidu.android.pushservice), which no registry
// serves; StoreApplication re-enables it by name. No push service runs, so it has nothing to do.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
