/*
 * AsyncTask whose producer can set a progress total via setTotal and report progress from outside
 * the subclass through publishValues.
 */
package com.baidu.androidstore.clean.process.control;

import android.os.AsyncTask;

/**
 * 可设置进度总数的 {@link android.os.AsyncTask}
 *
 */
public abstract class ProgressTask<T, V, S> extends AsyncTask<T, V, S> {

    public abstract void setTotal(int total);

    public void publishValues(V... values) {
        publishProgress(values);
    }

}
