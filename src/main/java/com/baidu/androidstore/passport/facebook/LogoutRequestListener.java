/*
 * Adapts the runner's logout callbacks to LogoutListener. Each of the six callbacks, success or
 * any kind of failure, ends in the same single onDone call, so callers cannot tell whether the
 * remote logout succeeded. The local session store is cleared before this request in
 * FacebookLogin.logout.
 */
package com.baidu.androidstore.passport.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {

    final FacebookLogin owner;
    final LogoutListener listener;

    LogoutRequestListener(FacebookLogin owner, LogoutListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * The response body is ignored; reaching this callback counts as done.
     */
    @Override
    public void onComplete(String response) {
        if (null != listener) {
            listener.onDone();
        }
    }

    @Override
    public void onException(Exception e) {
        if (null != listener) {
            listener.onDone();
        }
    }

    @Override
    public void onFacebookError(FacebookError e) {
        if (null != listener) {
            listener.onDone();
        }
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        if (null != listener) {
            listener.onDone();
        }
    }

    @Override
    public void onIOException(IOException e) {
        if (null != listener) {
            listener.onDone();
        }
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        if (null != listener) {
            listener.onDone();
        }
    }

}
