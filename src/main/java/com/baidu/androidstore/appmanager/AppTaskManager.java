package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.StoreApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Waits for packages to be installed within a time limit (the silent-list screen adds one task per
 * "install" tap: package, 120 s, its callback, the app). A task ends when AppStateManager reports
 * the package INSTALLED (onTaskCompleted) or when its time runs out (onTaskTimeout); adding a task
 * for a package that has one replaces it, without calling the old callback.
 */
public final class AppTaskManager {

    private static AppTaskManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new HashMap<String, Task>();
    private Context context;
    private boolean listening;

    private final AppStateChangeListener stateListener = new AppStateChangeListener() {
        @Override
        public void onAppStateChanged(String key, AppState state) {
            // States are kept per "package@versionCode" key.
            if (state == AppState.INSTALLED && key != null) {
                int at = key.lastIndexOf('@');
                onPackageInstalled(at > 0 ? key.substring(0, at) : key);
            }
        }
    };

    private AppTaskManager() {
    }

    public static synchronized AppTaskManager getInstance() {
        if (instance == null) {
            instance = new AppTaskManager();
        }
        return instance;
    }

    /** Starts waiting for packageName; timeoutMs <= 0 waits until removeTask. */
    public synchronized void addTask(String packageName, long timeoutMs, AppTaskCallback callback,
            Object data) {
        if (packageName == null) {
            return;
        }
        ensureListening();
        Task old = tasks.remove(packageName);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        Task task = new Task(packageName, callback, data);
        tasks.put(packageName, task);
        if (timeoutMs > 0) {
            handler.postDelayed(task, timeoutMs);
        }
    }

    public synchronized boolean hasTask(String packageName) {
        return tasks.containsKey(packageName);
    }

    public synchronized int getTaskCount() {
        return tasks.size();
    }

    /** Drops a task without calling its callback. */
    public synchronized void removeTask(String packageName) {
        Task task = tasks.remove(packageName);
        if (task != null) {
            handler.removeCallbacks(task);
        }
        stopListeningIfIdle();
    }

    /** Ends the package's task as completed (also called by the state listener). */
    public void onPackageInstalled(String packageName) {
        final Task task;
        synchronized (this) {
            task = tasks.remove(packageName);
            if (task == null) {
                return;
            }
            handler.removeCallbacks(task);
            stopListeningIfIdle();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (task.callback != null) {
                    task.callback.onTaskCompleted(task.packageName, task.data);
                }
            }
        });
    }

    private void onTimeout(Task task) {
        synchronized (this) {
            if (tasks.get(task.packageName) != task) {
                return;
            }
            tasks.remove(task.packageName);
            stopListeningIfIdle();
        }
        if (task.callback != null) {
            task.callback.onTaskTimeout(task.packageName, task.data);
        }
    }

    private void ensureListening() {
        if (listening) {
            return;
        }
        if (context == null) {
            context = StoreApplication.getAppContext();
        }
        if (context != null) {
            AppStateManager.getInstance(context).addStateListener(stateListener);
            listening = true;
        }
    }

    private void stopListeningIfIdle() {
        if (listening && tasks.isEmpty() && context != null) {
            AppStateManager.getInstance(context).removeStateListener(stateListener);
            listening = false;
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    private final class Task implements Runnable {
        final String packageName;
        final AppTaskCallback callback;
        final Object data;

        Task(String packageName, AppTaskCallback callback, Object data) {
            this.packageName = packageName;
            this.callback = callback;
            this.data = data;
        }

        @Override
        public void run() {
            onTimeout(this);
        }
    }
}
