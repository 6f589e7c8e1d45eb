/*
 * Shares content to Twitter through the installed app or through OAuth using twitter4j tasks.
 * share() uses the app when the Twitter option is enabled and an app accepts image/jpeg sends.
 * Otherwise shareBySdk calls prepareShare if AppConfig reports a login, or starts TwitterAuthTask
 * under a 30-second timeout. When the browser returns, onAuthCallback runs TwitterAccessTokenTask.
 * postShare runs TwitterUpdateStatusTask under its own 30-second timeout, and whichever of the
 * result or the timeout comes first is reported. The handler fires both timeouts, and clearing
 * postTask makes a late result a no-op.
 */
package com.baidu.androidstore.share.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.share.ShareHandler;
import com.baidu.androidstore.share.ShareInfoValues;
import com.baidu.androidstore.share.ShareReporter;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

/**
 * twitter分享操作类
 */
public class TwitterShare extends ShareHandler implements TwitterAuthCallback, TwitterTokenCallback,
        TwitterUpdateStatusListener {
    static final String TAG = TwitterShare.class.getSimpleName();
    private final static int MSG_AUTH_TIMEOUT = 1005;
    private final static int MSG_UPDATE_STATUS_TIMEOUT = 1006;
    /**
     * 30000 ms, which is 30 seconds, used for both the auth timeout and the status-update timeout.
     */
    private final static long TIMEOUT_TIME = 30000;

    private Activity activity = null;
    private ShareInfoValues shareInfo;

    private Dialog loadingDialog;
    private RecyclingImageView loadingView;
    private Animation loadingAnimation;
    private TwitterUpdateStatusTask postTask;
    /**
     * Set in shareBySdk and cleared when the auth timeout fires.
     */
    TwitterAuthTask authTask;

    private Intent twitterIntent;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * timeouts run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTH_TIMEOUT) {
                Logger.log(TAG, "handleMessage auth timeOut");
                if (authTask != null) {
                    // onTimeout cancels the task and calls onAuthResult(false), which removes this
                    // timeout, hides the dialog and reports the failure.
                    authTask.onTimeout("Auth time out");
                    authTask = null;
                }
            } else if (msg.what == MSG_UPDATE_STATUS_TIMEOUT) {
                // A status update timeout cancels postTask and reports failure once.
                cancelPost();
                ShareReporter.getInstance().onShareResult(false, getShareType(), "update status timeout");
            }
        };
    };

    public static void logout(Context context) {
        TwitterManager.logout(context);
    }

    /**
     * Launches the app with a fixed "Twitter" subject and the TwitterShareInfo message as the
     * text.
     */
    private void shareByApp() {
        Logger.log(TAG, "share by facebook Apps");
        if (twitterIntent != null) {
            ActionDataManager.putInt(activity, 82331131);
            twitterIntent.putExtra(Intent.EXTRA_SUBJECT, "Twitter");
            twitterIntent.putExtra(Intent.EXTRA_TEXT, shareInfo.getTwitterShareInfo().getMessage());
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentLauncher.startIntent(activity, twitterIntent);
        } else {
            DeviceUtils.logMessage("mTwitterIntent is null but find face book client");
        }
    }

    private void shareBySdk() {
        if (activity == null) {
            DeviceUtils.logMessage("twitter shareBySDK mActivity is null");
            return;
        }
        ActionDataManager.putInt(activity, 82331132);
        // Before a fresh login, logout clears saved tokens, the cached request token and cookies,
        // so a new request token is fetched.
        if (!isLoggedIn()) {
            showLoadingDialog();
            Logger.log(TAG, "shareBySDK isn't login");
            TwitterManager.logout(activity);
            authTask = new TwitterAuthTask(activity, this, shareInfo);
            // The timeout is posted before execute, so it is already pending while the task runs.
            handler.sendEmptyMessageDelayed(MSG_AUTH_TIMEOUT, TIMEOUT_TIME);
            authTask.execute();
        } else {
            Logger.log(TAG, "shareBySDK Twitter has login");
            prepareShare(activity, shareInfo);
        }
    }

    private boolean findTwitterApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // This looks for handlers of image/jpeg sends, not plain text.
        intent.setType("image/jpeg");
        List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : queryIntentActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName == null) {
                continue;
            }
            // A prefix test, so any package name that begins with this string also matches.
            if (packageName.startsWith("com.twitter.android")) {
                intent.setPackage(packageName);
                twitterIntent = intent;
                return true;
            }
        }
        return false;
    }

    @Override
    public int getShareType() {
        return 0;
    }

    @Override
    public void share(Activity act, ShareInfoValues shareInfo, Object... objects) {
        this.activity = act;
        this.shareInfo = shareInfo;
        // The option flag is checked first, so the package query runs only when the app path is
        // allowed.
        if (shareInfo.getTwitterShareInfo().isEnabled() && findTwitterApp()) {
            shareByApp();
        } else {
            shareBySdk();
        }

    }

    @Override
    public void postShare(Activity activity, String url, String text) {
        String message = text;
        // The url is appended only when it is non-empty and text is not null. Text "Hi" with url
        // "u" gives "Hi u"; null text stays null.
        if (!TextUtils.isEmpty(url) && message != null) {
            message += " " + url;
        }
        // The timeout is posted before the task starts, so onUpdateResult can always remove it.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS_TIMEOUT, TIMEOUT_TIME);
        postTask = new TwitterUpdateStatusTask(activity, this);
        postTask.execute(message);
        Logger.log(TAG, "onTwitterShare " + message);
    }

    /**
     * A matching URI passes its oauth_verifier to the token task. If that parameter is missing,
     * the null verifier counts as empty and selects the restore branch, as any other URI does with
     * "".
     */
    public void onAuthCallback(Uri uri) {
        if (uri != null && uri.toString().startsWith("oauth://com.baidu.androidstore.share")) {
            String verifier = uri.getQueryParameter("oauth_verifier");
            Logger.log(TAG, "initTwitterControl verifier = " + verifier);
            new TwitterAccessTokenTask(activity, this).execute(verifier);
        } else {
            Logger.log(TAG, "initTwitterControl verifier null");
            new TwitterAccessTokenTask(activity, this).execute("");
        }
    }

    @Override
    public void onAccessTokenResult(boolean result) {
        // Only failures are reported; a successful token step reports nothing here.
        if (!result) {
            ShareReporter.getInstance().onShareResult(false, getShareType(), "access token failed");
        }
    }

    @Override
    public void onAuthResult(boolean result, String message) {
        // Both outcomes stop the auth timer and hide the dialog; only failure is reported and
        // shown in a toast.
        removeAuthTimeout();
        hideLoadingDialog();
        if (!result) {
            ShareReporter.getInstance().onShareResult(false, getShareType(), "twitter auth failed");
            showToast(activity, R.string.share_unsuccess_toast);
        }
    }

    @Override
    public void release() {
        Logger.log(TAG, "release");
        // Cancels any running auth task and hides the dialog before the activity reference is
        // dropped.
        cancelAuthTask();
        hideLoadingDialog();
        activity = null;
    }

    @Override
    public void onUpdateResult(boolean success) {
        // A null postTask means the timeout or cancelPost has already ended this post, so a late
        // result is ignored.
        if (postTask == null) {
            return;
        }
        postTask = null;
        // Removing the pending timeout keeps it from reporting a second, failed result.
        handler.removeMessages(MSG_UPDATE_STATUS_TIMEOUT);
        ShareReporter.getInstance().onShareResult(success, getShareType(), success ? "" : "update status failed");
    }

    /**
     * 取消更新状态
     */
    @Override
    public void cancelPost() {
        if (postTask != null) {
            postTask.cancel(true);
            postTask = null;
        }
    }

    public boolean isLoggedIn() {
        return AppConfig.getInstance(activity).isTwitterLoggedIn();
    }

    public void showLoadingDialog() {
        if (activity != null) {
            // When there is no activity, a dialog left from an earlier call, if any, is shown
            // instead.
            loadingDialog = UiUtils2.createCenteredDialog(activity, 0, R.layout.dialog_twitter_loading);
        }

        if (loadingDialog != null) {
            loadingDialog.show();
            // The view is looked up only once and then reused while it is cached.
            if (loadingView == null && loadingDialog != null) {
                loadingView = (RecyclingImageView) loadingDialog.findViewById(R.id.iv_loading_anim);
            }
            if (loadingView != null) {
                loadingView.setBackgroundResource(R.drawable.login_loading);
                loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_loading);
                LinearInterpolator lin = new LinearInterpolator();
                // A linear interpolator keeps the loading animation at constant speed.
                loadingAnimation.setInterpolator(lin);
                loadingView.setAnimation(loadingAnimation);
                loadingAnimation.start();
            }
        }
    }

    public void cancelAuthTask() {
        if (authTask != null) {
            authTask.cancel(true);
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        // Nulled even when the dialog was not showing, so showLoadingDialog builds a new one next
        // time.
        loadingDialog = null;
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.destroyDrawingCache();
            loadingView = null;
        }

    }

    /**
     * Called from onAuthResult so a finished auth cannot later be timed out.
     */
    public void removeAuthTimeout() {
        handler.removeMessages(MSG_AUTH_TIMEOUT);
    }

}
