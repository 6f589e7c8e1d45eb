// Stand-in for the old Facebook Android SDK's request runner (com.facebook.android), which no
// registry serves. The Graph service is not rebuilt: every request fails with a FacebookError
// saying so; logout clears the session here and completes.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);

        void onFacebookError(FacebookError e);

        void onException(Exception e);
    }

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(String graphPath, RequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener);
    }

    public void request(String graphPath, Bundle parameters, String httpMethod,
            RequestListener listener) {
        listener.onFacebookError(new FacebookError("no Facebook service: stand-in"));
    }

    public void logout(Context context, RequestListener listener) {
        facebook.setAccessToken(null);
        facebook.setAccessExpires(0);
        listener.onComplete("true");
    }
}
