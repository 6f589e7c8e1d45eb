/*
 * Fetches tag details with a TagDetailTask on the shared HttpTaskManager and passes them to a
 * ResultCallback; each load replaces the running task, and callbacks whose id is not the newest
 * task's are ignored.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.TagDetailTask;

public class ContentLoader implements TaskCallback {

    private Context context;
    private Handler handler;
    private ResultCallback callback;
    private TagDetailTask task;
    private int taskId;

    public ContentLoader(Context context, ResultCallback callback) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        this.callback = callback;
    }

    public void load() {

        if (this.task != null) {
            task.cancel();
        }

        task = new TagDetailTask(context);
        // The hashCode serves as the id, so late reports from a cancelled earlier task fail the id
        // check in onSuccess and onFailed.
        taskId = task.hashCode();
        task.setTaskId(taskId);
        task.setHandler(handler);
        task.setListener(this);
        HttpTaskManager.getInstance().execute(task);
    }

    @Override
    public void onSuccess(int requestId) {
        if (taskId != requestId || task == null) {
            return;
        }

        callback.onResult(task.getTagDetails() , true);
    }

    @Override
    public void onFailed(int requestId, int errCode) {
        Log.d("errcode",errCode + "");
        if (taskId != requestId || task == null) {
            return;
        }

        // Failure hands the callback a null list; the error code only reaches the debug log.
        callback.onResult(null, false);
    }
}
