/*
 * Callback interface for the life of a trash scan: start, pause, cancel, end and result signals,
 * plus reports for each found type, item, file entry and grouped detail with sizes and counts.
 */
package com.baidu.androidstore.clean.cache;

public interface TrashCallback {
    public void onStart();
    public void onTypeFound(TrashType type);
    public void onCancel(boolean requested);
    public void onItem(boolean appStart, TrashType type, long size);
    public void onEntry(boolean success, String fileName, int status, long size);
    public void onDetail(boolean success, String groupName, long size, TrashType type, int count);
    public void onEnd();
    public void onPause(boolean requested);
    public void onResult(boolean notCancelled);
}
