/*
 * Runs user-data sync work off the main thread on a single background thread. Each start intent
 * carries an action code and a BaseInfo parcel. onStartCommand() counts it in pendingCount and
 * posts it, wrapped in a SyncMessage, to a SyncHandler on the worker looper. commit() and fetch()
 * choose the adapter by the runtime type of the info; each adapter is created lazily, and this
 * service registers as its observer. Every non-null FetchResult that arrives in onResult() is
 * handed to UserManager. stopRunnable ends the service when it runs on the main handler, and any
 * new start cancels it if it is still queued.
 */
package com.baidu.androidstore.user;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.androidstore.user.event.AbstractSyncAdapter;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.Observer;
import com.baidu.androidstore.user.event.ObserverHub;
import com.baidu.androidstore.user.event.UserInfoAdapter;
import com.baidu.androidstore.user.event.UserPointAdapter;
import com.baidu.androidstore.user.event.UserSignInAdapter;
import com.baidu.androidstore.user.event.UserTaskAdapter;
import com.baidu.androidstore.user.event.UserTaskListAdapter;
import com.baidu.androidstore.user.model.BaseInfo;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.user.model.UserPointInfo;
import com.baidu.androidstore.user.model.UserSignInInfo;
import com.baidu.androidstore.user.model.UserSignInList;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.user.model.UserTaskList;

public class UserSyncService extends Service implements Observer {

    /**
     * This lock is held while three steps happen together: pendingCount is incremented, a queued
     * stop is cancelled and the message is posted. Any other code that synchronizes on it
     * therefore sees these steps as one unit.
     */
    public final Object lock = new Object();
    private SyncHandler workHandler;
    private HandlerThread workerThread;

    private UserPointAdapter pointAdapter;
    private UserTaskListAdapter taskListAdapter;
    private UserTaskAdapter taskAdapter;
    private UserInfoAdapter extAdapter;
    private UserSignInAdapter signInAdapter;
    private UserManager userDataStore;

    /**
     * This is the number of accepted start requests. It is incremented under lock and is volatile
     * so that other threads read the latest count.
     */
    volatile int pendingCount;

    Handler mainHandler;

    /**
     * Calls stopSelf() when run. onStartCommand() removes it from the main handler, so a stop that
     * has not yet run is dropped whenever new work arrives.
     */
    Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All queued sync messages run on this one thread's looper, one at a time in the order
        // they arrive.
        workerThread = new HandlerThread("UserSyncThread");
        workerThread.start();
        workHandler = new SyncHandler(this, workerThread.getLooper());
        userDataStore = UserManager.getInstance();
        pendingCount = 0;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any adapter may still be null, because each one is created only when its info type is
        // first seen. Removing this service as observer stops further results reaching it.
        if (pointAdapter != null) {
            pointAdapter.removeObserver(this);
        }
        if (taskListAdapter != null) {
            taskListAdapter.removeObserver(this);
        }
        if (taskAdapter != null) {
            taskAdapter.removeObserver(this);
        }
        if (extAdapter != null) {
            extAdapter.removeObserver(this);
        }
        if (signInAdapter != null) {
            signInAdapter.removeObserver(this);
        }
        if (workerThread != null) {
            // quit() discards messages still queued, so sync requests that have not yet been
            // handled are lost when the service is destroyed.
            workerThread.quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored. So is an intent with a missing action, which reads as -1, or a
        // missing info_data parcel; neither counts toward pendingCount.
        if (intent != null) {
            SyncMessage msg = new SyncMessage(this);
            msg.action = intent.getIntExtra("action", -1);
            msg.info = intent.getParcelableExtra("info_data");
            if (msg.action != -1 && msg.info != null) {
                synchronized (lock) {
                    pendingCount++;
                    mainHandler.removeCallbacks(stopRunnable);
                    // The message has what set to 0 and obj set to the SyncMessage that holds the
                    // action and the info.
                    workHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        }
        // The service is not restarted after being killed, so requests queued at that moment are
        // not redelivered.
        return START_NOT_STICKY;
    }

    /**
     * Keeps currentAdapter while its name equals info.getName(), and TextUtils.equals treats two
     * nulls as equal. A new name detaches the old adapter and registers a fresh one. For example,
     * point info named A and then B creates two adapters, and only the second stays observed.
     */
    private AbstractSyncAdapter<?> obtainAdapter(AbstractSyncAdapter<?> currentAdapter, BaseInfo info) {
        if (currentAdapter == null) {
            currentAdapter = createAdapter(info);
            currentAdapter.addObserver(this);
        } else if (!TextUtils.equals(info.getName(), currentAdapter.getName())) {
            currentAdapter.removeObserver(this);
            currentAdapter = createAdapter(info);
            currentAdapter.addObserver(this);
        }
        return currentAdapter;
    }

    /**
     * Matches info against each type in turn, and the first matching branch wins if one type
     * extends another. Sign-in commits accept UserSignInInfo, while fetch() accepts
     * UserSignInList. Any other type throws IllegalArgumentException.
     */
    final void commit(BaseInfo info) {
        if (info instanceof UserPointInfo) {
            pointAdapter = (UserPointAdapter) obtainAdapter(pointAdapter, info);
            pointAdapter.commit((UserPointInfo) info);
        } else if (info instanceof UserTaskList) {
            taskListAdapter = (UserTaskListAdapter) obtainAdapter(taskListAdapter, info);
            taskListAdapter.commit((UserTaskList) info);
        } else if (info instanceof UserTaskInfo) {
            taskAdapter = (UserTaskAdapter) obtainAdapter(taskAdapter, info);
            taskAdapter.commit((UserTaskInfo) info);
        } else if (info instanceof UserExtInfo) {
            extAdapter = (UserInfoAdapter) obtainAdapter(extAdapter, info);
            extAdapter.commit((UserExtInfo) info);
        } else if (info instanceof UserSignInInfo) {
            signInAdapter = (UserSignInAdapter) obtainAdapter(signInAdapter, info);
            signInAdapter.commit((UserSignInInfo) info);
        } else {
            throw new IllegalArgumentException("can not perform commit for " + info);
        }
    }

    /**
     * Uses the same dispatch as commit(), except that a task fetch passes the task id and the
     * sign-in branch matches UserSignInList. Both sign-in types share signInAdapter.
     */
    final void fetch(BaseInfo info) {
        if (info instanceof UserPointInfo) {
            pointAdapter = (UserPointAdapter) obtainAdapter(pointAdapter, info);
            pointAdapter.fetch();
        } else if (info instanceof UserTaskList) {
            taskListAdapter = (UserTaskListAdapter) obtainAdapter(taskListAdapter, info);
            taskListAdapter.fetch();
        } else if (info instanceof UserTaskInfo) {
            taskAdapter = (UserTaskAdapter) obtainAdapter(taskAdapter, info);
            UserTaskInfo taskInfo = (UserTaskInfo) info;
            taskAdapter.fetch(taskInfo.getId());
        } else if (info instanceof UserExtInfo) {
            extAdapter = (UserInfoAdapter) obtainAdapter(extAdapter, info);
            extAdapter.fetch();
        } else if (info instanceof UserSignInList) {
            signInAdapter = (UserSignInAdapter) obtainAdapter(signInAdapter, info);
            signInAdapter.fetch();
        } else {
            throw new IllegalArgumentException("can not perform fetch for " + info);
        }
    }

    /**
     * Each adapter receives this service and the info's name. Both sign-in info types map to
     * UserSignInAdapter, which is why commit() and fetch() can share a single field for them.
     */
    private AbstractSyncAdapter<?> createAdapter(BaseInfo info) {
        AbstractSyncAdapter<?> adapter;
        if (info instanceof UserPointInfo) {
            adapter = new UserPointAdapter(this, info.getName());
        } else if (info instanceof UserTaskList) {
            adapter = new UserTaskListAdapter(this, info.getName());
        } else if (info instanceof UserTaskInfo) {
            adapter = new UserTaskAdapter(this, info.getName());
        } else if (info instanceof UserExtInfo) {
            adapter = new UserInfoAdapter(this, info.getName());
        } else if (info instanceof UserSignInInfo || info instanceof UserSignInList) {
            adapter = new UserSignInAdapter(this, info.getName());
        } else {
            throw new IllegalArgumentException("can not produce a adapter for " + info);
        }
        return adapter;
    }

    @Override
    public void onResult(ObserverHub ob, FetchResult result) {
        // A null result is dropped. Any other result is passed to the UserManager obtained in
        // onCreate(), on the thread that delivered the callback, with no thread switch here.
        if (result != null) {
            userDataStore.dispatchResult(result);
        }
    }
}
