/*
 * Runs a single Facebook login in its own Activity and passes the outcome back to the caller.
 * start() stores the options, an optional FacebookLogin and the caller's listener in static
 * fields, because the launch carries no extras; onCreate reads them and starts the login. Results
 * reach the caller through the inner listener. The activity finishes from that listener when the
 * login is not single sign-on, and otherwise from onActivityResult. onActivityResult and onDestroy
 * both wipe the static state so the next start() begins empty.
 */
package com.baidu.androidstore.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.androidstore.passport.facebook.ActivityResultListener;
import com.baidu.androidstore.passport.facebook.FacebookLogin;
import com.baidu.androidstore.passport.facebook.LoginListener;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;

/**
 * Facebook登录界面
 */
public class FacebookLoginActivity extends Activity {
    static final String TAG = FacebookLoginActivity.class.getSimpleName();
    /**
     * Shared by every instance: start() sets it, clearState() nulls it, so results arriving after
     * a clear are dropped.
     */
    static LoginListener callback = null;
    private static boolean forceReauth = false;
    private static boolean useSso = false;
    private static FacebookLogin loginOverride = null;
    private FacebookLogin loginManager = null;
    private ActivityResultListener facebookLogin = null;
    /**
     * Forwards each outcome to the static callback. It finishes only when isLoggingIn() is true;
     * in the single sign-on case, finishing is left to onActivityResult.
     */
    private LoginListener listener = new LoginListener() {

        @Override
        public void onResult(boolean succ, String userId) {
            Logger.log(TAG, "onFacebookLogin");
            if (callback != null) {
                callback.onResult(succ, userId);
            }
            if (isLoggingIn()) {
                finish();
            }
        }

        @Override
        public void onCancel() {
            Logger.log(TAG, "onFacebookLoginCancel");
            if (callback != null) {
                callback.onCancel();
            }
            if (isLoggingIn()) {
                finish();
            }
        }

    };

    /**
     * Use this instead of launching the class directly, since onCreate takes its options from
     * these statics. Calling it again before the first login ends overwrites the first caller's
     * settings.
     */
    public static void start(Context ctx, boolean forcereauth, boolean usesso, FacebookLogin override,
                             LoginListener c) {
        callback = c;
        forceReauth = forcereauth;
        useSso = usesso;
        loginOverride = override;
        IntentLauncher.startActivity(ctx, FacebookLoginActivity.class);
    }

    /**
     * False before startLogin runs and after clearState.
     */
    final boolean isLoggingIn() {
        return loginManager != null && !loginManager.isSingleSignOn();
    }

    private void startLogin() {
        // The override lets a caller reuse a session it already restored; the share controller
        // passes its own manager here.
        loginManager = loginOverride == null ? new FacebookLogin() : loginOverride;
        facebookLogin = loginManager.loginWithOptions(this, forceReauth, useSso, listener);
    }

    private void clearState() {
        facebookLogin = null;
        callback = null;
        forceReauth = false;
        useSso = false;
        loginOverride = null;
        loginManager = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult : " + requestCode + ",resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
        // Clearing happens after forwarding, so the login object can still reach callback during
        // its onActivityResult. After this point, later listener calls find callback null.
        clearState();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also clears when the activity goes away without a result, so stale options cannot leak
        // into the next start().
        clearState();
    }
}
