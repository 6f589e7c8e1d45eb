// Stand-in for the old Facebook Android SDK's session (com.facebook.android), which no registry
// serves. Sign-in is a service that is not rebuilt: authorize always reports that the user
// cancelled, so no account is ever made up. A session is valid only with a token that has not
// expired, which this stand-in never hands out.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /** Returns whether single sign-on was started: never here, the dialog path is cancelled. */
    public boolean authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onCancel();
        return false;
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
