package com.baidu.androidstore.downloads.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts DownloadService on the long-retry alarm (DOWNLOAD_WAKEUP), after boot and when the
 * network changes, so that waiting downloads are looked at again.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DownloadService.class));
    }
}
