package com.baidu.androidstore.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.androidstore.utils.Logger;

import java.io.File;

public class WebViewStateMachine$CustomWebChromeClient extends WebChromeClient {
    final WebViewStateMachine machine;

    public WebViewStateMachine$CustomWebChromeClient(WebViewStateMachine machine) {
        this.machine = machine;
        if ((machine.activity == null) && ((machine.webView.getContext() instanceof Activity)))
            machine.activity = ((Activity) machine.webView.getContext());
    }

    private Intent createCamcorderIntent() {
        return new Intent("android.media.action.VIDEO_CAPTURE");
    }

    private Intent createCameraIntent() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        System.out.println("externalDataDir:" + externalDataDir);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photo");
        cameraDataDir.mkdirs();
        machine.cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        System.out.println("mcamerafilepath:" + machine.cameraFilePath);
        intent.putExtra("output", Uri.fromFile(new File(machine.cameraFilePath)));
        return intent;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent intent = new Intent("android.intent.action.CHOOSER");
        intent.putExtra("android.intent.extra.INITIAL_INTENTS", intents);
        intent.putExtra("android.intent.extra.TITLE", "File Chooser");
        return intent;
    }

    private Intent createDefaultOpenableIntent() {
        Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
        contentIntent.addCategory("android.intent.category.OPENABLE");
        contentIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooser = createChooserIntent(new Intent[]{createCameraIntent()});
        chooser.putExtra("android.intent.extra.INTENT", contentIntent);
        return chooser;
    }

    private Intent createSoundRecorderIntent() {
        return new Intent("android.provider.MediaStore.RECORD_SOUND");
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (this.machine.jsBridge != null) {
            this.machine.jsBridge.handlePrompt(view, url, message, defaultValue, result);
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Logger.log("WebViewStateMachine", "onProgressChanged:" + newProgress);
        if (this.machine.loadingListener != null)
            this.machine.loadingListener.setProgress(newProgress);
    }

    public void onReceivedTitle(WebView view, String title) {
        if (this.machine.listener != null)
            this.machine.listener.onTitleChanged(title);
    }

    public void openFileChooser(ValueCallback<Uri> callback) {
        if (callback != null) {
            this.machine.fileUploadCallback = callback;
            if (this.machine.activity != null)
                this.machine.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
        }
    }

    public void openFileChooser(ValueCallback callback, String acceptType) {
        if (callback != null) {
            this.machine.fileUploadCallback = callback;
            if (this.machine.activity != null)
                this.machine.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
        }
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        if (callback != null) {
            this.machine.fileUploadCallback = callback;
            if (this.machine.activity != null)
                this.machine.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
        }
    }
}
