package com.baidu.androidstore.appmanager;

/**
 * Patch of a download: the delta file's url, its md5 and its size. A task with a tag downloads
 * the patch and applies it to the installed APK.
 */
public class AppTag {

    public String url;

    public String md5;

    public long size;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPatchUrl() {
        return url;
    }

    public String getPatchMd5() {
        return md5;
    }
}
