/*
 * Posts one status text to Twitter in the background, using the OAuth token and secret stored in
 * AppConfig, and reports the outcome to a listener. doInBackground builds an AccessToken and a
 * StatusUpdate and sends them through the twitter4j instance that TwitterManager's factory
 * creates. onPostExecute then hands the boolean result to the listener.
 */
package com.baidu.androidstore.share.twitter;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

class TwitterUpdateStatusTask extends AsyncWorker<String, String, Boolean> {
    private static final String TAG = TwitterShare.class.getSimpleName();
    private Context context;
    private final TwitterUpdateStatusListener listener;

    public TwitterUpdateStatusTask(Context context, TwitterUpdateStatusListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        // The listener is checked here because onPostExecute calls it without any null check.
        DeviceUtils.assertNotNull(this.listener, "TwitterUpdateStatusListener is null");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        super.doInBackground(params);
        try {
            String token = AppConfig.getInstance(context).getTwitterOauthToken();
            String secret = AppConfig.getInstance(context).getTwitterOauthTokenSecret();

            Logger.debug(TAG, "TwitterUpdateStatusTask doInBackground");

            // Only the first parameter is used, and it is the status text; further parameters are
            // ignored.
            String status = params[0];
            // The status text, the token and the secret must all be non-empty. If any one is
            // missing, no request is made and the method falls through to return false.
            if (!TextUtils.isEmpty(status)
                    && !TextUtils.isEmpty(token)
                    && !TextUtils.isEmpty(secret)) {
                AccessToken accessToken = new AccessToken(token, secret);
                StatusUpdate statusUpdate = new StatusUpdate(status);
                twitter4j.Status twitterStatus = TwitterManager.getInstance(context).getFactory()
                        .getInstance(accessToken).updateStatus(statusUpdate);
                Logger.debug(TAG, "TwitterUpdateStatusTask status " + twitterStatus);
                // True means only that updateStatus returned without throwing a TwitterException.
                return true;
            }
            Logger.debug(TAG, "TwitterUpdateStatusTask Failed !!!");
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        // False covers both missing inputs and a caught TwitterException. Other runtime exceptions
        // are not caught here.
        return false;
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        listener.onUpdateResult(aBoolean);
    }
}
