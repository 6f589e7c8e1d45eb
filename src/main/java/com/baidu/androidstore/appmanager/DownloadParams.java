/*
 * Plain holder of the values startDownloadFromParams needs to enqueue a URL download; sourceType
 * is fixed for every instance.
 */
package com.baidu.androidstore.appmanager;

public class DownloadParams {
    public String url;
    public String urlHash;
    public String mimeType;
    public String fileName;
    public String title;
    public String packageName;
    public int flags;
    public long size;
    public String extra;
    public String referer;
    public final String sourceType = "normal_url_download";
}
