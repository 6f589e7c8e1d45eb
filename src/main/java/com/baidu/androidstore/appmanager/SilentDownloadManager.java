/*
 * Keeps a list of apps to download silently in the background and starts their downloads. start or
 * fetchSilentData, the latter possibly via scheduleSilent after a random delay, set the startup
 * type to 4 and run an AppOperationListTask with id 3. Its callbacks call refreshSilentApps, which
 * rebuilds silentAppMap from the task's list minus the apps shouldSkipApp rejects. It then
 * notifies SilentTaskListeners and lets checkSilentDownloads download apps that are neither
 * installed nor already downloaded with their file present. A state listener registered in init
 * copies state changes onto map entries until stop removes it.
 */
package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.AppOperationListTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SilentDownloadManager implements  CacheTaskCallback{
    public static final String TAG = SilentDownloadManager.class.getSimpleName();

    private static SilentDownloadManager instance;
    
    private final Context context;
    private AppOperationListTask appListLoader;
    private AppDownloadManager downloadManager;
    private AppInstallManager installedManager;
    /**
     * Silent apps keyed by cache key, cleared and refilled from the task's list on each delivery.
     */
    ConcurrentHashMap<String, AppInfoOv> silentAppMap;
    List<SilentTaskListener> listeners;
    private Handler handler;
    
    /**
     * -1 until set; start and fetchSilentData set 4, and checkSilentDownloads falls back to 1
     * while it is still negative; passed as the startup type of each silent download.
     */
    private int silentType = -1;


    /**
     * Registered without a filter, so it sees every state; it looks the package name up in
     * silentAppMap and, on a hit, stores the state on that entry and refills its update info.
     */
    private AppStateChangeListener stateListener = new AppStateChangeListener() {
        @Override
        public void onAppStateChanged(String packageName, AppState state) {
            AppInfoOv info = silentAppMap.get(packageName);
            if (info != null) {
                info.setState(state);
                ObtainDataUtils.fillUpdateInfoFrom(AppManager.getInstance(StoreApplication.getAppContext()), packageName, info);
            }
        }
    };

    public SilentDownloadManager(Context c){
        context = c;
        init();
    }

    /**
     * Synchronized so concurrent first calls build one instance; the application context is kept
     * rather than the caller's.
     */
    public synchronized static SilentDownloadManager getInstance(Context c) {
        if(instance == null){
            instance = new SilentDownloadManager(c.getApplicationContext());        }
        return instance;
    }

 
    /**
     * Fetches the silent list again after a random delay between minTime and maxTime.
     */
    public static void scheduleSilent(Context context, long minTime,long maxTime){
        final SilentDownloadManager manager = getInstance(context);
        // Math.random is in [0, 1), so delay falls in [minTime, maxTime) milliseconds; for 1800000
        // and 43200000 with random 0.5 it is 1800000 + 20700000 = 22500000 ms. maxTime must not be
        // below minTime.
        long delay = minTime + (long) (Math.random() * (maxTime - minTime));
        manager.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.fetchSilentData();
            }
        }, delay);
    }
    
    /**
     * Loads the silent list as task 3; with check, the cached list is handed on first
     * (onCacheSuccess), then the server's (onSuccess).
     */
    private void refreshSilent(boolean check){
        // Cancels any earlier list task so appListLoader always names the newest one, whose list
        // refreshSilentApps reads.
        if(appListLoader != null){
            appListLoader.cancel();
        }
        appListLoader = new AppOperationListTask(context);
        // onCacheSuccess and onSuccess act only on id 3, so changing it here means changing both
        // switches.
        appListLoader.setTaskId(3);
        appListLoader.setListener(this);
        appListLoader.setHandler(handler);
        appListLoader.setReadCache(check);
        appListLoader.setWriteCache(true);
        HttpTaskManager.getInstance().execute(appListLoader);
    }

    /**
     * 判断该应用是否不适合静默下载
     *
     *
     * @return true 不适合静默下载；false 适合静默下载
     */
    public static boolean shouldSkipApp(AppInfoOv info) {
        // Starts as true so a null info is skipped; checks run in order: minSdk above the device's
        // SDK, an update state, then an installed version code strictly higher than the offered
        // one. Example: installed 120 against offered 110 is skipped, while 110 against 110 is
        // kept.
        boolean filter = true;
        if(info != null){
            String appkey = info.getCacheKey();
            if (info.getMinSdk() > android.os.Build.VERSION.SDK_INT) {
                Logger.d("silent_tag", "filter app="+appkey+", minsdk="+info.getMinSdk() +" > SDK_INT="+ android.os.Build.VERSION.SDK_INT);
            } else if (info.getState() == AppState.UPDATETO || info.getState() == AppState.UPDATABLE) {
                Logger.d("silent_tag", "filter app="+appkey+", is an update");
            } else {
                AppInstallManager installManager = AppInstallManager.getInstance(StoreApplication.getAppContext());
                // 是否已安装包
                InstalledAppInfo installInfo = installManager.getAppInstallByPackage(info.getPackageName());
                if (installInfo != null && installInfo.getVersionCode() > info.getVersionCode()) {
                    Logger.d("silent_tag", "filter app="+appkey+", install versionCode="+installInfo.getVersionCode()+" > download versionCode="+info.getVersionCode());
                } else {
                    filter = false;
                }
            }
        }
        return filter;
    }

    private AppDownloadTask getDownloadTask(AppInfoOv info){
        return downloadManager.getDownloadingTask(info.getCacheKey());
    }

    public static void scheduleDefaultSilent(Context context){
        // 30分钟到12小时
        scheduleSilent(context, 1800000L, 43200000L);
    }

    private AppDownloadTask getTempDownloadTask(AppInfoOv info){
        return downloadManager.getFinishedTask(info.getCacheKey());
    }
    
    
    /**
     * Runs once per constructed instance; the state listener registered here stays until stop, and
     * start does not register it again.
     */
    private void init(){
        handler = new Handler(Looper.getMainLooper());
        downloadManager = AppDownloadManager.getInstance(context);
        installedManager = AppInstallManager.getInstance(context);
        silentAppMap = new ConcurrentHashMap<>();
        listeners = new ArrayList<>();
        AppStateManager.getInstance(context).addStateListener(stateListener);
    }



    private void checkSilentDownloads(){
        if(silentAppMap!=null && !silentAppMap.isEmpty()){
            //使用默认静默下载启动类型
            if(silentType < 0){
                silentType = 1;
            }
            Iterator<AppInfoOv> it = silentAppMap.values().iterator();
            boolean startSilentDownload = false;
            while(it.hasNext()){
                AppInfoOv appInfo = it.next();
                
                // Any installed package is skipped here, whatever its version.
                if(installedManager.getAppInstallByPackage(appInfo.getPackageName()) != null){
                    Logger.d("silent_tag", "checkSilent, app="+appInfo.getName()+" have been installed");
                    continue;
                }
                
                //是否有正在下载的任务
                AppDownloadTask task = getDownloadTask(appInfo);
                // Without an active task, a finished task decides: none means start a download, a
                // complete task whose saved file is gone means download again, and otherwise
                // nothing happens.
                if(task == null){
                    task = getTempDownloadTask(appInfo);
                    if(task == null){
                        //没有已下载，触发静默下载
                        Logger.d("silent_tag", "checkSilent: app have not downloaded,start silent download: "+appInfo.getName());
                        DownloadUtils.downloadAppWithStartupType(context, appInfo, silentType);
                        continue;  //触发静默下载,就直接下一个
                    }else if(task.isDownloadComplete() && !(task.isSaveFileExists())){
                        //已下载任务状态完成，但是安装包被删除了。
                        Logger.d("silent_tag", "checkSilent: app have downloaded, but apk isn't exist, start silent download: "+appInfo.getName());
                        DownloadUtils.downloadAppWithStartupType(context, appInfo, silentType);
                        continue;
                    }
                    Logger.d("silent_tag", "checkSilent: app have downloaded and apk is exist: "+appInfo.getName());
                    
                }else if(task.isBackgroundDownloading()){
                    //有失败的任务，需要刷新下载
                    startSilentDownload = true;
                }
            }

            if(startSilentDownload){
                downloadManager.scheduleRefresh();
            }
            
        }else{
            Logger.d("silent_tag", "triggerStartSilentDownload: list is null");
        }
        
    }


    /**
     * 处理获取到的静默应用列表
     */
    private void refreshSilentApps(){
        // Does nothing without a loader; otherwise the map is cleared first so apps missing from
        // the new list disappear, and a null or empty list leaves it empty while listeners are
        // still notified.
        if(appListLoader != null){
            silentAppMap.clear();
            List<AppInfoOv> list = appListLoader.getApps();
            if(list != null && list.size()>0){
                //过滤静默应用列表
                for(int i=0; i<list.size(); i++){
                    AppInfoOv ov = list.get(i);
                    // Apps that shouldSkipApp rejects are left out; a later entry with an already
                    // seen cache key replaces the earlier one.
                    if(!shouldSkipApp(ov)){
                        silentAppMap.put(ov.getCacheKey(), ov);
                        Logger.d("silent_tag", "add silent app, appKey="+ov.getCacheKey());
                    }
                }
            }
            
            Logger.d("silent_tag", "mSilentAppList size: "+silentAppMap.size());

            //静默后台获取数据监听
            notifySilentListeners();
            //判断静默下载
            checkSilentDownloads();
        }
    }


    /**
     * Reads the cache as well, so a stored list can be processed before the server replies.
     */
    public void start(){
        Logger.d("silent_tag", "init");
        System.currentTimeMillis();
        setSilentType(4);
        refreshSilent(true);
    }

    public void setSilentType(int type){
        silentType = type;
    }

    public void fetchSilentData(){
        Logger.d("silent_tag", "fetchSilentDownloadData");
        // Like start but with cache reading turned off.
        setSilentType(4);
        refreshSilent(false);
    }

    @Override
    public void onCacheSuccess(int taskId) {
        Logger.d("silent_tag", "onCacheSuccess taskId:"+taskId);
        switch(taskId){
            case 3:
                // 请求成功，获取列表数据
                refreshSilentApps();
                break;
            default:
                break;
        }

    }

    /**
     * Cancels the pending list task and unregisters the state listener; since init runs only in
     * the constructor, after a later start map entries get no state updates.
     */
    public void stop(){
        if(appListLoader!= null){
            appListLoader.cancel();
        }
        AppStateManager.getInstance(context).removeStateListener(stateListener);
    }

    public void addListener(SilentTaskListener listener) {
        synchronized (listeners) {
            // Null and duplicate listeners are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(SilentTaskListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The apps of the silent list, as last fetched and filtered.
     */
    public List<AppInfoOv> getAppList() {
        // A new list on each call, but it shares the AppInfoOv objects with the map.
        return new ArrayList<AppInfoOv>(silentAppMap.values());
    }

    /**
     * Whether the silent list holds the app of this cache key.
     */
    public boolean contains(String key) {
        // The null check matters because ConcurrentHashMap.containsKey throws NullPointerException
        // for a null key.
        return key != null && silentAppMap.containsKey(key);
    }

    /**
     * Whether an app of the silent list is being downloaded.
     */
    public boolean isTaskActive() {
        // Keys are cache keys, as getDownloadingTask expects; returns at the first match, and
        // false for an empty map.
        for (String key : silentAppMap.keySet()) {
            if (downloadManager.getDownloadingTask(key) != null) {
                return true;
            }
        }
        return false;
    }

    public void notifySilentListeners(){
        UiUtils2.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Listeners run under the list lock, so onSilentTask must not add listeners, which
                // would make the for-each iterator throw ConcurrentModificationException.
                synchronized (listeners) {
                    for(SilentTaskListener l : listeners){
                        l.onSilentTask();
                    }
                }
            }
        });
    }


    @Override
    public void onFailed(int taskId, int msgCode) {
        // Only logs; silentAppMap keeps its previous contents and nothing is rescheduled here.
        Logger.d("silent_tag", "task failed taskId"+taskId);
    }

    @Override
    public void onSuccess(int taskId) {
        Logger.d("silent_tag", "onSuccess taskId:"+taskId);
        switch(taskId){
            case 3:
                // 请求成功，获取列表数据
                refreshSilentApps();
                break;
            default:
                break;
        }
        
    }
    
}
