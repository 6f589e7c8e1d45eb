/*
 * Adapts the runner's callbacks for feed and photo posts to ShareListener. A completed request
 * counts as shared only if its body parses without error. Parse failures and every transport
 * failure report false with the exception's message. Each callback does nothing when no listener
 * was given.
 */
package com.baidu.androidstore.passport.facebook;

import com.baidu.androidstore.utils.Logger;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class ShareRequestListener implements AsyncFacebookRunner.RequestListener {

    final FacebookLogin owner;
    final ShareListener listener;

    ShareRequestListener(FacebookLogin owner, ShareListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onComplete(String response) {
        Logger.debug(FacebookLogin.TAG, "postLinksOnWall result = " + response);
        // A completed HTTP request can still carry an error: Util.parseJson throws FacebookError
        // when the response holds one, which is then reported as false with that error's message.
        // The parsed value itself is not used.
        try {
            Util.parseJson(response);
            if (null != listener) {
                listener.onShared(true, "");
            }
        } catch (FacebookError e) {
            Logger.debug(FacebookLogin.TAG, "requestShare onComplete error:" + e.getMessage());
            e.printStackTrace();
            if (null != listener) {
                listener.onShared(false, e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(FacebookLogin.TAG, "requestShare onComplete exp:" + e.getMessage());
            if (null != listener) {
                listener.onShared(false, e.getMessage());
            }
        }
    }

    @Override
    public void onException(Exception e) {
        if (null != listener) {
            listener.onShared(false, e.getMessage());
        }
    }

    @Override
    public void onFacebookError(FacebookError e) {
        if (null != listener) {
            listener.onShared(false, e.getMessage());
        }
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        if (null != listener) {
            listener.onShared(false, e.getMessage());
        }
    }

    @Override
    public void onIOException(IOException e) {
        if (null != listener) {
            listener.onShared(false, e.getMessage());
        }
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        if (null != listener) {
            listener.onShared(false, e.getMessage());
        }
    }
}
