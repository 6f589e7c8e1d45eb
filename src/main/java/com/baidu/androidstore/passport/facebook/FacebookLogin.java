/*
 * Wraps one Facebook client instance to log in, post to the user's feed or photos, fetch the
 * profile and log out. Each network call runs through an AsyncFacebookRunner, and the package's
 * request-listener classes turn the library callbacks into LoginListener, ShareListener,
 * ProfileListener or LogoutListener calls. The share and profile methods check the session first.
 * When the session is invalid, the share methods start a login instead of posting, so the caller
 * must share again after logging in. loginWithOptions may return a callback that must receive the
 * host activity's result.
 */
package com.baidu.androidstore.passport.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.androidstore.share.SessionStore;
import com.baidu.androidstore.share.facebook.FacebookLoginActivity;
import com.baidu.androidstore.share.facebook.FacebookShareInfo;
import com.baidu.androidstore.utils.Logger;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

public class FacebookLogin {

    /**
     * The listener classes in this package also use this tag, so all Facebook login and share logs
     * share one tag.
     */
    static final String TAG = FacebookLogin.class.getSimpleName();

    /**
     * The only permission that loginWithOptions asks for during authorize.
     */
    public static final String[] PERMISSIONS = new String[]{"publish_actions"};

    /**
     * Package-visible so that LoginDialogListener and SingleSignOnCallback can reach it directly;
     * it holds the session state that every share and profile call checks before using the
     * network.
     */
    Facebook facebook;
    /**
     * Updated by each loginWithOptions call that reaches authorize; left unchanged when a restored
     * session short-circuits the login.
     */
    private boolean singleSignOn;

    public FacebookLogin() {
        facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    }

    /**
     * Example: uid "42" gives the Graph picture URL ending in "42/picture?type=normal"; uid is
     * appended as-is, without encoding.
     */
    public static String getPictureUrl(String uid) {
        return buildPictureUrl(uid, "normal");
    }

    public static String buildPictureUrl(String uid, String type) {
        return "https://graph.facebook.com/" + uid + "/picture?type=" + type;
    }

    /**
     * Always tries the stored session first and saves a new session on success. The login runs in
     * FacebookLoginActivity, which hands a single sign-on result back to this session.
     */
    private void login(Activity activity, LoginListener listener) {
        FacebookLoginActivity.start(activity, true, true, this, listener);
    }

    /**
     * Creates a new runner for each request and sends params as a POST; ShareRequestListener turns
     * the response or failure into one onShared call on listener.
     */
    private void postGraphRequest(String graph, Bundle params, ShareListener listener) {
        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
        mAsyncRunner.request(graph, params, "POST", new ShareRequestListener(this, listener));
    }

    /**
     * Returns null when no activity result needs forwarding, which happens when a restored session
     * is valid or when authorize falls back to the dialog. Otherwise it returns a
     * SingleSignOnCallback that the caller must feed from its activity's onActivityResult. With a
     * dialog, only LoginDialogListener reports the outcome.
     */
    public ActivityResultListener loginWithOptions(Activity activity, boolean restoreFirst, boolean saveSession,
            LoginListener listener) {
        Logger.debug(TAG, "login resotre:" + restoreFirst + " save:" + saveSession + " activity:" + activity
                + " listener:" + listener);
        if (restoreFirst) {
            // 先恢复Session
            SessionStore.restore(facebook, activity);
            // A valid restored session counts as a successful login: the listener gets (true, "")
            // right away, and authorize is never called.
            if (facebook.isSessionValid()) {
                if (null != listener) {
                    listener.onResult(true, "");
                }
                return null;
            }
        }
        // authorize's return value decides whether an activity result must be forwarded later;
        // LoginDialogListener receives the final outcome in both cases.
        singleSignOn = facebook.authorize(activity, PERMISSIONS, new LoginDialogListener(this, listener, saveSession,
                activity));
        ActivityResultListener single = null;
        if (singleSignOn) {
            Logger.debug(TAG, "singleSignOn");
            single = new SingleSignOnCallback(this);
        } else {
            Logger.debug(TAG, "dialogSignOn");
        }
        return single;
    }

    /**
     * With a valid session, caption text is posted to the feed and listener reports the result.
     * Otherwise nothing is posted, listener is not called, and a login starts with handler.
     */
    public void shareMessage(Activity activity, String message, ShareListener listener, LoginListener handler) {
        if (facebook.isSessionValid()) {
            Bundle params = new Bundle();
            params.putString("message", message);
            postGraphRequest("me/feed", params, listener);
        } else {
            login(activity, handler);
        }
    }

    /**
     * 分享内容
     * 
     * @param activity
     * @param caption
     * @param info 分享的类型，可以是url、图片和文字
     * @param listener 结果回调接口
     * @param handler Facebook登录回调接口
     */
    public void share(Activity activity, String caption, FacebookShareInfo info, ShareListener listener,
            LoginListener handler) {

        // Type 0 shares a link, 1 a photo and 2 plain text; any other value, e.g. 5, is also
        // shared as plain text through shareMessage.
        switch (info.getShareType()) {
            case 0:
                shareLink(activity, caption, info, listener, handler);
                break;
            case 1:
                sharePhoto(activity, caption, info, listener, handler);
                break;
            case 2:
                shareMessage(activity, caption, listener, handler);
                break;
            default:
                // 默认当做只有文字来处理，只是分享文字类型调用shareMessage
                shareMessage(activity, caption, listener, handler);
                break;
        }
    }

    /**
     * The stored session is cleared before the remote logout starts, so the local copy is gone
     * whatever the request does; handler gets onDone on success and on every failure.
     */
    public void logout(Context context, LogoutListener handler) {
        Logger.debug(TAG, "logout listener:" + handler);
        AsyncFacebookRunner runner = new AsyncFacebookRunner(facebook);
        SessionStore.clear(context);
        runner.logout(context, new LogoutRequestListener(this, handler));
    }

    public void requestUserProfile(ProfileListener listener) {
        // Without a valid session, listener gets (false, null) right away on the calling thread,
        // and no request is sent.
        if (!facebook.isSessionValid()) {
            if (null != listener) {
                listener.onProfile(false, null);
            }
            return;
        }
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        asyncRunner.request("me", new ProfileRequestListener(this, listener));
    }

    public boolean isSingleSignOn() {
        return singleSignOn;
    }

    /**
     * Returns whatever SessionStore.restore returns; the log prints that value next to
     * isSessionValid, so check validity through getFacebook() when a usable session is needed.
     */
    public boolean restoreSession(Context context) {
        boolean result = SessionStore.restore(facebook, context);
        Logger.debug(TAG, "restore Session result:" + result + " isValid:" + facebook.isSessionValid());
        return result;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public void shareLink(final Activity activity, String caption, final FacebookShareInfo info,
            final ShareListener listener, final LoginListener handler) {
        if (facebook.isSessionValid()) {
            Bundle params = new Bundle();
            params.putString("message", caption);
            Logger.debug(TAG, "postLinksOnWall message = " + caption);
            // A null info posts only the message.
            if (null != info) {
                if (!TextUtils.isEmpty(info.getLink())) {
                    params.putString("name", info.getLink());
                }
                if (!TextUtils.isEmpty(info.getCaption())) {
                    params.putString("description", info.getCaption());
                }
                if (!TextUtils.isEmpty(info.getText())) {
                    params.putString("link", Uri.parse(info.getText()).toString());
                    Logger.debug(TAG, "postLinksOnWall link = " + info.getText());
                }
                if (!TextUtils.isEmpty(info.getImageUrl())) {
                    params.putString("picture", Uri.parse(info.getImageUrl()).toString());
                    Logger.debug(TAG, "postLinksOnWall picture = " + info.getImageUrl());
                }
            }
            postGraphRequest("me/feed", params, listener);
        } else {
            // Unlike shareMessage and sharePhoto, a null handler here means nothing happens at
            // all: no post, no login and no listener callback.
            if (handler != null) {
                login(activity, handler);
            }
        }
    }

    /**
     * With a valid session, posts to me/photos with the caption and, when info has an image URL,
     * that URL under "url". Otherwise it starts a login even when handler is null.
     */
    public void sharePhoto(final Activity activity, String caption, final FacebookShareInfo info,
            final ShareListener listener, final LoginListener handler) {
        if (facebook.isSessionValid()) {
            Bundle params = new Bundle();
            params.putString("caption", caption);
            Logger.debug(TAG, "postLinksOnWall caption = " + caption);
            if (null != info) {
                if (!TextUtils.isEmpty(info.getImageUrl())) {
                    params.putString("url", Uri.parse(info.getImageUrl()).toString());
                    Logger.debug(TAG, "postLinksOnWall photos picture = " + info.getImageUrl());
                }
            }
            postGraphRequest("me/photos", params, listener);
        } else {
            login(activity, handler);
        }
    }

}
