package com.baidu.androidstore.downloads.provider;

import java.io.FileOutputStream;

/**
 * What one run of DownloadThread knows about its transfer; filled from the row at start.
 */
class DownloadRequestState {

    String filename;
    String mimeType;
    String currentUri;
    String redirectUri;
    String etag;
    long totalBytes;
    long currentBytes;
    long lastReportedBytes;
    long lastReportedTime;
    int redirectCount;
    boolean continuingDownload;
    boolean hasWritten;
    FileOutputStream outputStream;

    DownloadRequestState(DownloadInfo info) {
        filename = info.fileName;
        mimeType = info.mimeType;
        currentUri = info.uri;
        totalBytes = info.totalBytes;
    }
}
