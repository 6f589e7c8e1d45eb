/*
 * Downloads the image file named by a SplashScreenOv's img URL. setSplashScreen must be called
 * before onSetup, because onSetup reads it without a null check.
 */
package com.baidu.androidstore.entrance.splashscreen.request;

import android.content.Context;

import com.baidu.androidstore.entrance.splashscreen.SplashScreenOv;
import com.baidu.androidstore.http.DownloadTask;
import com.baidu.androidstore.http.HttpMethod;

import java.io.File;

/**
 * 闪屏图片请求
 */
public class SplashImageRequest extends DownloadTask {
    private SplashScreenOv splashScreen;

    public SplashImageRequest(Context context) {
        super(context);
    }

    public SplashScreenOv getSplashScreen() {
        return splashScreen;
    }

    public void setSplashScreen(SplashScreenOv splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    protected boolean parseFile(File file) {
        // Any downloaded file is accepted; no format or size check is done.
        return true;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        String url = splashScreen.getImg();
        // When img is null, no URL is set here.
        if (url != null) {
            setUrl(url);
        }
    }
}
