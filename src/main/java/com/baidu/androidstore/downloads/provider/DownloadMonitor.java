/*
 * Process-wide scheduler that queues download tasks and keeps at most three active at once.
 * addTask puts a task into an insertion-ordered waiting map, and releaseTask frees a slot; both
 * then promote waiting entries in arrival order, activating each one. A dedicated handler thread
 * runs DownloadTask callbacks posted with a delay, per-task retry counts are kept alongside, and
 * getSpeedSummary aggregates the speeds of active running downloads. Queue changes happen under
 * the instance lock, which releaseTask also uses to notify waiters once nothing is queued or
 * active.
 */
package com.baidu.androidstore.downloads.provider;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadMonitor {

    /**
     * Created eagerly at class load, so the handler thread starts the first time the class is
     * used.
     */
    private static final DownloadMonitor instance = new DownloadMonitor();

    public static DownloadMonitor getInstance() {
        return instance;
    }

    private MonitorWorker monitor;
    private final LinkedHashMap<Long, DownloadInfo> waitingTasks = new LinkedHashMap<>();
    private final ConcurrentHashMap<Long, DownloadInfo> activeTasks = new ConcurrentHashMap<>();
    private final int maxActiveTasks = 3;
    private final ConcurrentHashMap<Long, Integer> retryCounts = new ConcurrentHashMap<>();
    private TaskListener listener;
    private volatile HandlerThread handlerThread;
    private volatile Handler handler;

    /**
     * getLooper() waits until the started thread has prepared its looper, so the handler is bound
     * to that thread.
     */
    private DownloadMonitor() {
        handlerThread = new HandlerThread("DownloadMonitor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Callers already hold the lock. Ids are removed only after the loop, because removing them
     * while the key iterator is live would break the iteration. Example: with two tasks active and
     * three waiting, one task is activated and moved, and two stay waiting.
     */
    private synchronized void promoteWaitingTasks() {
        Iterator<Long> iterator = waitingTasks.keySet().iterator();
        ArrayList<Long> expired = new ArrayList<>();
        while (activeTasks.size() < maxActiveTasks && iterator.hasNext()) {
            Long id = iterator.next();
            waitingTasks.get(id).activate();
            expired.add(id);
            activeTasks.put(id, waitingTasks.get(id));
        }
        for (Long id : expired) {
            waitingTasks.remove(id);
        }
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void clearListener(TaskListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * A task seen for the first time starts at 1; getRetryCount reports 0 until then.
     */
    public void incrementRetryCount(Long taskId) {
        Integer count = retryCounts.get(taskId);
        if (count == null) {
            count = 1;
        } else {
            count = count + 1;
        }
        retryCounts.put(taskId, count);
    }

    public void clearRetryCount(Long taskId) {
        retryCounts.remove(taskId);
    }

    public int getRetryCount(Long taskId) {
        Integer count = retryCounts.get(taskId);
        return count == null ? 0 : count;
    }

    /**
     * Only the first call creates a worker; later calls are ignored until stopMonitor clears it.
     */
    public void startMonitor(DownloadMonitorListener listener) {
        if (monitor == null) {
            monitor = new MonitorWorker(listener);
            monitor.start();
        }
    }

    public void stopMonitor() {
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }

    synchronized void addTask(DownloadInfo downloadInfo) {
        // An id that is already waiting is ignored, so it keeps its earlier queue position.
        if (!waitingTasks.containsKey(downloadInfo.id)) {
            waitingTasks.put(downloadInfo.id, downloadInfo);
            promoteWaitingTasks();
        }
    }

    public void postTask(DownloadTask task, long delay) {
        if (task != null) {
            handler.postDelayed(task, delay);
        }
    }

    public void removeCallback(DownloadTask task) {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public TaskListener getListener() {
        return listener;
    }

    synchronized boolean isTracked(long id) {
        return waitingTasks.containsKey(id) || activeTasks.containsKey(id);
    }

    public int getActiveCount() {
        return activeTasks.size();
    }

    synchronized void releaseTask(long id) {
        activeTasks.remove(id);
        promoteWaitingTasks();
        // The synchronized method holds the lock that notifyAll needs; threads waiting on this
        // monitor resume once everything has drained.
        if (activeTasks.size() == 0 && waitingTasks.size() == 0) {
            notifyAll();
        }
    }

    public SpeedSummary getSpeedSummary() {
        if (activeTasks == null || activeTasks.size() == 0) {
            return null;
        }
        int downloadingTasks = 0;
        long maxSpeed = 0L;
        long resultSpeed = 0L;
        for (Map.Entry<Long, DownloadInfo> entry : activeTasks.entrySet()) {
            DownloadInfo info = entry.getValue();
            // only running downloads (status 192) outside mode 2 are counted
            if (info.status == 192 && info.isVisible) {
                downloadingTasks += 1;
                resultSpeed += info.speed;
                if (info.speed > maxSpeed) {
                    maxSpeed = info.speed;
                }
            }
        }
        if (downloadingTasks == 0) {
            return null;
        }
        // Integer division truncates: speeds 100 and 301 give an average of 200, with maxSpeed
        // 301.
        int speed = (int) (resultSpeed / downloadingTasks);
        return new SpeedSummary(maxSpeed, speed);
    }

    public Set<Long> getActiveTaskIds() {
        // called through AbstractMap so the call does not bind to ConcurrentHashMap's KeySetView return type
        return ((AbstractMap<Long, DownloadInfo>) activeTasks).keySet();
    }
}
