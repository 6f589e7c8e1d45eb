/*
 * Runs as a timer task that keeps the local trash-path database in step with a cloud service, and
 * also answers on-demand queries for unknown paths. Each run checks the network and an 8-hour
 * interval stored in TrashPrefs. It then starts a background round that either posts the local
 * database version (uploadLocalDb) or queues recently changed local rows and posts them in batches
 * (applyLocalRecords, then syncCloudPaths). queryUnknownPaths runs on the caller's thread, drains
 * the text record queue batch by batch and reports each reply to a QueryCallback. Every reply that
 * decrypts and parses goes through CloudTrashQuery to CleanDatabaseHelper.handleCmds, with command
 * code 10, 11 or 12.
 */
package com.baidu.androidstore.clean.trash.cloud;

import android.util.Pair;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.cache.CloudTrashInfo;
import com.baidu.androidstore.clean.cache.TrashPrefs;
import com.baidu.androidstore.clean.media.query.CleanDatabaseHelper;
import com.baidu.androidstore.clean.media.query.FilePathBean;
import com.baidu.androidstore.clean.scan.cache.stats.queue.RecordQueue;
import com.baidu.androidstore.clean.scan.cache.stats.queue.TextRecord;
import com.baidu.androidstore.clean.scan.cache.stats.queue.TextRecordQueue;
import com.baidu.androidstore.clean.locale.LanguageCompat;
import com.baidu.androidstore.clean.net.ApiRequest;
import com.baidu.androidstore.clean.net.DxLog;
import com.baidu.androidstore.clean.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CloudPathSync extends TimerTask {
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static volatile CloudPathSync instance = new CloudPathSync();
    /**
     * Guards run against overlapping calls. It is cleared as soon as run returns, because the
     * actual work happens on the thread that startSyncRound spawns.
     */
    private volatile boolean running = false;
    /**
     * True while a background round is in progress. startSyncRound sets it before starting the
     * thread and the thread clears it when its round ends, so any second round is refused in the
     * meantime.
     */
    volatile boolean fetching = false;

    private CloudPathSync() {
    }

    public static CloudPathSync getInstance() {
        return instance;
    }

    /**
     * Prefixes one segment with a slash, e.g. "cache" becomes "/cache"; buildPathList joins these
     * pieces to form whole paths.
     */
    private String toPath(String segment) {
        StringBuffer sb = new StringBuffer();
        sb.append("/");
        sb.append(segment);
        return sb.toString();
    }

    /**
     * @param first  paths list placed under /android/data
     * @param second paths list
     * @return the paths of second, then those of first, for reporting the display data.
     */
    private List<String> buildPathList(List<TextRecord> first, List<TextRecord> second) {
        // Null segments are skipped and each path ends in a slash. Example: a second-list record
        // ("tencent", "logs", null) gives "/tencent/logs/", and a first-list record ("com.app",
        // "cache", null) gives "/android/data/com.app/cache/". queryUnknownPaths passes the pair
        // batch as first and the triple batch as second, matching how buildPathRequestJson puts
        // the pair batch under the android/data key.
        List<String> retval = new ArrayList<String>();
        for (TextRecord record : second) {
            StringBuffer sb = new StringBuffer();
            if (record.firstValue != null) {
                sb.append(toPath(record.firstValue));
            }
            if (record.secondValue != null) {
                sb.append(toPath(record.secondValue));
            }
            if (record.thirdValue != null) {
                sb.append(toPath(record.thirdValue));
            }
            sb.append("/");
            retval.add(sb.toString());
        }
        for (TextRecord record : first) {
            StringBuffer sb = new StringBuffer();
            sb.append("/android/data");
            if (record.firstValue != null) {
                sb.append(toPath(record.firstValue));
            }
            if (record.secondValue != null) {
                sb.append(toPath(record.secondValue));
            }
            if (record.thirdValue != null) {
                sb.append(toPath(record.thirdValue));
            }
            sb.append("/");
            retval.add(sb.toString());
        }
        return retval;
    }

    /**
     * Returns true only when the network is up and at least 8 hours (8 * 3600 * 1000 = 28,800,000
     * ms) have passed since the stored update time.
     */
    private boolean shouldUpdate() {
        // if network unavailable, skip
        if (!NetworkUtils.isNetworkAvailable(StoreApplication.getAppContext())) {
            return false;
        }
        long now = System.currentTimeMillis();
        long lastupd = TrashPrefs.getUpdateTime();
        // Storing now and returning false on the first call means the first sync happens 8 hours
        // after the first run, not immediately.
        if (lastupd == 0) { // first loop, record the updating time
            TrashPrefs.setUpdateTime(now);
            return false;
        }
        // interval between 2 times is larger than 8 hours, should update
        return (now - lastupd) >= 8 * 3600 * 1000;
    }

    /**
     * Sends queued id/time records in batches until buildIdTimeJson returns null because no batch
     * is left. A non-200 reply ends the loop at once, and any exception ends it silently. In both
     * cases the finally block still stamps the update time, so the next attempt waits another 8
     * hours.
     */
    final void syncCloudPaths() {
        // keep requesting until no queued records are left
        try {
            String poststr = CloudTrashQuery.buildIdTimeJson();
            while (poststr != null) {
                if (LogConfig.enabled) {
                    DxLog.debug("TrashQueryCloud", "=================================");
                    DxLog.debug("TrashQueryCloud", "云端路径请求：请求的json = " + poststr);
                }
                // The same language code is sent as both query parameters and is passed to
                // parseResponse so that parsed items are tagged with its language id.
                String language = LanguageCompat.getCurrentLanguage(StoreApplication.getAppContext());
                // request API for cloud trash
                String remoteUrl = "http://api.cleaner.example/gc/updatePath?dulocal=" + language + "&lang=" + language;
                Pair<Integer, String> responsePair = ApiRequest.postWithStatus(StoreApplication.getAppContext(), remoteUrl, poststr, null, "utf-8");
                int responseCode = responsePair.first;
                String contentString = responsePair.second;
                if (LogConfig.enabled) {
                    DxLog.debug("TrashQueryCloud", "云端路径请求： responseCode =  " + responseCode + ",  contentString =" + contentString);
                }
                if (responseCode != 200) {
                    return;
                }
                List<CloudTrashInfo> items = CloudTrashQuery.parseResponse(contentString, language);
                // request successfully, now a write command is executed to update the database
                if (items != null && items.size() > 0) {
                    CleanDatabaseHelper.getInstance().handleCmds(null, items, 10);
                }
                poststr = CloudTrashQuery.buildIdTimeJson();
            }
        } catch (Exception e) {
            if (LogConfig.enabled) {
                DxLog.debug("TrashQueryCloud", "云端路径请求：异常信息 " + e);
            }
        } finally {
            // alter the updating time, avoid multiple requests at a short time period
            TrashPrefs.setUpdateTime(System.currentTimeMillis());
        }
    }

    /**
     * Unlike syncCloudPaths, the update time is stamped after the try block rather than in a
     * finally block. Because every Exception is caught, the stamp still runs after a failed
     * request.
     */
    final void uploadLocalDb() {
        CleanDatabaseHelper helper = CleanDatabaseHelper.getInstance();
        // Posts the local database version and its newest timestamp as one JSON object; there is
        // no batching, so this round makes a single request.
        String postjson = CloudTrashQuery.buildVersionJson(
                String.valueOf(helper.getVersion()), helper.getMaxTimestamp()
        );
        try {
            if (LogConfig.enabled) {
                DxLog.debug("TrashQueryCloud", "=================================");
                DxLog.debug("TrashQueryCloud", "本地数据库更新 ： 请求json = " + postjson);
            }
            // request API for cloud trash
            String language = LanguageCompat.getCurrentLanguage(StoreApplication.getAppContext());
            String remoteUrl = "http://api.cleaner.example/gc/updateDB?dulocal=" + language + "&lang=" + language;
            Pair<Integer, String> responsePair = ApiRequest.postWithStatus(StoreApplication.getAppContext(), remoteUrl, postjson, null, "utf-8");
            int responseCode = responsePair.first;
            if (LogConfig.enabled) {
                DxLog.debug("TrashQueryCloud", "本地数据库更新：responseCode = " + responseCode + ", content = " + responsePair.second);
            }
            // Only a 200 reply with a body is parsed. The parsed list goes to handleCmds with code
            // 11 exactly as returned, which can be null if parsing failed.
            if (responseCode == 200 && responsePair.second != null) {
                List<CloudTrashInfo> uninstallResidualCloudBeanArrayList = CloudTrashQuery.parseResponse(
                        responsePair.second, language);
                // request successfully, now a write command is executed to update the database
                helper.handleCmds(
                        null, uninstallResidualCloudBeanArrayList, 11);
            }
        } catch (Exception e) {
            if (LogConfig.enabled) {
                DxLog.debug("TrashQueryCloud", "本地数据库的更新，异常信息" + e);
            }
        }
        // alter the updating time, avoid multiple requests at a short time period
        TrashPrefs.setUpdateTime(System.currentTimeMillis());
    }

    /**
     * Copies recent rows into RecordQueue as (rowId, updateTime) pairs so that buildIdTimeJson can
     * later take them as batches. A null or empty query result leaves the queue as it is.
     */
    final void applyLocalRecords() {
        List<FilePathBean> list = CleanDatabaseHelper.getInstance().queryRecentFiles();
        if (list == null || list.isEmpty()) {
            return;
        }
        RecordQueue queue = RecordQueue.getInstance();
        for (FilePathBean bean : list) {
            queue.addRecord(bean.rowId, bean.updateTime);
        }
    }

    /**
     * Returns at once without blocking, and does nothing while a round is already fetching. count
     * is the stored round counter: a remainder of 1 or 2 after dividing by 3 uploads the local
     * database and increments the counter, and a remainder of 0 resets it and queries the cloud.
     * Example: count 4 leaves 1, so it is an upload round; count 3 leaves 0, so it is a cloud
     * round.
     */
    public void startSyncRound(final int count) {
        if (fetching) {
            return;
        }
        fetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // two of every three rounds update the local database, the third queries the cloud paths
                if (count % 3 == 1 || count % 3 == 2) {
                    uploadLocalDb();
                    // update local db updating count
                    TrashPrefs.incrementUpdateCount();
                } else { // reset the local count and query stuff from cloud
                    TrashPrefs.resetUpdateCount();
                    // The local records must be in the queue before syncCloudPaths starts draining
                    // it, so this call has to come first.
                    applyLocalRecords();
                    syncCloudPaths();
                }
                fetching = false;
            }
        }).start();
    }

    /**
     * Runs synchronously on the caller's thread. Each pass posts one triple batch and one pair
     * batch from TextRecordQueue, then takes the next two batches. The loop stops when both
     * batches are empty (buildPathRequestJson returns null), on a non-200 reply, or on any
     * exception.
     */
    public void queryUnknownPaths(QueryCallback callback) {
        long start = System.currentTimeMillis();
        List<TextRecord> tripleRecords = TextRecordQueue.getInstance().takeTripleBatch();
        List<TextRecord> pairRecords = TextRecordQueue.getInstance().takePairBatch();
        List<String> totalPaths = new ArrayList<String>(); // all paths here
        List<CloudTrashInfo> totalItems = new ArrayList<CloudTrashInfo>();
        try {
            String postData = CloudTrashQuery.buildPathRequestJson(tripleRecords, pairRecords);
            if (LogConfig.enabled) {
                DxLog.debug("TrashQueryCloud", "=================================");
                DxLog.debug("TrashQueryCloud", "未知路径请求 ：请求的 json =  " + postData);
            }
            int responseCode;
            String content; // response string
            // onStart fires only when the first batches hold something to send, so an empty queue
            // goes straight to onFinish without onStart.
            if (callback != null && postData != null) {
                callback.onStart();
            }
            String language = LanguageCompat.getCurrentLanguage(StoreApplication.getAppContext());
            while (postData != null) {
                // request API for cloud trash
                String remoteUrl = "http://api.cleaner.example/gc/getUnknownPath?dulocal=" + language + "&lang=" + language;
                Pair<Integer, String> responsePair = ApiRequest.postWithStatus(StoreApplication.getAppContext(), remoteUrl, postData, null, "utf-8");
                responseCode = responsePair.first;
                content = responsePair.second;
                if (LogConfig.enabled) {
                    DxLog.debug("TrashQueryCloud", "未知路径请求 ：responseCode = " + responseCode + "contentString = " + content);
                }
                if (responseCode != 200) {
                    if (callback != null) {
                        callback.onFailure(responseCode);
                    }
                    break;
                }
                // Display paths are built from the records that belong to this request, before the
                // next batches are taken.
                List<String> paths = buildPathList(pairRecords, tripleRecords);
                List<CloudTrashInfo> items = CloudTrashQuery.parseResponse(content, language);
                // add to total items
                if (paths != null) {
                    totalPaths.addAll(paths);
                }
                if (items != null) {
                    totalItems.addAll(items);
                }
                // listener onResult method run
                if (callback != null) {
                    callback.onResult(paths, items);
                }
                tripleRecords = TextRecordQueue.getInstance().takeTripleBatch();
                pairRecords = TextRecordQueue.getInstance().takePairBatch();
                postData = CloudTrashQuery.buildPathRequestJson(tripleRecords, pairRecords);
            }
        } catch (Exception e) {
            if (LogConfig.enabled) {
                DxLog.debug("TrashQueryCloud", "未知路径请求 ：异常信息" + e);
            }
        }
        // Paths and items gathered from every successful batch are written once, with code 12, and
        // only when a callback was given; without a callback the replies are discarded. This also
        // runs after a failure or exception, writing whatever was gathered up to that point.
        if (callback != null) {
            CleanDatabaseHelper helper = CleanDatabaseHelper.getInstance();
            helper.handleCmds(totalPaths, totalItems, 12);
            callback.onFinish();
        }
        if (LogConfig.enabled) {
            // time consumption for current task
            DxLog.debug("TrashQueryCloud", "未知路径请求 ：使用时间 = " + (System.currentTimeMillis() - start));
        }
    }

    @Override
    public void run() {
        // lock condition, each time only one syncing task is allowed
        if (running) {
            return;
        }
        // running covers only the checks and the thread start; overlapping rounds are actually
        // prevented by the fetching flag inside startSyncRound.
        running = true;
        // do query and data update
        if (shouldUpdate()) {
            startSyncRound(TrashPrefs.getUpdateCount());
        }
        running = false;
    }
}
