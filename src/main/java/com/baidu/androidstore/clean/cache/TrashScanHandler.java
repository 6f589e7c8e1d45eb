/*
 * Runs a two-phase trash scan and the cleanup that follows it. startScan records the mode flags
 * and calls doScan, which builds quick scanners from quickTypes and deep scanners from deepTypes,
 * then starts one phase. Scanners report back through updateProgress, notifyItemFound, onItemFound
 * and onTypeFinished, and when a phase's finished-type counter reaches its total,
 * checkAllTypesFinished can start the other phase. Found items gather in a TrashCollector that is
 * handed to CollectorHolder once both counters are complete. cleanTrash later deletes the selected
 * items on a background thread, guarded by the cleaning flag.
 */
package com.baidu.androidstore.clean.cache;

import android.content.Context;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.net.TrashPrefs;
import com.baidu.androidstore.clean.stat.TaskExecutor;
import com.baidu.androidstore.clean.scan.task.AppCacheTask;
import com.baidu.androidstore.clean.scan.task.AppMemoryTask;
import com.baidu.androidstore.clean.scan.task.BaseScanner;
import com.baidu.androidstore.clean.scan.task.CleanTaskGroup;
import com.baidu.androidstore.clean.scan.task.ImageFileTask;
import com.baidu.androidstore.clean.scan.task.ResidualScanTask;
import com.baidu.androidstore.clean.scan.task.TrashTraversalScanner;
import com.baidu.androidstore.clean.scan.task.VideoScanner;
import com.baidu.androidstore.clean.scan.manager.CleanManager;
import com.baidu.androidstore.clean.scan.model.CacheStore;
import com.baidu.androidstore.clean.scan.model.CleanCategory;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrashScanHandler {
    private static final String TAG = "TrashScanHandler";

    /**
     * Iterating this copy-on-write list walks a snapshot, so scanner threads can notify listeners
     * while another thread adds one.
     */
    private final CopyOnWriteArrayList<TrashCallback> listeners = new CopyOnWriteArrayList<>();

    private TrashType[] quickTypes;
    private TrashType[] deepTypes;
    /**
     * quickFinished and deepFinished are cancellation flags set by cancelTasks and read by
     * isCancelled; startScan resets only quickFinished.
     */
    private boolean quickFinished = false;
    private boolean cleaning;
    private boolean deepFinished = false;
    /**
     * Maps each quick scanner to the number of quick types it covers; one file scanner can cover
     * both UNINSTALLED_APP and APP_TRASH_FILE, and the residual scanner covers every system-junk
     * type.
     */
    private final HashMap<BaseScanner, Integer> taskCounts = new HashMap<>();
    /**
     * Maps each quick scanner to its share of the 100 progress points; the share is passed to its
     * scan call.
     */
    final HashMap<BaseScanner, Integer> taskProgress = new HashMap<>();

    /**
     * These count types, not scanners; they are compared with quickScanned and deepScanned, which
     * onTypeFinished raises by one per call.
     */
    private int quickTaskCount;
    private int deepTaskCount;

    private TrashCollector trashManager;
    private boolean deepMode = false;
    private String[] paths;
    private boolean sequential = true;

    private final Context context;
    /**
     * One of the MODE_ constants, set by startScan; it selects which file scanner each phase
     * builds.
     */
    private int scanMode = -1;
    private static final int MODE_EXT = 0;
    private static final int MODE_INT = 1;
    private static final int MODE_EXT_INT = 2;
    private static final int MODE_COMP = -1;
    private static final int QUICK_PROGRESS_MAX = 100;

    private int quickProgress = 0;
    private int deepProgress = 0;

    private int quickScanned = 0;
    private int deepScanned = 0;

    private AppMemoryTask memTask;
    private CleanTaskGroup trashFileTask;
    CleanTaskGroup trashFileTaskPublic;
    private TrashTraversalScanner regularFileTask;
    TrashTraversalScanner regularFileTaskPublic;
    private TrashTraversalScanner regularFileTaskDeep;
    ImageFileTask imageTask;
    VideoScanner videoTask;
    ResidualScanTask residualTask;
    private final boolean defaultFlag;

    List<BaseScanner> quickTasks;
    private List<BaseScanner> deepTasks;
    private ArrayList<TrashType> ignoredTypes;

    /**
     * Takes the app context from StoreApplication; defaultFlag is fixed to false, so
     * isDefaultTrash always returns false.
     */
    protected TrashScanHandler(TrashType[] quickTypes, TrashType[] deepTypes) {
        context = StoreApplication.getAppContext();
        this.quickTypes = quickTypes;
        this.deepTypes = deepTypes;
        trashManager = new TrashCollector();
        defaultFlag = false;
    }

    /**
     * Ignores null and any callback already registered, so a repeated startScan with the same
     * callback does not double its events.
     */
    private void addListener(TrashCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * Runs on the TrashClean thread. Progress is reported before each item is handled, so with 4
     * items the listener sees 0, 25, 50 and 75, then onFinished with the summed sizes. cleanTrash
     * only calls this with a nonempty list, so totalCount is never zero.
     */
    private void doClean(boolean isDeep, ProgressListener progressListener, List<TrashItem> trashes) {
        Logger.log(TAG, "doClean==");
        int totalCount = trashes.size();
        int progress;
        long totalCleanSize = 0;
        int index = 0;
        boolean isCacheTrashCleaned = false;
        for (TrashItem item : trashes) {
            totalCleanSize += item.size;
            progress = index * 100 / totalCount;
            progressListener.onProgress(progress, item.size, item.type);
            // All APP_CACHE items share one markCacheCleaned call; the flag keeps it from
            // repeating per item.
            if (item.type == TrashType.APP_CACHE) {
                if (!isCacheTrashCleaned) {
                    AppCacheTask.markCacheCleaned(context);
                    isCacheTrashCleaned = true;
                }
            } else if (!isDeep && (item.type == TrashType.APP_TRASH_FILE || item.type == TrashType.APP_TRASH_REGULAR_FILE)) {
                item.deleteWithSuffix(".apk");
            } else if (item.type == TrashType.SPECIAL_CLEAN) {
                cleanCacheTrash(item);
            } else {
                item.deleteFile();
            }

            index++;
        }

        // Cleared before onFinished so that a listener can start another clean from inside the
        // callback.
        cleaning = false;
        progressListener.onFinished(totalCleanSize, isDeep);
    }

    /**
     * Sends the phase's accumulated progress, together with the collector's current total size for
     * that phase, along with the path just scanned.
     */
    private void notifyProgress(boolean isDeep, String path) {
        int progress = isDeep ? deepProgress : quickProgress;
        long totalTrashSize = trashManager.getSize(isDeep);
        for (TrashCallback listener : listeners) {
            listener.onEntry(isDeep, path, progress, totalTrashSize);
        }
    }

    /**
     * Deletes every cached directory recorded for the item's package in the CleanManager store,
     * then empties that category; nothing happens until the store is ready.
     */
    private void cleanCacheTrash(TrashItem item) {
        CacheStore cacheStore = CleanManager.getInstance().getStore();
        if (cacheStore.isReady()) {
            Map<String, CleanCategory> caches = cacheStore.getCaches();
            if (caches != null) {
                CleanCategory category = caches.get(item.pkgName);
                List<MultiPathTrashItem> cacheTrashList = category.getItems();
                Logger.log(TAG, "cacheTrashList=" + cacheTrashList);
                if (cacheTrashList != null && !cacheTrashList.isEmpty()) {
                    for (MultiPathTrashItem cacheTrashDir : cacheTrashList) {
                        Logger.log(TAG, "size=" + cacheTrashDir.size + " path=" + cacheTrashDir.filePath);
                        cacheTrashDir.deleteFile();
                    }
                    category.clearItems();
                }
            }
        }
    }

    private void notifyTypeSize(boolean isDeep, final TrashType type, long size) {
        for (TrashCallback listener : listeners) {
            listener.onItem(isDeep, type, size);
        }
    }

    /**
     * Skips ignored types. App cache and memory each get their own scanner. UNINSTALLED_APP and
     * APP_TRASH_FILE share one file scanner chosen by scanMode, and are dropped when no path is
     * usable or the mode is MODE_EXT. System-junk types share one ResidualScanTask. quickTaskCount
     * grows once per type kept.
     */
    private void createQuickTasks(final boolean isAnyPathUsable, final boolean isDefaultTrash) {
        quickTasks = new ArrayList<>();
        for (final TrashType type : quickTypes) {
            if (isIgnored(type)) {
                continue;
            }

            if (type == TrashType.APP_CACHE) {
                AppCacheTask appCacheTask = new AppCacheTask(context, this);
                quickTasks.add(appCacheTask);
                taskCounts.put(appCacheTask, 1);
                quickTaskCount++;
            } else if (type == TrashType.APP_MEM) {
                memTask = new AppMemoryTask(context, this);
                quickTasks.add(memTask);
                taskCounts.put(memTask, 1);
                quickTaskCount++;
            } else if (type == TrashType.UNINSTALLED_APP || type == TrashType.APP_TRASH_FILE) {
                // 0 is MODE_EXT, which builds no quick file scanner.
                if (!isAnyPathUsable || scanMode == 0) {
                    continue;
                }

                if (scanMode == MODE_COMP) {
                    if (trashFileTask == null) {
                        trashFileTask = CleanTaskGroup.create(context, this, false, isDefaultTrash, isDefaultTrash());
                        quickTasks.add(trashFileTask);
                        taskCounts.put(trashFileTask, 1);
                    } else {
                        taskCounts.put(trashFileTask, taskCounts.get(trashFileTask) + 1);
                    }
                } else if (scanMode == MODE_INT) {
                    if (regularFileTask == null) {
                        regularFileTask = new TrashTraversalScanner(context, this, 1);
                        quickTasks.add(regularFileTask);
                        taskCounts.put(regularFileTask, 1);
                    } else {
                        taskCounts.put(regularFileTask, taskCounts.get(regularFileTask) + 1);
                    }
                } else if (scanMode == MODE_EXT_INT) {
                    if (regularFileTaskDeep == null) {
                        regularFileTaskDeep = new TrashTraversalScanner(context, this, 2);
                        quickTasks.add(regularFileTaskDeep);
                        taskCounts.put(regularFileTaskDeep, 1);
                    } else {
                        taskCounts.put(regularFileTaskDeep, taskCounts.get(regularFileTaskDeep) + 1);
                    }
                }
                quickTaskCount++;
            } else if (type.isSystemJunk()) {
                if (isAnyPathUsable) {
                    if (residualTask == null) {
                        // The residual scanner takes the system-junk types from both arrays, so it
                        // also covers residual types listed only for the deep phase.
                        residualTask = new ResidualScanTask(context, this, paths, getResidualTypes());
                        quickTasks.add(residualTask);
                        taskCounts.put(residualTask, 1);
                    } else {
                        taskCounts.put(residualTask, taskCounts.get(residualTask) + 1);
                    }
                    quickTaskCount++;
                }
            } else {
                Logger.log(TAG, "不支持的扫描类型");
            }
        }

        // Split the quick-scan progress among the tasks by how many types each one covers;
        // the last task takes the remainder.
        final int avg = quickTaskCount == 0 ? 0 : QUICK_PROGRESS_MAX / quickTaskCount;
        int value;

        int size = quickTasks.size();
        int index = 0;
        int realProgress = 0;
        // For example, three counted types with taskCounts {appCache=1, trashFileTask=2} give avg
        // 33; if the map yields trashFileTask first, it gets 66 and appCache gets 100 - 66 = 34.
        // HashMap iteration order decides which scanner takes the remainder.
        for (Map.Entry<BaseScanner, Integer> entry : taskCounts.entrySet()) {
            if (index < size - 1) {
                value = avg * entry.getValue();
                taskProgress.put(entry.getKey(), value);
                realProgress += value;
            } else {
                taskProgress.put(entry.getKey(), QUICK_PROGRESS_MAX - realProgress);
            }

            index++;
        }
    }

    /**
     * Returns false once the phase is cancelled. Otherwise any scanner of that phase still running
     * counts; for the deep phase, the residual scanner (built in the quick list) also counts when
     * deepTypes has a system-junk type.
     */
    public boolean isScanning(boolean isDeep) {
        if (isCancelled(isDeep)) {
            return false;
        }

        List<BaseScanner> tasks = isDeep ? deepTasks : quickTasks;
        if (tasks != null) {
            for (BaseScanner task : tasks) {
                Logger.log(TAG, "isScanning==" + task + " isScanning=" + task.isScanning());
                if (task.isScanning()) {
                    return true;
                }
            }
        }

        return isDeep && (residualTask != null && residualTask.isScanning() && hasResidualType());
    }

    public String[] getPaths() {
        return paths;
    }

    /**
     * Runs the deep-phase scanners: on the calling thread when the scan is sequential, otherwise
     * on background threads.
     */
    public void startProgress() {
        if (sequential) {
            updateQuickProgress();
        } else {
            startDeepTasks();
        }
    }

    /**
     * Builds at most one public file scanner, one image scanner and one video scanner.
     * deepTaskCount grows per type kept, including SPECIAL_CLEAN in MODE_COMP and system-junk
     * types when a path is usable, which get no scanner of their own here.
     */
    private void createDeepTasks(final boolean isAnyPathUsable, final boolean isDefaultTrash) {
        deepTasks = new ArrayList<>();
        for (final TrashType type : deepTypes) {
            if (type == TrashType.UNINSTALLED_APP || type == TrashType.APP_TRASH_FILE) {
                // In MODE_EXT_INT the type is neither scanned nor counted in this phase.
                if (!isAnyPathUsable || scanMode == MODE_EXT_INT) {
                    continue;
                }

                if (scanMode == MODE_COMP) {
                    if (trashFileTaskPublic == null) {
                        trashFileTaskPublic = CleanTaskGroup
                                .create(context, this, true, isDefaultTrash, isDefaultTrash());
                        deepTasks.add(trashFileTaskPublic);
                    }
                } else if (scanMode == MODE_INT || (scanMode == MODE_EXT)) {
                    if (regularFileTaskPublic == null) {
                        regularFileTaskPublic = new TrashTraversalScanner(context, this, 0);
                        deepTasks.add(regularFileTaskPublic);
                    }
                }
                deepTaskCount++;
            } else if (type == TrashType.IMAGE_FILE) {
                if (isAnyPathUsable) {
                    if (imageTask == null) {
                        imageTask = new ImageFileTask(context, this, true);
                        deepTasks.add(imageTask);
                    }
                    deepTaskCount++;
                }
            } else if (type == TrashType.VIDEO_FILE) {
                if (isAnyPathUsable) {
                    if (videoTask == null) {
                        videoTask = new VideoScanner(context, this, true);
                        deepTasks.add(videoTask);
                    }
                    deepTaskCount++;
                }
            } else if (type == TrashType.SPECIAL_CLEAN && scanMode == MODE_COMP) {
                deepTaskCount++;
            } else if (type.isSystemJunk()) {
                if (isAnyPathUsable) {
                    deepTaskCount++;
                }
            }
        }
    }

    public void notifyTypeUpdated(final TrashType type) {
        for (TrashCallback listener : listeners) {
            listener.onTypeFound(type);
        }
    }

    /**
     * A phase counts as cancelled once cancelTasks has set its flag; progress, item-detail and
     * type-finished events for it are then dropped.
     */
    public boolean isCancelled(boolean deep) {
        return (quickFinished && !deep) || (deepFinished && deep);
    }

    public boolean isDefaultTrash() {
        return defaultFlag;
    }

    /**
     * True when the given phase's finished-type counter equals its type count; with zero types
     * counted this already holds before anything runs.
     */
    public boolean isAllScanned(boolean deep) {
        return (!deep && quickScanned == quickTaskCount)
                || (deep && deepScanned == deepTaskCount);
    }

    private boolean isDeepType(TrashType type) {
        if (deepTypes == null) {
            return false;
        }

        for (TrashType t : deepTypes) {
            if (t == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Storage paths are looked up only on the first scan and reused afterwards; both builders get
     * the same usability result.
     */
    private void prepareScan(final boolean isDefaultTrash) {
        if (paths == null) {
            paths = StorageUtils.getStoragePaths(context);
        }
        final boolean isAnyPathUsable = StorageUtils.isAnyPathUsable(paths);
        createQuickTasks(isAnyPathUsable, isDefaultTrash);
        createDeepTasks(isAnyPathUsable, isDefaultTrash);
    }

    private boolean hasResidualType() {
        if (deepTypes == null) {
            return false;
        }

        for (TrashType t : deepTypes) {
            if (t.isSystemJunk()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only createQuickTasks consults this, so addIgnoredType must precede startScan, and it has no
     * effect on deep types.
     */
    private boolean isIgnored(TrashType type) {
        return ignoredTypes != null && !ignoredTypes.isEmpty()
                && ignoredTypes.contains(type);
    }

    /**
     * Tells listeners the quick phase started, then runs each quick scanner with its progress
     * share. Sequential mode runs them one after another on the calling thread; otherwise each
     * gets its own thread, or on a single-core device they are split between two executor jobs.
     */
    private void startTasks() {
        notifyStart(false);
        BaseScanner task;
        if (quickTasks != null && !quickTasks.isEmpty()) {
            int size = quickTasks.size();
            if (sequential) {
                for (int i = 0; i < size; i++) {
                    task = quickTasks.get(i);
                    task.scan(taskProgress.get(task));
                }
            } else {
                if (Runtime.getRuntime().availableProcessors() == 1) {
                    // With one processor, CleanTaskGroup, AppMemoryTask and TrashTraversalScanner
                    // instances run in one job and every other scanner in a second, so at most two
                    // scans run at once.
                    final List<BaseScanner> list = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        task = quickTasks.get(i);
                        if (task instanceof CleanTaskGroup || task instanceof AppMemoryTask
                                || task instanceof TrashTraversalScanner) {
                            continue;
                        }
                        list.add(task);
                    }

                    TaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // Priority 10 lowers the worker below the default priority 0.
                            android.os.Process.setThreadPriority(10);
                            for (BaseScanner task : quickTasks) {
                                if (!list.contains(task)) {
                                    task.scan(taskProgress.get(task));
                                }
                            }
                        }

                    });

                    TaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(10);
                            for (BaseScanner task : list) {
                                task.scan(taskProgress.get(task));
                            }
                        }

                    });
                } else {
                    for (int i = 0; i < size; i++) {
                        final int index = i;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.setThreadPriority(10);
                                BaseScanner task = quickTasks.get(index);
                                task.scan(taskProgress.get(task));
                            }
                        }).start();
                    }
                }
            }
        }
    }

    private void notifyStateChanged(final boolean isDeep) {
        for (TrashCallback listener : listeners) {
            listener.onPause(isDeep);
        }
    }

    /**
     * Resets the collector's finished flag and calls onResult, which here marks the start of a
     * phase.
     */
    private void notifyStart(final boolean isDeep) {
        if (trashManager != null) {
            trashManager.setScanFinished(false);
        }
        for (TrashCallback listener : listeners) {
            listener.onResult(isDeep);
        }
    }

    /**
     * Deep system-junk types come first, then quick ones; a type present in both arrays appears
     * twice.
     */
    private TrashType[] getResidualTypes() {
        List<TrashType> list = new ArrayList<>();
        for (TrashType t : deepTypes) {
            if (t.isSystemJunk()) {
                list.add(t);
            }
        }

        for (TrashType t : quickTypes) {
            if (t.isSystemJunk()) {
                list.add(t);
            }
        }

        return (TrashType[]) list.toArray(new TrashType[list.size()]);
    }

    /**
     * Starts each deep scanner that has not run yet, on the calling thread. The public file
     * scanner gets 60 of the 100 points, or 55 while the residual scanner is running (95 - 40).
     * Image and video get 20 each, and in deep mode the residual scanner is given the full 100.
     */
    private void updateQuickProgress() {
        if (scanMode == MODE_COMP) {
            if (trashFileTaskPublic != null && !trashFileTaskPublic.isScanning()
                    && !trashFileTaskPublic.isFinished()) {
                notifyStart(true);
                int progress = QUICK_PROGRESS_MAX;
                if (residualTask != null && residualTask.isScanning()) {
                    progress -= 5;
                }
                trashFileTaskPublic.scan(progress - 40);
            }
        } else if (scanMode == MODE_INT || scanMode == MODE_EXT) {
            if (regularFileTaskPublic != null && !regularFileTaskPublic.isScanning()
                    && !regularFileTaskPublic.isFinished()) {
                notifyStart(true);
                int progress = QUICK_PROGRESS_MAX;
                if (residualTask != null && residualTask.isScanning()) {
                    progress -= 5;
                }
                regularFileTaskPublic.scan(progress - 40);
            }
        }

        if (imageTask != null && !imageTask.isScanning() && !imageTask.isFinished()) {
            imageTask.scan(20);
        }

        if (videoTask != null && !videoTask.isScanning() && !videoTask.isFinished()) {
            videoTask.scan(20);
        }

        if (deepMode) {
            if (residualTask != null && !residualTask.isScanning() && !residualTask.isFinished()) {
                residualTask.scan(QUICK_PROGRESS_MAX);
            }
        }
    }

    /**
     * Called when a phase's counter is complete. In normal mode, finishing the quick phase starts
     * the deep one; in deep mode, finishing the deep phase starts the quick tasks; other
     * combinations start nothing. Listeners then receive onCancel for the phase.
     */
    private void checkAllTypesFinished(boolean isDeep) {
        if (!isDeep && !deepMode) {
            startProgress();
        } else if (isDeep && deepMode) {
            startTasks();
        }
        for (TrashCallback listener : listeners) {
            listener.onCancel(isDeep);
        }
    }

    /**
     * Same budgets as updateQuickProgress, but the file scanner runs on its own thread and the
     * image, video and residual scans on TaskExecutor, so this returns at once.
     */
    private void startDeepTasks() {
        if (scanMode == MODE_COMP) {
            if (trashFileTaskPublic != null && !trashFileTaskPublic.isScanning()
                    && !trashFileTaskPublic.isFinished()) {
                notifyStart(true);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(10);
                        int progress = 100;
                        if (residualTask != null && residualTask.isScanning()) {
                            progress -= 5;
                        }
                        trashFileTaskPublic.scan(progress - 40);
                    }
                }).start();
            }
        } else if (scanMode == MODE_INT || scanMode == MODE_EXT) {
            if (regularFileTaskPublic != null && !regularFileTaskPublic.isScanning()
                    && !regularFileTaskPublic.isFinished()) {
                notifyStart(true);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(10);
                        int progress = 100;
                        if (residualTask != null && residualTask.isScanning()) {
                            progress -= 5;
                        }
                        regularFileTaskPublic.scan(progress - 40);
                    }
                }).start();
            }
        }

        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                if (imageTask != null && !imageTask.isScanning() && !imageTask.isFinished()) {
                    imageTask.scan(20);
                }

                if (videoTask != null && !videoTask.isScanning() && !videoTask.isFinished()) {
                    videoTask.scan(20);
                }
            }
        });

        if (deepMode) {
            if (residualTask != null && !residualTask.isScanning() && !residualTask.isFinished()) {
                TaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(10);
                        residualTask.scan(QUICK_PROGRESS_MAX);
                    }
                });
            }
        }
    }

    private void notifyPrepare() {
        for (TrashCallback listener : listeners) {
            listener.onStart();
        }
    }

    /**
     * Marks the collector finished and hands it to CollectorHolder before telling listeners, so
     * onEnd handlers can read the complete result there.
     */
    private void notifyAllFinished() {
        if (trashManager != null) {
            trashManager.setScanFinished(true);
            CollectorHolder.getInstance().setCollector(trashManager);
        }
        for (TrashCallback listener : listeners) {
            listener.onEnd();
        }
    }

    public TrashCollector getTrashManager() {
        return trashManager;
    }

    /**
     * The sequential flag is also passed to doScan as isDefaultTrash. Only quickFinished is reset,
     * so a deep phase cancelled earlier stays cancelled.
     */
    public void startScan(TrashCallback callback, boolean sequential, boolean deep, int mode) {
        deepMode = deep;
        scanMode = mode;
        quickFinished = false;
        this.sequential = sequential;
        addListener(callback);
        doScan(sequential);
    }

    /**
     * Deep mode runs the deep phase first when it has counted types. Otherwise the quick tasks
     * start first and the deep phase follows from checkAllTypesFinished.
     */
    protected void doScan(final boolean isDefaultTrash) {
        notifyPrepare();
        prepareScan(isDefaultTrash);
        if (deepMode && deepTaskCount > 0) {
            startProgress();
        } else {
            startTasks();
        }
    }

    /**
     * Adds to the shared collector without a cancellation check, unlike the other scanner
     * callbacks.
     */
    public void onItemFound(TrashItem item) {
        trashManager.addItem(item);
    }

    /**
     * Scanners report increments, not totals; they are summed and capped at 100. For example,
     * quick progress at 70 plus a 34-point increment ends at 100, not 104.
     */
    public void updateProgress(boolean isDeep, int progress, String path) {
        if (isCancelled(isDeep)) {
            return;
        }

        if (isDeep) {
            deepProgress += progress;
            if (deepProgress > QUICK_PROGRESS_MAX)
                deepProgress = QUICK_PROGRESS_MAX;
        } else {
            quickProgress += progress;
            if (quickProgress > QUICK_PROGRESS_MAX)
                quickProgress = QUICK_PROGRESS_MAX;
        }
        notifyProgress(isDeep, path);
    }

    /**
     * Returns without calling the listener while this phase is scanning or a clean is running.
     * Selected items are removed from the collector up front, memory-trash package names and the
     * current time are saved to TrashPrefs, and doClean deletes the items on a background thread.
     */
    public void cleanTrash(final boolean isDeep, final ProgressListener listener) {
        Logger.log(TAG, "clean mIsCleanning==" + cleaning + " isDeep==" + isDeep);
        if (isScanning(isDeep) || cleaning) {
            Logger.log(TAG, "isScanning or cleaning====");
            return;
        }
        if (listener != null) {
            listener.onDone();
        }
        cleaning = true;

        final List<TrashItem> trashes = trashManager.collectSelected(isDeep);
        if (trashes != null && !trashes.isEmpty()) {
            List<String> memTrashes = new ArrayList<>();
            for (TrashItem item : trashes) {
                trashManager.removeItem(item);
                if (item.type == TrashType.APP_MEM) {
                    memTrashes.add(item.pkgName);
                }
            }

            if (!memTrashes.isEmpty()) {
                TrashPrefs.setMemTrashLastCleanedTime(context, System.currentTimeMillis());
                TrashPrefs.setCleanedPackages(context, memTrashes);
            }
            Logger.log(TAG, "clean====doClean==");
            String threadName = "TrashClean";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(10);
                    doClean(isDeep, listener, trashes);
                }
            }, threadName).start();
        } else {
            // Nothing is selected: the flag is reset at once and onFinished reports zero bytes.
            cleaning = false;
            listener.onFinished(0, isDeep);
        }
    }

    /**
     * The counters change under the object's lock because scanners call this from several threads.
     * The decisions use values read inside the lock, so only the call that brings a counter to its
     * total sees that phase, or the whole scan, complete.
     */
    public void onTypeFinished(boolean isDeep, TrashType type, final long size) {
        if (isCancelled(isDeep)) {
            return;
        }

        boolean finished;
        boolean allScanned;
        synchronized (this) {
            if (isDeep) {
                deepScanned++;
            } else {
                quickScanned++;
            }

            finished = quickScanned + deepScanned == quickTaskCount + deepTaskCount;
            allScanned = isAllScanned(isDeep);
        }

        notifyTypeSize(isDeep, type, size);
        Logger.log(TAG, "onTrashTypeFinish type=" + type + " mScannedQuickTypeNum="
                + quickScanned + " mTypesQuickScannedCount=" + quickTaskCount + " mScannedDeepTypeNum="
                + deepScanned + " mTypesDeepScannedCount=" + deepTaskCount);

        if (allScanned) {
            checkAllTypesFinished(isDeep);
        }
        if (finished) {
            notifyAllFinished();
        }
    }

    public void notifyItemFound(boolean isDeep, String filePath, long size, TrashType type, int count) {
        if (isCancelled(isDeep)) {
            return;
        }

        for (TrashCallback listener : listeners) {
            listener.onDetail(isDeep, filePath, size, type, count);
        }
    }

    /**
     * Sets the phase's flag before cancelling its scanners, so events they send while stopping are
     * dropped; a second call for the same phase returns at once. onPause goes to listeners only
     * when cancelled is true.
     */
    public void cancelTasks(boolean isDeep, boolean cancelled) {
        if (isCancelled(isDeep)) {
            return;
        }

        if (isDeep) {
            deepFinished = true;
            if (deepTasks != null) {
                for (BaseScanner task : deepTasks) {
                    task.cancel();
                }
            }
        } else {
            quickFinished = true;
            if (quickTasks != null) {
                for (BaseScanner task : quickTasks) {
                    task.cancel();
                }
            }
        }
        if (cancelled) {
            notifyStateChanged(isDeep);
        }
    }

    /**
     * True only after the deep phase has been cancelled and the type is one of deepTypes.
     */
    public boolean isTypeFinished(TrashType type) {
        return deepFinished && isDeepType(type);
    }

    /**
     * Creates the list on first use and skips duplicates.
     */
    public void addIgnoredType(TrashType type) {
        if (ignoredTypes == null) {
            ignoredTypes = new ArrayList<>();
        }
        if (!ignoredTypes.contains(type)) {
            ignoredTypes.add(type);
        }
    }
}
