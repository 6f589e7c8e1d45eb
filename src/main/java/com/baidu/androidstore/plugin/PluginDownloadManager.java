/*
 * Queues plugin file downloads on a background pool, checks each file's md5 and reports the result
 * to the request's listener. download() records a request by key and hands a Task to the pool, or
 * parks it in the waiting map while downloads are disallowed; setAllowDownload(true) resubmits the
 * parked requests. Task.run deletes any old file, downloads, checks the hash, and then
 * notifyResult removes the key and calls the listener. Between download() and the end of its Task,
 * a key counts as added and repeated requests for it are ignored.
 */
package com.baidu.androidstore.plugin;

import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageFileUtils;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PluginDownloadManager {

    static final String TAG = PluginDownloadManager.class.getName();

    private int mMaxDownloadSize = 1;

    private static final int CONNECTION_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private boolean mAllowDownload = true;

    /**
     * Keys handed to the pool whose Task has not finished; Task.notifyResult removes them.
     */
    private ConcurrentHashMap<String, PluginDownloadInfo> mRequestDownloads = new ConcurrentHashMap<String, PluginDownloadInfo>();

    /**
     * Requests held while downloads are disallowed, keyed like mRequestDownloads.
     */
    private ConcurrentHashMap<String, PluginDownloadInfo> mWaitingDownload = new ConcurrentHashMap<String, PluginDownloadInfo>();

    private ThreadPoolExecutor mPool;

    private static PluginDownloadManager sInstance = new PluginDownloadManager();

    private void preparePool() {
        if (mPool == null || mPool.isShutdown()) {
            // With zero core threads and an unbounded queue, the executor starts one worker and
            // queues the rest, so tasks run one after another; the idle worker exits after 30
            // seconds.
            mPool = new ThreadPoolExecutor(0, mMaxDownloadSize, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    public static PluginDownloadManager sharedInstance() {
        return sInstance;
    }

    public synchronized void download(PluginDownloadInfo info) {
        // The key is checked before the allow flag, so a duplicate request is dropped whether or
        // not downloads are allowed.
        if (isAdded(info.key)) {
            Logger.debug(TAG, "plugin:" + info.url + " already downloading");
            return;
        }

        if (!mAllowDownload) {
            Logger.warn(TAG, "not allow download right now, waiting");
            mWaitingDownload.put(info.key, info);
            return;
        }

        // The key is recorded before execution, so a second call made while this request is still
        // queued sees it as added.
        mRequestDownloads.put(info.key, info);
        preparePool();

        mPool.execute(new Task(info));
    }

    public boolean isAdded(String key) {
        return mRequestDownloads.containsKey(key) || mWaitingDownload.containsKey(key);
    }

    public synchronized void setAllowDownload(boolean allow) {
        mAllowDownload = allow;
        // Resubmitting goes through download() with mAllowDownload already true, so each parked
        // request goes to the pool; the monitor is reentrant, so the nested synchronized call does
        // not block.
        if (allow && mWaitingDownload.size() > 0) {
            Iterator<Map.Entry<String, PluginDownloadInfo>> iterator = mWaitingDownload.entrySet().iterator();
            while (iterator.hasNext()) {
                PluginDownloadInfo info = iterator.next().getValue();
                // drop it from the waiting list first, otherwise download() sees it as already added
                iterator.remove();
                download(info);
            }
            mWaitingDownload.clear();
        }
    }

    /**
     * Communicate DownloadManager and worker thread.
     */
    public interface OnDownloadListener {

        /**
         * callback when download is finish
         * 
         * @param info contains download result status
         */
        public void onDownloadSuccess(PluginDownloadInfo info);

        public void onDownloadFailed(PluginDownloadInfo info);
    }

    public static class PluginDownloadInfo {

        public Object tag;

        public String key;

        public String url;

        public String savePath;

        public String md5;

        public OnDownloadListener listener;

        /**
         * Passed to StorageFileUtils.downloadToFile together with the 15 s connect and 30 s read
         * timeouts.
         */
        public long limitedContentLength;

    }

    class Task implements Runnable {

        private PluginDownloadInfo info;

        public Task(PluginDownloadInfo info) {
            this.info = info;
        }

        /**
         * Removes the key before calling the listener, so a listener may request the same key
         * again; the callback runs on the pool thread.
         */
        public void notifyResult(boolean success) {
            mRequestDownloads.remove(info.key);
            if (info.listener != null) {
                if (success) {
                    info.listener.onDownloadSuccess(info);
                } else {
                    info.listener.onDownloadFailed(info);
                }
            }
        }

        @Override
        public void run() {
            boolean writeFile = false;
            boolean ok = true;

            // An old file at savePath is deleted first; if that deletion fails, the download is
            // reported as failed without touching the network.
            File saveFile = new File(info.savePath);
            if (saveFile.exists()) {
                Logger.debug(PluginDownloadManager.TAG,
                        "file exist, delete it:" + info.savePath);
                if (!saveFile.delete()) {
                    ok = false;
                }
            }

            if (!ok) {
                Logger.debug(PluginDownloadManager.TAG, "can't download plugin:"
                        + info.url + " delete old failed");
                notifyResult(false);
                return;
            }

            // download file
            try {
                StorageFileUtils.downloadToFile(new URL(info.url),
                        saveFile, CONNECTION_TIMEOUT, READ_TIMEOUT, info.limitedContentLength);
            } catch (Exception e) {
                Logger.error(PluginDownloadManager.TAG, "download plugin failed:"
                        + info.url + " exp:" + e.getMessage());

                // A partly written file is removed so no incomplete plugin stays at savePath.
                if (saveFile.exists()) {
                    saveFile.delete();
                }

                notifyResult(false);
                return;
            }

            Logger.debug(PluginDownloadManager.TAG, "check md5:" + info.md5);
            // check md5; a plugin without md5 counts as failed
            if ((info.md5 != null) && (!TextUtils.isEmpty(info.md5))) {

                File checkFile = new File(info.savePath);
                // On a hash mismatch the file is deleted and writeFile stays false, so the
                // listener gets onDownloadFailed.
                if (!StorageFileUtils.isFileHashEqual(checkFile, info.md5)) {
                    Logger.error(PluginDownloadManager.TAG,
                            "plugin md5 check failed: " + info.url + " path:" + info.savePath);
                    checkFile.delete();
                } else {
                    writeFile = true;
                }

            }

            if (writeFile) {
                Logger.debug(PluginDownloadManager.TAG, "plugin download success:"
                        + info.key + " path:" + info.savePath);
                notifyResult(true);
            } else {
                notifyResult(false);
            }
        }

    }

}
