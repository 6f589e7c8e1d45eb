/*
 * Relays a pushed broadcast to PushHandlerService: it reads the "message" string extra, logs it,
 * and starts that service with the handle-origin-message action, passing the text on under
 * "extra_origin_message".
 */
package com.baidu.androidstore.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.utils.Logger;

public class MoboPushTestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("message");
        Logger.log("push content:" + data);

        Intent handleIntent = new Intent("com.baidu.androidstore.push.action.HANDLE_ORIGIN_MESSAGE");
        // Setting this app's own package and class makes the intent explicit, so it reaches only
        // PushHandlerService.
        handleIntent.setClassName(context.getPackageName(), PushHandlerService.class.getName());
        handleIntent.putExtra("extra_origin_message", data);
        context.startService(handleIntent);
    }
}
