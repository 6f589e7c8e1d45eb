/*
 * Wraps one file in the app's private storage, named by mName, that buffers statistics records
 * before upload. A subclass supplies getContent, which the uploader posts. appendJson hands
 * records to a StatisticsWriter, whose background run later calls write or append here. Every file
 * operation holds mLock, so a rename, delete or size check never interleaves with a write from the
 * writer thread.
 */
package com.baidu.androidstore.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;

public abstract class StatisticsFile {

    protected Context mContext;
    protected String mName;
    protected StatisticsWriter mWriter;
    protected final Object mLock = new Object();

    public StatisticsFile(Context context, String name, StatisticsWriter writer) {
        mContext = context;
        mName = name;
        mWriter = writer;
        if (mWriter != null) {
            // Links the writer back to this file so its queued chunks land here; with a null
            // writer, appendJson does nothing.
            mWriter.setStorage(this);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public abstract String getContent();

    protected void appendJson(JSONObject json) {
        if (mWriter != null && json != null) {
            // Each record becomes Base64 of the JSON text in the platform default charset, and a
            // tab follows it; Base64.DEFAULT also puts line breaks inside the encoded output.
            String line = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
            mWriter.enqueue(line + "\t");
        }
    }

    public boolean rename(String name) {
        synchronized (mLock) {
            File file = mContext.getFileStreamPath(name);
            // An existing file at the target name is removed first so the rename has a free
            // target; mName changes only if renameTo succeeds, so later writes go either to the
            // new name or stay on the old one.
            if (file.exists()) {
                mContext.deleteFile(name);
            }
            boolean ok = mContext.getFileStreamPath(mName).renameTo(file);
            if (ok) {
                mName = name;
            }
            return ok;
        }
    }

    void write(String str) {
        synchronized (mLock) {
            DeviceUtils.writeFile(mContext, mName, str);
        }
    }

    public boolean exists() {
        synchronized (mLock) {
            return mContext.getFileStreamPath(mName).exists();
        }
    }

    void append(String str) {
        synchronized (mLock) {
            DeviceUtils.appendFile(mContext, mName, str);
        }
    }

    public boolean delete() {
        synchronized (mLock) {
            boolean deleted = false;
            // Returns false both when no file exists and when deletion fails.
            if (mContext.getFileStreamPath(mName).exists()) {
                deleted = mContext.deleteFile(mName);
            }
            return deleted;
        }
    }

    public long getSize() {
        synchronized (mLock) {
            return FileUtils.getInternalFileSize(mContext, mName);
        }
    }

    String readContent() {
        synchronized (mLock) {
            return DeviceUtils.readFile(mContext, mName);
        }
    }
}
