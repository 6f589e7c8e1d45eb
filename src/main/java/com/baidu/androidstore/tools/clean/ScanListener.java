package com.baidu.androidstore.tools.clean;

import java.io.File;

/**
 * 扫描监听
 *
 */
public interface ScanListener {

    /**
     * 扫描开始
     */
    void onScanStart();

    /**
     * 扫描到文件
     *
     * @param item 扫描到的文件信息
     */
    void onFileFound(TrashItem item);

    /**
     * 扫描进度回调
     *
     * @param file     当前扫描到的文件
     * @param progress 0~100
     */
    void onProgress(File file, int progress);

    /**
     * Called when the whole tree was walked with no stop or cancel.
     */
    void onScanFinished();

    /**
     * Called after a cancel; a stop calls nothing.
     */
    void onScanCancelled();
}
