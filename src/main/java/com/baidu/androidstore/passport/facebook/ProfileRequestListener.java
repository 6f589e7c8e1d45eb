/*
 * Adapts the runner's callbacks for the "me" request to ProfileListener. A successful response is
 * parsed with FacebookUserProfile.fromJson, and every failure callback reports (false, null). Each
 * callback does nothing when no listener was given.
 */
package com.baidu.androidstore.passport.facebook;

import com.baidu.androidstore.utils.Logger;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class ProfileRequestListener implements AsyncFacebookRunner.RequestListener {

    final FacebookLogin owner;
    final ProfileListener listener;

    ProfileRequestListener(FacebookLogin owner, ProfileListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onComplete(String response) {
        Logger.debug(FacebookLogin.TAG, "requestUserProfile onComplete:" + response);
        FacebookUserProfile profile = FacebookUserProfile.fromJson(response);
        if (null != listener) {
            listener.onProfile(null != profile, profile);
        }
    }

    @Override
    public void onException(Exception e) {
        if (null != listener) {
            listener.onProfile(false, null);
        }
    }

    @Override
    public void onFacebookError(FacebookError e) {
        if (null != listener) {
            listener.onProfile(false, null);
        }
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        if (null != listener) {
            listener.onProfile(false, null);
        }
    }

    @Override
    public void onIOException(IOException e) {
        if (null != listener) {
            listener.onProfile(false, null);
        }
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        if (null != listener) {
            listener.onProfile(false, null);
        }
    }

}
