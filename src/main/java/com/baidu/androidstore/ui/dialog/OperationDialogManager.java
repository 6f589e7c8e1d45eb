/*
 * Keeps the process-wide list of supported operation dialogs. Creation starts a cache-only request
 * and refresh starts a network request that writes the cache; both go through requestDialogs,
 * which cancels any request still in flight. The success or cache callback installs the results
 * through setDialogs, and getDialogs returns that same list, which each later load clears and
 * refills.
 */
package com.baidu.androidstore.ui.dialog;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

public class OperationDialogManager {

    private static volatile OperationDialogManager instance;

    public static OperationDialogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OperationDialogManager.class) {
                if (instance == null) {
                    // The application context keeps this process-lived singleton from holding an
                    // Activity passed by a caller.
                    instance = new OperationDialogManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private final Context context;
    private SparseArray<OperationDialogInfo> dialogsById;
    private List<OperationDialogInfo> dialogs;

    private OperationDialogManager(Context context) {
        this.context = context;
        dialogsById = new SparseArray<OperationDialogInfo>();
        dialogs = new ArrayList<OperationDialogInfo>();
        loadDialogs();
    }

    /**
     * The single request in flight, or null; its hash code doubles as the task id that callbacks
     * are matched against.
     */
    UpdateDescRequest loadTask;

    private void requestDialogs(boolean txtOnly) {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        loadTask = new UpdateDescRequest(context);
        loadTask.setTaskId(loadTask.hashCode());
        loadTask.setListener(listener);
        loadTask.setHandler(UiUtils2.getMainHandler());
        // Cache-only read for the initial load; a refresh instead fetches and writes the cache.
        if (txtOnly) {
            loadTask.setReadCache(true);
            loadTask.setOnlyLoadCache(true);
        } else {
            loadTask.setWriteCache(true);
        }
        HttpTaskManager.getInstance().execute(loadTask);
    }

    private CacheTaskCallback listener = new CacheTaskCallback() {

        private void handleResult(int token) {
            // Drops callbacks from a request that was cancelled or replaced, since its token no
            // longer matches the current task.
            if (loadTask == null || token != loadTask.hashCode()) {
                return;
            }

            List<OperationDialogInfo> result = loadTask.getInfos();
            setDialogs(result);
            loadTask = null;
        }

        // A failure leaves loadTask set and the current list unchanged.
        @Override
        public void onFailed(int token, int status) {
            // do nothing
        }

        @Override
        public void onSuccess(int token) {
            handleResult(token);
        }

        @Override
        public void onCacheSuccess(int token) {
            handleResult(token);
        }
    };

    /**
     * Load the latest operation description from disk cache.
     * After loading, you can query the operation dialogs by {@link #getDialogs()}
     */
    public void loadDialogs() {
        requestDialogs(true);
    }

    public void setDialogs(List<OperationDialogInfo> dialogInfoList) {
        // A null result keeps the previous dialogs.
        if (dialogInfoList == null) {
            return;
        }

        dialogsById.clear();
        dialogs.clear();

        for (OperationDialogInfo info : dialogInfoList) {
            if (OperationDialogInfo.isSupportedType(info)) {
                // The map is keyed by type, so of two entries with the same type it keeps the
                // later one, while the list keeps both.
                dialogsById.put(info.type, info);
                dialogs.add(info);

                info.preloadImage(context);
            }
        }
    }

    public List<OperationDialogInfo> getDialogs() {
        return dialogs;
    }

    /**
     * Update the operation description in memory and disk.
     */
    public void refresh() {
        requestDialogs(false);
    }
}
