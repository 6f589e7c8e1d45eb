/*
 * Describes a diff download offered for an update: source and diff checksums, the diff URL and
 * sizes, and a ready flag. parse reads all five fields from a diff_info object with strict
 * getters, so any missing or mistyped field yields null instead of a partial object. ready is not
 * parsed; it starts false and changes only through setReady.
 */
package com.baidu.androidstore.appmanager;

import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchInfo {

    public String sourceMd5;

    public String diffDownloadUrl;

    public String diffMd5;

    public long diffSize;

    public long reduceSize;

    /**
     * AppUpdateInfo's size getters use the diff size while this is false, and
     * DownloadStateListener checks it when counting failures.
     */
    public boolean ready;

    public static PatchInfo parse(JSONObject json) {
        PatchInfo patchInfo = new PatchInfo();

        try {
            patchInfo.setSourceMd5(json.getString("source_md5"));
            patchInfo.setDiffDownloadUrl(json.getString("diff_download_inner"));
            patchInfo.setDiffMd5(json.getString("diff_apkmd5"));
            patchInfo.setDiffSize(json.getLong("diff_size"));
            patchInfo.setReduceSize(json.getLong("reduce_size"));
        } catch (JSONException ex) {
            patchInfo = null;
        }

        return patchInfo;
    }

    public String getSourceMd5() {
        return sourceMd5;
    }

    public void setDiffSize(long diffSize) {
        this.diffSize = diffSize;
    }

    public void setSourceMd5(String sourceMd5) {
        this.sourceMd5 = sourceMd5;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getDiffDownloadUrl() {
        return diffDownloadUrl;
    }

    public void setReduceSize(long reduceSize) {
        this.reduceSize = reduceSize;
    }

    public void setDiffDownloadUrl(String diffDownloadUrl) {
        // Stored after DeviceUtils.completeDownloadUrl, so getDiffDownloadUrl returns the processed form.
        this.diffDownloadUrl = DeviceUtils.completeDownloadUrl(diffDownloadUrl);
    }

    public String getDiffMd5() {
        return diffMd5;
    }

    public void setDiffMd5(String diffMd5) {
        this.diffMd5 = diffMd5;
    }

    public long getDiffSize() {
        return diffSize;
    }

    public long getReduceSize() {
        return reduceSize;
    }

    public boolean isReady() {
        return ready;
    }

}
