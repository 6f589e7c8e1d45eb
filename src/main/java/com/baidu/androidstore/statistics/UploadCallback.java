/*
 * Outcomes of one upload, invoked on the uploader's worker thread.
 */
package com.baidu.androidstore.statistics;

public interface UploadCallback {
    void onSuccess();

    void onFailure();

    void onNoData();
}
