package com.baidu.androidstore.downloads.provider;

/**
 * The response headers DownloadThread keeps, as strings.
 */
class ResponseHeaders {

    String contentLength;
    String contentDisposition;
    String contentLocation;
}
