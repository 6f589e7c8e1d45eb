/*
 * Fetches splash data and images in the background and stores the results in SplashPrefs for
 * SplashScreenLoader. startPreload sends one data request per list, and each accepted reply goes
 * to processOverlay, which names the local image file from the image URL and end time. An image
 * that is already on disk is saved at once; otherwise it is downloaded under a second task id and
 * saved on success. A finished download resets the activity image's click state when it was the
 * activity image and starts a thread that deletes expired or unrecognized files in the splash
 * directory.
 */
package com.baidu.androidstore.entrance.splashscreen;

import android.content.Context;
import android.os.Handler;

import com.baidu.androidstore.config.SplashPrefs;
import com.baidu.androidstore.entrance.splashscreen.request.SplashDataRequest;
import com.baidu.androidstore.entrance.splashscreen.request.SplashImageRequest;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * 闪屏功能管理类。
 */
public class SplashScreenManager {
    /*
     * 活动图和节日图对应的列表ID
     */
    private static final int[] preloadRequestIds = new int[] {
            44125,
            44124 };
    /*
     * 活动图和节日图的任务ID
     */
    private static final int[] preloadTaskIds = new int[] {
            1001,
            1002 };

    /**
     * Double-checked lazy singleton. volatile makes the fully built instance visible to other
     * threads, and only the application context is kept, so no activity is held.
     */
    private static volatile SplashScreenManager instance = null;
    private Context context;
    /**
     * Set while a cleanup thread runs. startCleanup starts no new thread while it is set, and the
     * thread clears it when done.
     */
    Thread workerThread;

    private SplashScreenManager(Context context) {
        this.context = context;
    }

    public static SplashScreenManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SplashScreenManager.class) {
                if (instance == null) {
                    instance = new SplashScreenManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否需要下载图片。
     */
    final synchronized void processOverlay(int taskId, SplashScreenOv m) {
        // 记录下当前结束时间与图片名的后面，判断是否有过期图片。
        String endTaskName = m.getEndTime();
        // The end time becomes part of the file name, so the same image URL with a new end time
        // gets a new file. startCleanup recognizes these names by the apostrophes escapeColons
        // puts in.
        endTaskName = SplashImageUtils.escapeColons(endTaskName);
        String fileName = SplashImageUtils.buildImagePath(m.getImg(), endTaskName);
        m.setFilePath(fileName);
        if (DeviceUtils.fileExists(fileName)) {
            // 不需要下载，直接保存
            saveOverlay(taskId, m);
        } else {
            // 需要下载
            downloadOverlay(taskId, m);
        }
    }

    /**
     * 下载splash screen的图片。
     */
    private synchronized void downloadOverlay(int taskId, SplashScreenOv m) {
        // 下载图片之前，要修改任务ID
        switch (taskId) {
            // Download ids are the data ids plus 1000: 1001 becomes 2001 and 1002 becomes 2002,
            // and any other id falls back to 2001. saveOverlay accepts both forms.
            case 1002:
                taskId = 2002;
                break;
            case 1001:
            default:
                taskId = 2001;
                break;
        }
        final SplashImageRequest request = new SplashImageRequest(context);
        request.setTaskId(taskId);
        request.setSplashScreen(m);
        request.setPath(m.getFilePath());
        request.setHandler(new Handler());
        request.setTaskListener(new TaskCallback() {

            @Override
            public void onFailed(int taskId, int errorCode) {
                // On failure, the file at the target path is removed so that neither a later
                // processOverlay nor the loader's fileExists check picks it up.
                SplashScreenOv model = request.getSplashScreen();
                // 删除下载失败的图片
                String filePath = model.getFilePath();
                deleteFile(filePath);
            }

            @Override
            public void onSuccess(int taskId) {
                SplashScreenOv model = request.getSplashScreen();
                // 这里的taskId是图片下载任务ID，保存时据此区分活动图和节日图
                saveOverlay(taskId, model);
                // Only a new activity image clears the clicked flag and the skip count; a festival
                // download leaves them unchanged.
                if (taskId == 2001) {
                    // 当只有活动图被替换时，将点击标记刷新。
                    resetSplashState();
                }
                // 清理过期的图片文件
                startCleanup();
            }
        });
        HttpTaskManager.getInstance().execute(request);
    }

    /**
     * 请求所有Splash数据。
     */
    public void startPreload() {
        // Nothing is requested without a network. Both requests are sent at once, each with its
        // own Handler created on the calling thread, so that thread needs a Looper.
        if (DeviceUtils.isNetworkAvailable(context)) {
            for (int i = 0; i < preloadTaskIds.length; i++) {
                final SplashDataRequest request = new SplashDataRequest(context);
                request.setTaskId(preloadTaskIds[i]);
                request.setListId(preloadRequestIds[i]);
                request.setHandler(new Handler());
                request.setListener(new TaskCallback() {

                    @Override
                    public void onFailed(int taskId, int errorCode) {
                        request.cancel();
                    }

                    @Override
                    public void onSuccess(int taskId) {
                        // Replies rejected by isAvailable are dropped, leaving the stored prefs as
                        // they were.
                        if (request != null && request.isAvailable()) {
                            SplashScreenOv m = request.getSplashScreen();
                            processOverlay(taskId, m);
                        }
                    }
                });
                HttpTaskManager.getInstance().execute(request);
            }
        }
    }

    /**
     * 保存闪屏数据。
     * 
     * @param taskId 任务ID
     * @param m 返回bean
     */
    public synchronized void saveOverlay(int taskId, SplashScreenOv m) {
        String beanString;
        try {
            // If serialization fails, nothing is stored and the previous JSON stays.
            beanString = JsonHelper.toJsonString(m);
        } catch (JsonException e) {
            e.printStackTrace();
            return;
        }
        // Any task id other than the four listed is ignored.
        switch (taskId) {
            case 1001:
            case 2001:
                SplashPrefs.getInstance(context).setActiveSplash(beanString);
                break;
            case 1002:
            case 2002:
                SplashPrefs.getInstance(context).setFestivalSplash(beanString);
                break;
            default:
                break;
        }
    }

    /**
     * 删除文件。
     */
    public void deleteFile(String filePath) {
        if (DeviceUtils.fileExists(filePath)) {
            DeviceUtils.deleteFile(filePath);
        }
    }

    /**
     * 重置闪屏界面的点击状态。
     */
    public void resetSplashState() {
        // 将点击状态及点击次数置为初始状态
        SplashPrefs.getInstance(context).setActiveIsClicked(false);
        SplashPrefs.getInstance(context).setClickSkipTimes(0);
    }

    /**
     * 清理闪屏的数据。
     */
    public void startCleanup() {
        if (workerThread == null) {
            // The thread nulls workerThread in its finally block, so a later call can start a new
            // pass.
            workerThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        File splashCachedDir = SplashImageUtils.getSplashDirectory();
                        if (splashCachedDir != null) {
                            File[] files = splashCachedDir.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                File f = files[i];
                                String name = f.getName();
                                // Only names holding both an apostrophe and ".jpg" are parsed, and
                                // the end time is the text between the last '_' and the last
                                // ".jpg", so <name>_<time>.jpg yields <time>. The current time is
                                // escaped the same way, so both strings share one form before
                                // compareDate.
                                if (name.contains("'") && name.contains(".jpg")) {
                                    int start = name.lastIndexOf("_");
                                    int end = name.lastIndexOf(".jpg");
                                    final String endTime = name.substring(start + 1, end);
                                    final String currTime = SplashImageUtils
                                            .escapeColons(DateFormatUtils.format(Locale.US, new Date(),
                                                    "yyyy-MM-dd HH:mm:ss"));
                                    // A file is deleted once the current time is past its end
                                    // time; an equal time keeps it. Any exception ends the pass
                                    // without deleting the remaining files.
                                    if (DeviceUtils.compareDate(currTime, endTime) > 0) {
                                        f.delete();
                                    }
                                } else {
                                    // 删除命名不符合规则的文件
                                    f.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Do nothing
                    } finally {
                        if (workerThread != null) {
                            workerThread = null;
                        }
                    }
                }
            });
            workerThread.start();
        }
    }

}
