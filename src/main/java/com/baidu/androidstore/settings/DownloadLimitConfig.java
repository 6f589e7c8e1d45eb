/*
 * Download size limit from server config; 0 until set.
 */
package com.baidu.androidstore.settings;

public class DownloadLimitConfig {

    public static int sizeLimit = 0; // 下载限制大小
}
