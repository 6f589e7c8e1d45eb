/*
 * Shares the message and link as plain text through the system chooser, so the user picks the
 * receiving app; the factory registers it as type 2.
 */
package com.baidu.androidstore.share;

import android.app.Activity;
import android.content.Intent;

import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;

class CommonShare extends ShareHandler {

    private static final String TAG = CommonShare.class.getSimpleName();

    @Override
    public int getShareType() {
        return 2;
    }

    @Override
    public void share(Activity activity, ShareInfoValues info, Object... args) {
        Logger.debug(TAG,"common share");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, info.getShareTitle());
        // Message and link are joined by one space; for example, message "Hi" and link "L" give
        // "Hi L".
        intent.putExtra(Intent.EXTRA_TEXT, info.getTwitterShareInfo().getMessage() + " " + info.getTwitterShareInfo().getLink());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, info.getShareTitle());
        IntentLauncher.startIntent(activity,chooser);
    }

}
