/*
 * Holds the single twitter4j client and its OAuth state for the process. getInstance builds one
 * instance on first use, configured with the consumer credentials, 20-second timeouts and the
 * authorization URL. The request token is fetched once and cached until reset. setAccessToken
 * swaps the client for one bound to a user token. logout clears the saved credentials in
 * AppConfig, then resets: it drops the request token, clears the client's access token and removes
 * session cookies.
 */
package com.baidu.androidstore.share.twitter;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter身份认证授权做的单例
 */
final class TwitterManager {

    private static String TAG = TwitterManager.class.getSimpleName();

    private static TwitterManager instance = null;
    private Context context = null;
    private Twitter twitter = null;
    private RequestToken requestToken = null;
    private TwitterFactory factory;

    private TwitterManager(Context context) {
        // Keeps the application context so the long-lived instance holds no Activity.
        this.context = context.getApplicationContext();

        ConfigurationBuilder builder = new ConfigurationBuilder();
        // Each timeout is 20000 ms, which is 20 seconds.
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY").setOAuthConsumerSecret(
                "YOUR_TWITTER_CONSUMER_SECRET").setHttpConnectionTimeout(20000)
                .setHttpReadTimeout(20000).setHttpStreamingReadTimeout(20000).setOAuthAuthorizationURL("https://api.twitter.com/oauth/authorize");
        Configuration wrappedInstance = builder.build();

        factory = new TwitterFactory(wrappedInstance);
        twitter = factory.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context matters
     * only on the first call; later calls ignore it.
     */
    public static synchronized TwitterManager getInstance(Context context) {
        if (instance == null) {
            instance = new TwitterManager(context);
        }
        return instance;
    }

    /**
     * Static so callers need no instance, though it creates one through getInstance if none exists
     * yet.
     */
    public static void logout(Context context) {
        AppConfig.getInstance(context).setTwitterOauthToken("");
        AppConfig.getInstance(context).setTwitterOauthTokenSecret("");
        AppConfig.getInstance(context).setTwitterLoggedIn(false);
        getInstance(context).reset();
    }

    private void clearCookies(Context context) {
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }

    public TwitterFactory getFactory() {
        return factory;
    }

    public void setAccessToken(AccessToken accessToken) {
        // Replaces the client, so only callers that call getTwitter after this get the authorized
        // one.
        twitter = factory.getInstance(accessToken);
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public RequestToken getRequestToken() {
        if (requestToken == null) {
            try {
                // This callback URL must match the prefix that TwitterShare.onAuthCallback checks.
                requestToken = factory.getInstance().getOAuthRequestToken("oauth://com.baidu.androidstore.share");
            } catch (TwitterException e) {
                e.printStackTrace();
                Logger.log(TAG, "getRequestToken error : " + e.getMessage());
                // A status code of -1 triggers a full logout, which also resets this manager; null
                // is then returned.
                if (e.getStatusCode() == -1) {
                    logout(context);
                }
            }
        }
        return requestToken;
    }

    public void reset() {
        requestToken = null;
        twitter.setOAuthAccessToken(null);
        try {
            // Errors from cookie clearing are swallowed so that reset always finishes.
            clearCookies(context);
        } catch (Exception e) {
        }
    }
}
