/*
 * A background task that either finishes Twitter sign-in or restores a saved session. With a
 * non-empty verifier in params[0], it trades the request token cached in TwitterManager for an
 * access token and saves the token, the secret and the logged-in flag in AppConfig. With an empty
 * verifier, it builds an AccessToken from the stored token and secret and installs it on
 * TwitterManager. The callback is called inside doInBackground in both cases.
 */
package com.baidu.androidstore.share.twitter;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * 获取token信息
 */
class TwitterAccessTokenTask extends AsyncWorker<String, String, Void> {

	/**
	 * Uses TwitterShare's class name, so its logs appear under the same tag as the sharing flow.
	 */
	private static final String TAG = TwitterShare.class.getSimpleName();
	private Context context = null;
	private TwitterTokenCallback callback = null;

	public TwitterAccessTokenTask(Context ctx, TwitterTokenCallback l) {
		this.context = ctx;
		this.callback = l;
		// The callback is called on every path of doInBackground without a null check, so it is
		// checked here.
		DeviceUtils.assertNotNull(this.callback, "TwitterGetAccessTokenListener is null");
	}

	@Override
	protected Void doInBackground(String... params) {
		super.doInBackground(params);
		Twitter twitter = TwitterManager.getInstance(context).getTwitter(); 
		RequestToken requestToken = TwitterManager.getInstance(context).getRequestToken();
		// execute needs at least one argument, or this index throws; an empty string selects the
		// restore branch.
		String oauthVerifier = params[0];
		Logger.log(TAG, "TwitterGetAccessTokenTask doInBackground oauthVerifier = "
				+ oauthVerifier);
		if (!TextUtils.isEmpty(oauthVerifier)) {
			try {
			    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
			    AppConfig.getInstance(context).setTwitterOauthToken(accessToken.getToken());
			    AppConfig.getInstance(context).setTwitterOauthTokenSecret(accessToken.getTokenSecret());
			    AppConfig.getInstance(context).setTwitterLoggedIn(true);
			    Logger.log(TAG, "TwitterGetAccessTokenTask doInBackground setTwitterOauthToken"
						+ " setTwitterOauthTokenSecret");
				// Reported only after the token, the secret and the logged-in flag are all saved.
				callback.onAccessTokenResult(true);
			} catch (TwitterException e1) {
				Logger.log(TAG, "TwitterGetAccessTokenTask doInBackground Crash !!! " + e1.getMessage());
				callback.onAccessTokenResult(false);
				e1.printStackTrace();
			}
		} else {
		    // The restore branch makes no network call and reports true whatever values are
		    // stored.
		    String oauthToken = AppConfig.getInstance(context).getTwitterOauthToken();
		    String oauthTokenSecret = AppConfig.getInstance(context).getTwitterOauthTokenSecret();
		    AccessToken accessToken = new AccessToken(oauthToken, oauthTokenSecret);
		    TwitterManager.getInstance(context).setAccessToken(accessToken);
		    callback.onAccessTokenResult(true);
		}
		return null;
	}
}
