/*
 * Turns a download that starts inside the web view into a store download. It derives a file name,
 * fills a DownloadParams and passes it to DownloadUtils with the machine's activity. It then opens
 * AppDownloadActivity.
 */
package com.baidu.androidstore.webview;

import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.baidu.androidstore.appmanager.DownloadParams;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

class WebViewDownloadListener implements DownloadListener {
    final WebViewStateMachine machine;

    WebViewDownloadListener(WebViewStateMachine machine) {
        this.machine = machine;
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Logger.log("WebViewStateMachine", "url=" + url + " userAgent=" + userAgent + " contentDisposition=" + contentDisposition + " mimetype=" + mimetype + " contentLength=" + contentLength);
        // The name is guessed from Content-Disposition only when that header is present. Otherwise
        // the name stays null, so the URL-based fallback below runs.
        String filename = TextUtils.isEmpty(contentDisposition) ? null : URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (TextUtils.isEmpty(filename)) {
            filename = DeviceUtils.getFileNameFromUrl(url, "download");
            Logger.log("WebViewStateMachine", "handleDownloadUrl:" + url + " fileName:" + filename);
            // A URL-derived name that still carries a query string, for example "app.apk?v=2", is
            // cut at the first "?" to "app.apk".
            if (filename.contains("?")) {
                filename = filename.substring(0, filename.indexOf("?"));
                Logger.log("WebViewStateMachine", "new filename:" + filename);
            }
        }
        DownloadParams param = new DownloadParams();
        param.url = url;
        param.fileName = filename;
        // The file name is reused as hash, title and package name, so two downloads with the same
        // name share all of these values.
        param.urlHash = param.fileName;
        param.title = param.fileName;
        param.flags = 1;
        param.packageName = filename;
        param.mimeType = mimetype;
        param.size = contentLength;
        // Uses machine.activity, which is filled in by setActivity or by the CustomWebChromeClient
        // constructor.
        DownloadUtils.startDownloadFromParams(this.machine.activity, param);
        AppDownloadActivity.start(this.machine.activity, -1);
    }
}
