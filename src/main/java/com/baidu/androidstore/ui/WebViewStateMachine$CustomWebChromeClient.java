/*
 * Forwards load progress to the owner's progress bar, routes JavaScript prompt() calls to the
 * owner's JsInjector, and handles page file-upload requests. For uploads it stores the page's
 * ValueCallback in owner.filePathCallback and starts a chooser with request code 1; the owner's
 * onActivityResult later answers that callback, reading owner.cameraFilePath when the camera was
 * used. It reads and writes the owner's package-private fields directly, so owner.webView must be
 * set before construction.
 */
package com.baidu.androidstore.ui;

import static com.baidu.androidstore.ui.WebViewStateMachine.TAG;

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

    final WebViewStateMachine owner;

    public WebViewStateMachine$CustomWebChromeClient(WebViewStateMachine owner) {
        this.owner = owner;

        // Falls back to the WebView's context for startActivityForResult, but only when no
        // activity was set and that context really is an Activity.
        if (owner.activity == null && owner.webView.getContext() instanceof Activity) {
            owner.activity = (Activity) owner.webView.getContext();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Logger.debug(TAG, "onProgressChanged:" + newProgress);
        if (owner.progressBar != null) {
            owner.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        // JS 的 prompt 调用交给 jsInjector 处理
        if (owner.jsInjector != null) {
            owner.jsInjector.handleJsPrompt(view, url, message, defaultValue, result);
            // 不向webview url放行该prompt
            return true;
        }

        // Without an injector the prompt gets the default WebChromeClient handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    // 摄像头
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        System.out.println("externalDataDir:"+externalDataDir);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photo");
        cameraDataDir.mkdirs();
        // The file name is the current time in milliseconds, so each capture gets a new path. It
        // is stored on the owner because onActivityResult reads this path when the camera returns
        // no intent.
        owner.cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        System.out.println("mcamerafilepath:"+owner.cameraFilePath);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(owner.cameraFilePath)));
        return cameraIntent;
    }

    // 录音机
    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    // 摄像机
    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    // 获取 intent 同时包含摄像头和相册
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The initial intents appear in the chooser as extra choices beside the main EXTRA_INTENT
        // target.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }

    // 获取手机本地文件
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // image action and the camera.

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * Each overload does the same thing, whatever acceptType or capture hold. A null callback is
     * ignored; otherwise it replaces any pending callback and starts the chooser with request code
     * 1, which onActivityResult checks. With no known activity the callback is stored but nothing
     * is launched.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if (uploadMsg == null) {
            return;
        }

        owner.filePathCallback = uploadMsg;
        if (owner.activity != null) {
            owner.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
        }
    }

    /**
     * Same as the one-argument overload; acceptType is not used.
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (uploadMsg == null) {
            return;
        }

        owner.filePathCallback = uploadMsg;
        if (owner.activity != null) {
            owner.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
        }
    }

    /**
     * Same as the one-argument overload; acceptType and capture are not used.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
            String capture) {
        if (uploadMsg == null) {
            return;
        }

        owner.filePathCallback = uploadMsg;
        if (owner.activity != null) {
            owner.activity.startActivityForResult(createDefaultOpenableIntent(), 1);
        }
    }
}
