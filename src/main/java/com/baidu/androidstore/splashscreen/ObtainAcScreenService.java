/*
 * Fetches two splash-screen banner records, stores their fields in preferences, and downloads each
 * banner image that is new or missing from disk, then stops itself. onStartCommand cancels any
 * running work and submits two fetch tasks, ids 1001 and 1002, whose callbacks come back through
 * onTaskSuccess and onTaskFailed and are routed by id. Each finished fetch is removed from
 * obtainTaskMap, and a fetch that needs a fresh image queues a download task (2001 or 2002) in
 * obtainImageTaskMap. Once obtainTaskMap is empty the queued downloads are submitted, or the
 * service stops if none are queued; it also stops when the last download finishes.
 */
package com.baidu.androidstore.splashscreen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.net.TaskListener;
import com.baidu.androidstore.net.TaskManager;
import com.baidu.androidstore.ov.BannerInfoOv;
import com.baidu.androidstore.prefs.AppPreferences;
import com.baidu.androidstore.request.BaseTask;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ObtainAcScreenService extends Service implements TaskListener {
    private static final String TAG = ObtainAcScreenService.class.getSimpleName();

    /**
     * Image URL of the last parsed banner; it is set and read only in onObtainTaskSuccess, so it
     * holds whichever fetch result was handled most recently.
     */
    private String currentImageUrl;

    /**
     * Builds a .jpg path in the ac-screen folder from the URL, creating the folder if needed;
     * returns "" for an empty URL or when the folder is unavailable or cannot be made. Callers
     * derive the path again from the URL kept in preferences instead of storing the path itself.
     */
    private String getImagePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fileName = StorageUtils.toFileName(url) + ".jpg";
        File acScreenFolder = StorageUtils.getAcScreenDir();
        if (acScreenFolder != null && (acScreenFolder.isDirectory() || acScreenFolder.mkdirs())) {
            return acScreenFolder + "/" + fileName;
        }
        return "";
    }


    /**
     * Fetch tasks in flight keyed by id 1001 or 1002; each entry is removed when its callback
     * arrives, and an empty map means every fetch of this run has finished.
     */
    private Map<Integer, BaseTask> obtainTaskMap = null;
    /**
     * Downloads keyed 2001 or 2002, filled while fetches succeed and submitted only after
     * obtainTaskMap empties.
     */
    private Map<Integer, AcScreenImageTask> obtainImageTaskMap = null;


    /**
     * Starts a fresh fetch cycle. Both tasks are put into the map before the loop submits any of
     * them, because completion is detected by the map becoming empty. A null map only happens
     * before onCreate, and then the service just stops.
     */
    private void startObtainTasks() {
        if (obtainTaskMap == null) {
            Logger.logWithTag(TAG, "onStartObtainTask error obtainTaskMap is null");
            stopService();
            return;
        }

        // A repeated start command would otherwise leave old tasks running and their ids counted
        // in the maps.
        cancelAllTasks();


        obtainTaskMap.put(1001, createAcScreenTask());

        obtainTaskMap.put(1002, createTrafficTask());

        for (BaseTask task : obtainTaskMap.values()) {
            if (task != null) {
                Logger.logWithTag(TAG, "onStartObtainTask task id = " + task.getTaskId());
                TaskManager.getInstance().submit(task);
            }
        }
    }

    /**
     * True when the new URL differs from the one stored under "ac_screen_url" plus keyId, or when
     * the file for the stored URL is not on disk; an empty new URL gives false, so nothing is
     * downloaded. Example: equal URLs with the file present give false, the same URL with the file
     * deleted gives true.
     */
    private boolean isUrlChanged(String url, int keyId) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String currentUrl = AppPreferences.getInstance(this).getString("ac_screen_url" + keyId);
        String currentPath = getImagePath(currentUrl);
        if (!currentUrl.equals(url) || !StorageUtils.fileExists(currentPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the map is missing, empty or lacks the id; onObtainTaskSuccess then skips
     * parsing and only does the completion check.
     */
    private BaseTask getObtainTaskById(int id) {
        if (obtainTaskMap == null || obtainTaskMap.isEmpty()) {
            Logger.logWithTag(TAG, "getObtainTaskById error obtainTaskMap is null TaskID = " + id);
            return null;
        }
        Logger.logWithTag(TAG, "getObtainTaskById " + id);
        BaseTask task = obtainTaskMap.get(id);
        return task;
    }

    /**
     * Called only once obtainTaskMap is empty; entries stay in the map until their own success or
     * failure callbacks remove them.
     */
    private void startObtainImageTasks() {
        if (obtainImageTaskMap == null) {
            Logger.logWithTag(TAG, "onStartObtainImageTask error obtainScreenImageTaskMap is null ");
            stopService();
            return;
        }
        for (AcScreenImageTask task : obtainImageTaskMap.values()) {
            if (task != null) {
                Logger.logWithTag(TAG, "onStartObtainImageTask task ");
                TaskManager.getInstance().submit(task);
            }
        }
    }

    /**
     * Builds the fetch for id 1001 with request type 44125; the service is its listener, so
     * results return through onTaskSuccess or onTaskFailed. The Handler binds to the calling
     * thread, which for onStartCommand is the main thread.
     */
    private BaseTask createAcScreenTask() {
        AcScreenObtainTask task = new AcScreenObtainTask(this);
        task.setTaskId(1001);
        task.setRequestType(44125);
        task.setHandler(new Handler());
        task.setListener(this);
        return task;
    }


    /**
     * Takes the first result as a BannerInfoOv and writes its fields under keys ending in the task
     * id, e.g. "ac_screen_name1001". If the image is new or missing it deletes the old file,
     * stores the new URL and queues a download. The returns inside try still run the finally
     * block, which removes the fetch and, when it was the last one, starts the queued downloads or
     * stops the service.
     */
    private void onObtainTaskSuccess(int taskId) {
        BaseTask task = getObtainTaskById(taskId);
        if (task != null) {
            try {
                if (task.getResults().size() > 0) {
                    // Any exception, such as a ClassCastException from a result of another type,
                    // is swallowed by the catch below while the finally block still does the
                    // bookkeeping.
                    BannerInfoOv obj = (BannerInfoOv) task.getResults().get(0);

                    if (obj != null) {
                        currentImageUrl = obj.getImageUrl();
                        AppPreferences.getInstance(this).putName("ac_screen_name" + taskId, obj.getName());
                        AppPreferences.getInstance(this).putInt("ac_screen_type" + taskId, obj.getType());
                        AppPreferences.getInstance(this).putSerial("ac_screen_serial" + taskId, obj.getSerial());
                        AppPreferences.getInstance(this).putStartTime("ac_screen_start_time" + taskId, obj.getStartTime());
                        AppPreferences.getInstance(this).putEndTime("ac_screen_end_time" + taskId, obj.getEndTime());
                        AppPreferences.getInstance(this).putInt("ac_screen_join_desc" + taskId, obj.getJoinDesc());
                        AppPreferences.getInstance(this).putJumpParams("ac_screen_jump_params" + taskId, (String) obj.getJumpParams());
                        AppPreferences.getInstance(this).putString("ac_screen_show_time" + taskId, obj.getShowTime());

                        if (isUrlChanged(currentImageUrl, taskId)) {
                            // The ready flag is cleared here; nothing in this class sets it back
                            // to true.
                            AppPreferences.getInstance(this).setAcScreenReady(false);

                            String urlKey = "ac_screen_url" + taskId;

                            // 清除上次的图片数据
                            String preImagePath = getImagePath(AppPreferences.getInstance(this).getString(urlKey));
                            // The key still holds the previous URL at this point, so this deletes
                            // the previous download before the key is overwritten below.
                            if (StorageUtils.fileExists(preImagePath)) {
                                StorageUtils.deleteFile(preImagePath);
                            }

                            // 保存新获取到的地址
                            AppPreferences.getInstance(this).putString(urlKey, currentImageUrl);

                            // 创建图片下载任务
                            AcScreenImageTask imageTask = new AcScreenImageTask(
                                    this, currentImageUrl);

                            // Download ids are fetch ids plus 1000: 1001 gives 2001 and 1002 gives
                            // 2002; onImageTaskFailed relies on this pairing to find the URL key.
                            int k = 0;
                            if (taskId == 1001) {
                                k = 2001;
                            } else if (taskId == 1002) {
                                k = 2002;
                            }
                            imageTask.setTaskId(k);
                            // This is the path isUrlChanged checks on the next run, so a download
                            // written here makes that run skip the same URL.
                            imageTask.setSavePath(getImagePath(currentImageUrl));
                            imageTask.setListener(this);

                            // Only queued here; it is submitted when the last fetch finishes.
                            obtainImageTaskMap.put(k, imageTask);
                            return;
                        } else {
                            if (obtainTaskMap != null && obtainTaskMap.containsKey(taskId)) {
                                obtainTaskMap.remove(task);
                            }
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // 异常不做处理，收尾逻辑统一在 finally 中执行
            } finally {
                Logger.logWithTag(TAG, "obtainTask Have finish");
                // Runs on every path through the try, including the early returns and a swallowed
                // exception.
                if (obtainTaskMap != null && obtainTaskMap.containsKey(taskId)) {
                    Logger.logWithTag(TAG, "onGetRecommendedsDataTaskSuccess finally remove " + taskId);
                    obtainTaskMap.remove(taskId);
                }
                if (obtainTaskMap != null && obtainTaskMap.isEmpty()) {
                    Logger.logWithTag(TAG, "obtainTask Have finish");
                    if (obtainImageTaskMap == null || obtainImageTaskMap.isEmpty()) {
                        stopService();
                    } else {
                        startObtainImageTasks();
                    }
                }
            }
            return;
        }

        // Reached only when getObtainTaskById returned null; it repeats the removal and completion
        // check of the finally block.
        Logger.logWithTag(TAG, "obtainTask Have finish");
        if (obtainTaskMap != null && obtainTaskMap.containsKey(taskId)) {
            Logger.logWithTag(TAG, "onGetRecommendedsDataTaskSuccess finally remove " + taskId);
            obtainTaskMap.remove(taskId);
        }

        // Returns while another fetch is still pending, so only the last callback chooses between
        // downloading and stopping.
        if (obtainTaskMap == null || !obtainTaskMap.isEmpty()) {
            return;
        }
        Logger.logWithTag(TAG, "obtainTask Have finish");
        if (obtainImageTaskMap == null || obtainImageTaskMap.isEmpty()) {
            stopService();
        } else {
            startObtainImageTasks();
        }
    }

    /**
     * Same as createAcScreenTask but with id 1002 and request type 44124, so its preference keys
     * end in 1002.
     */
    private BaseTask createTrafficTask() {

        AcScreenObtainTask task = new AcScreenObtainTask(this);
        task.setTaskId(1002);
        task.setRequestType(44124);
        task.setHandler(new Handler());
        task.setListener(this);
        return task;
    }

    /**
     * A failed fetch queues nothing but still counts toward completion; if it was the last one,
     * downloads queued by the other fetch still run.
     */
    private void onObtainTaskFailed(int taskId) {
        if (obtainTaskMap != null && obtainTaskMap.containsKey(taskId)) {
            Logger.logWithTag(TAG, "onGetRecommendedsDataTaskFailed taskId = " + taskId);
            obtainTaskMap.remove(taskId);
        }

        if (obtainTaskMap != null && obtainTaskMap.isEmpty()) {
            Logger.logWithTag(TAG, "onGetRecommendedsDataTaskFailed  obtainTaskMap is empty stopService");
            if (obtainImageTaskMap == null || obtainImageTaskMap.isEmpty()) {
                stopService();
            } else {
                startObtainImageTasks();
            }
        }
    }

    /**
     * Called at each start and in onDestroy, so ids left from an earlier run cannot count toward
     * the new run's completion.
     */
    private void cancelAllTasks() {
        if (obtainTaskMap != null && !obtainTaskMap.isEmpty()) {
            for (BaseTask obtainTask : obtainTaskMap.values()) {
                obtainTask.cancel();
            }
            obtainTaskMap.clear();
        }

        if (obtainImageTaskMap != null && !obtainImageTaskMap.isEmpty()) {
            for (AcScreenImageTask imageTask : obtainImageTaskMap.values()) {
                imageTask.cancel();
            }

            obtainImageTaskMap.clear();
        }
    }


    /**
     * The service stops only after every queued download has reported back, since each callback
     * removes one entry.
     */
    private void onImageTaskSuccess(int taskId) {
        if (obtainImageTaskMap != null && obtainImageTaskMap.containsKey(taskId)) {
            Logger.logWithTag(TAG, "onGetAcScreenImageSuccess remove taskId = " + taskId);
            obtainImageTaskMap.remove(taskId);
        }

        if (obtainImageTaskMap != null && obtainImageTaskMap.isEmpty()) {
            Logger.logWithTag(TAG, "onGetAcScreenImageSuccess all task have finish stop service");
            stopService();
        }

    }


    /**
     * stopSelf ends the service, after which onDestroy cancels whatever is still in the maps.
     */
    private void stopService() {
        Logger.logWithTag(TAG, "onStopService");
        stopSelf();
    }

    /**
     * Deletes any partial or stale file for the failed download, then counts it as done for the
     * stop check. 2001 reads "ac_screen_url1001" and any other id reads "ac_screen_url1002". The
     * stored URL is kept, so on the next run isUrlChanged finds the file missing and queues the
     * download again.
     */
    private void onImageTaskFailed(int taskId) {
        String url;

        // 图片地址保存在对应获取任务的 id 下
        if (taskId == 2001) {
            url = AppPreferences.getInstance(this).getString("ac_screen_url" + 1001);
        } else {
            url = AppPreferences.getInstance(this).getString("ac_screen_url" + 1002);
        }
        String imagePath = getImagePath(url);
        if (StorageUtils.fileExists(imagePath)) {
            StorageUtils.deleteFile(imagePath);
        }


        if (obtainImageTaskMap != null && obtainImageTaskMap.containsKey(taskId)) {
            Logger.logWithTag(TAG, "onGetAcScreenImageFailed remove taskId = " + taskId);
            obtainImageTaskMap.remove(taskId);
        }

        if (obtainImageTaskMap != null && obtainImageTaskMap.isEmpty()) {
            Logger.logWithTag(TAG, "onGetAcScreenImageFailed all task have finish stop service");
            stopService();
        }
    }

    @Override
    public void onTaskFailed(int id, int errorCode) {
        Log.i(TAG, "http onFailed errorCode = " + errorCode);
        switch (id) {
            case 1001:
            case 1002:
                onObtainTaskFailed(id);
                break;
            case 2001:
            case 2002:
                onImageTaskFailed(id);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskSuccess(int id) {
        switch (id) {
            case 1001:
            case 1002:
                onObtainTaskSuccess(id);
                break;
            case 2001:
            case 2002:
                onImageTaskSuccess(id);
                break;
            default:
                stopService();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logWithTag(TAG, "onCreate");
        if (obtainTaskMap == null)
            obtainTaskMap = new HashMap<Integer, BaseTask>();

        if (obtainImageTaskMap == null)
            obtainImageTaskMap = new HashMap<Integer, AcScreenImageTask>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllTasks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startObtainTasks();
        return START_STICKY;
    }
}
