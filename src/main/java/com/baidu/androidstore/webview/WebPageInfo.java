package com.baidu.androidstore.webview;

/**
 * Contains some details of a web page.
 */
public class WebPageInfo {

    String title;
    String description;
    String url;
    String imageUrl;
}
