/*
 * Scans storage roots for leftover app data and reports each hit to a TrashScanHandler, in three
 * passes started by scan. Hashed scan paths are looked up in CleanDatabaseHelper, and each
 * resulting directory is walked a few levels, reporting rows that equal it or lie under it; leaf
 * directories with no matching row are queued in pendingPaths. finishRecursive then matches regex
 * rules for installed packages under every root through distribute. Queued paths still uncovered
 * go to CloudPathSync, whose rows processCloudInfo reports. appTrashSize and uninstalledSize
 * accumulate throughout and are sent with onTypeFinished when traversalFinished is set.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.androidstore.clean.appinfo.AppInfo;
import com.baidu.androidstore.clean.appinfo.AppInfoProvider;
import com.baidu.androidstore.clean.junk.CleanItemCache;
import com.baidu.androidstore.clean.scan.hash.StringHasher;
import com.baidu.androidstore.clean.cache.CloudPkgInfo;
import com.baidu.androidstore.clean.cache.CloudTrashInfo;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.StorageUtils;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashPrefs;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.trash.cloud.CloudPathSync;
import com.baidu.androidstore.clean.trash.cloud.QueryCallback;
import com.baidu.androidstore.clean.scan.cache.stats.queue.TextRecordQueue;
import com.baidu.androidstore.clean.trash.path.PathScanner;
import com.baidu.androidstore.clean.trash.path.PathUtils;
import com.baidu.androidstore.clean.media.query.CleanDatabaseHelper;
import com.baidu.androidstore.clean.media.query.FilePathBean;
import com.baidu.androidstore.clean.media.query.Filter;
import com.baidu.androidstore.clean.media.query.ScanRecord;
import com.baidu.androidstore.clean.media.query.TrashFile;
import com.baidu.androidstore.clean.media.query.TrashRecord;
import com.baidu.androidstore.clean.media.query.TrashResult;
import com.baidu.androidstore.clean.media.query.WhiteListFilter;
import com.baidu.androidstore.clean.net.MediaFile;
import com.baidu.androidstore.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 垃圾扫描实现（遍历法）
 */
public class TrashTraversalScanner extends BaseScanner {

    /**
     * Scan mode from the caller, passed to queryItemsByPaths and buildPathMap; in processCloudInfo
     * a cloud suggestion is used only when it equals this mode or the mode is 2.
     */
    final int scanMode;

    /**
     * Lowercased relative directory names that matched no DB row at a leaf of the traversal;
     * finishRecursive checks them against the regex rules and then clears the list.
     */
    private final List<String> pendingPaths = new ArrayList<String>();// 需要进行遍历的路径
    /**
     * Pending paths that no rule-matched folder starts with; they are registered with
     * TextRecordQueue and decide whether the cloud query runs.
     */
    private final List<String> uncoveredPaths = new ArrayList<String>();

    /**
     * Loaded once by loadDbLists; a directory whose name equals an entry, ignoring case, is
     * skipped together with its subtree.
     */
    private List<FilePathBean> pathList; // 传入路径的匹配list
    /**
     * Entries are compared after removing their trailing separator; a hit also stops scanSubDir
     * for that directory.
     */
    private List<FilePathBean> nameList; // 传入文件名称的匹配list

    /**
     * Rules for installed packages; each rule path is resolved under every storage root in
     * collectRootSizes, and its title is matched one segment per level as regexes.
     */
    private List<ScanRecord> scanRecords;
    /**
     * Keyed by hashed path, with the path minus its leading separator as value, so buildPathMap
     * can map hashed keys back.
     */
    private HashMap<String, String> pathNameMap; // 已扫描的传入路径list
    /**
     * Maps each hashed, lowercased installed package name to the original name; records whose pkg
     * key is absent here are never reported.
     */
    private Map<String, String> pkgNameMap;

    /**
     * Built from the hashed installed package names; a TrashFile it accepts is dropped by
     * buildFileItem.
     */
    private Filter<TrashFile> fileFilter;
    /**
     * Storage roots from the handler; relative paths are appended to them either by string
     * concatenation or through File(parent, child).
     */
    private final String[] storagePaths;

    /**
     * Running size of reported app trash, sent with onTypeFinished for APP_TRASH_FILE.
     */
    long appTrashSize;

    /**
     * Running size of reported leftovers of uninstalled apps, sent with onTypeFinished for
     * UNINSTALLED_APP.
     */
    long uninstalledSize;

    private Map<File, List<ScanGroup>> fileGroups;

    /**
     * TrashFile rows reported by the local traversal; processCloudInfo skips cloud entries whose
     * path equals one of these, ignoring case.
     */
    private List<TrashFile> foundFiles;

    /**
     * TrashRecord rows reported by the local traversal, used the same way to skip duplicate cloud
     * records.
     */
    private List<TrashRecord> foundRecords;

    /**
     * Set by finishScan or by the cloud onFinish callback; isFinished returns it.
     */
    boolean traversalFinished = false;

    /**
     * Passed as the first argument to every progress and completion callback on the listener.
     */
    boolean deepScan = false;

    public TrashTraversalScanner(Context context,
            TrashScanHandler listener, int mode) {
        super(context, listener);
        appTrashSize = 0;
        uninstalledSize = 0;
        fileGroups = new HashMap<File, List<ScanGroup>>();
        foundFiles = new ArrayList<TrashFile>();
        foundRecords = new ArrayList<TrashRecord>();
        storagePaths = listener.getPaths();
        scanMode = mode;
        // Example: modes 1 and 2 give deepScan false; mode 0 or any other value gives true.
        if (scanMode == 2
                || scanMode == 1) {
            this.deepScan = false;
        } else {
            this.deepScan = true;
        }
    }

    /**
     * Groups every rule whose path exists under rootPath by that directory and walks each
     * directory once with distribute. Each matched folder's path, relative to rootPath and
     * lowercased, goes into compactSet, and groups that found files are reported. Returns the
     * summed size of reported groups: 0 on cancellation while grouping, the partial sum on
     * cancellation later.
     */
    private long collectRootSizes(String rootPath, Set<String> compactSet) {
        long reportedSize = 0; // 用于收集当前根目录报给UI的垃圾文件总大小
        if (null != scanRecords) { // 加载有效的扫描配置规则
            Map<File, List<ScanGroup>> commonGrp = new HashMap<File, List<ScanGroup>>(); // 待批量上报的记录组
            for (ScanRecord record : scanRecords) {
                if (cancelled) { // 中断
                    return 0;
                }
                // The rule path is joined to this root; only directories that exist take part.
                File dir = new File(rootPath, record.path); // 获取完整最精简后路径
                if (dir.exists()) { // 判断专有记录的路径是否存在
                    // Several rules can share one base directory, so they are walked together in a
                    // single distribute call.
                    List<ScanGroup> groupList = commonGrp.get(dir);
                    if (null == groupList) {
                        groupList = new ArrayList<ScanGroup>();
                        groupList.add(new ScanGroup(record));
                        commonGrp.put(dir, groupList);
                    } else {
                        groupList.add(new ScanGroup(record));
                    }
                }
            }

            for (Entry<File, List<ScanGroup>> entry : commonGrp.entrySet()) {
                if (cancelled) { // 中断
                    return reportedSize;
                }
                File dir = entry.getKey(); // 精简后的路径
                List<ScanGroup> groupList = entry.getValue(); // 组列表
                // Starts at segment index 0, so rule titles are matched against subdirectories of
                // dir, not against dir itself.
                distribute(dir, groupList, 0); // 剥离文件夹
                for (ScanGroup group : groupList) {
                    if (cancelled) { // 中断
                        return reportedSize;
                    }
                    String relativePath;
                    // Cutting off rootPath's length turns, for example, /sdcard/a/B into /a/B,
                    // stored as /a/b so finishRecursive can prefix-compare it with the lowercased
                    // pending paths.
                    for (String apk : group.matchedPaths) { // 可能有多条路径
                        relativePath = apk.substring(rootPath.toString()
                                .length());
                        compactSet.add(relativePath.toLowerCase());
                    }
                    if (0 != group.size && 0 != group.fileCount) { // 仅报告非空目录
                        reportedSize += reportGroupItem(dir, group);
                    }
                }
            }
        }
        return reportedSize;
    }

    /**
     * Turns a TrashRecord hit into an APP_TRASH_FILE item. The package name comes from pkgNameMap,
     * and the label from AppInfo, empty when the lookup failed. The item is selected and visible
     * only for level 1. File count and size are measured on disk and added to appTrashSize.
     */
    private MultiPathTrashItem buildRecordItem(TrashRecord rec, File file,
            AppInfo appInfo, boolean log_scan) {
        MultiPathTrashItem item = new MultiPathTrashItem();
        item.appName = (appInfo == null) ? "" : appInfo.getLabel();
        item.type = TrashType.APP_TRASH_FILE;
        item.filePath = file.getAbsolutePath();

        item.pkgName = this.pkgNameMap.get(rec.pkg);
        item.flags = rec.level;
        item.selected = (item.flags == 1);
        item.visible = item.selected;

        item.title = rec.path;
        item.path = rec.summary;

        item.kind = rec.flags;
        item.description = rec.extra;
        item.ignored = file.isDirectory();
        item.timestamp = rec.timestamp;

        // Index 0 of the returned array is the file count and index 1 the size.
        long[] vals = StorageUtils.getDirStats(file,
                10);
        item.count = (int) vals[0];
        item.size = vals[1];
        appTrashSize += item.size;

        return item;
    }

    /**
     * Builds an UNINSTALLED_APP item for a TrashFile, or returns null when fileFilter accepts it;
     * in that case nothing is added to uninstalledSize. appName carries rootPath, which cloud rows
     * fill with a package name. timestamp carries the size field, which processCloudInfo fills
     * with the parsed cloud id.
     */
    private MultiPathTrashItem buildFileItem(TrashFile tf, File f, boolean log_scan) {
        if (fileFilter.test(tf)) {
            return null;
        }
        MultiPathTrashItem item = new MultiPathTrashItem();
        item.pkgName = tf.packages;
        item.type = TrashType.UNINSTALLED_APP;
        item.filePath = f.getAbsolutePath();

        item.flags = tf.flags;
        item.selected = (item.flags == 1);
        item.visible = item.selected;

        item.title = "";
        item.path = tf.name;
        item.ignored = f.isDirectory();
        item.appName = tf.rootPath;
        item.timestamp = tf.size;

        long[] vals = StorageUtils.getDirStats(f, 10);
        item.count = (int) vals[0];
        item.size = vals[1];

        uninstalledSize += item.size;
        return item;
    }

    /** 从映射表中提取当前路径附加的数据组列表 */
    private List<ScanGroup> matchGroups(String subPath,
            Map<String, List<ScanGroup>> groupMap) {
        String pattern;
        // Each key is one rule path segment used as a regex; a key's groups are collected whenever
        // that segment fully matches subPath, so one subdirectory can gather groups from several
        // keys.
        List<ScanGroup> matchedGroups = new ArrayList<ScanGroup>();
        for (Entry<String, List<ScanGroup>> mapEntry : groupMap.entrySet()) {
            pattern = mapEntry.getKey();
            List<ScanGroup> entryGrpList = mapEntry.getValue();
            if (matchesPattern(subPath, pattern)) {
                matchedGroups.addAll(entryGrpList);
            }
        }
        return matchedGroups;
    }

    /**
     * 扫描子目录结构
     * @param curDepth 当前深度
     * @param maxDepth 最大深度
     * @param name 父路径
     * @param dbData DB扫描获得的数据
     * @param srcPath 根路径
     */
    private void scanSubDir(int curDepth, int maxDepth, String name,
            TrashResult dbData, String srcPath) {
        // scanWithResults starts at depth 0 with maxDepth 3, so a directory reached at curDepth 2
        // gets childDepth 3 and is scanned as a leaf. The android/data directory raises the limit
        // by one for its whole subtree, because the raised maxDepth is passed down.
        int childDepth = curDepth + 1;
        if (PathUtils.stripTrailingSeparator("/android/data/").equalsIgnoreCase(
                name)) {
            maxDepth++;
        }

        boolean bEmpty;
        // Empty means listSubDirs returned null or nothing; an empty directory is handled as a
        // leaf further on.
        bEmpty = isEmptyDir(new File(srcPath + name));
        // Only empty directories are checked against the excluded list; a non-empty excluded
        // directory is still scanned.
        if (bEmpty && isExcludedDir(name)) {
            return;
        }
        if (isInDirList(name) || isInNameList(name)) {
            return;
        }
        // Below the limit, leaf mode depends only on emptiness; at the limit it is forced, so the
        // walk never lists directories past maxDepth.
        if (childDepth < maxDepth) {
            scanEntries(bEmpty, maxDepth, name, dbData,
                    srcPath, childDepth);
        } else {
            scanEntries(true, maxDepth, name, dbData, srcPath, childDepth);
        }
    }

    /**
     * Adds this folder's count and size to the group; a group matched in several folders
     * accumulates all of them.
     */
    private void addDirStats(File folder, ScanGroup group) {
        long[] vals = StorageUtils.getDirStats(folder, 3);
        group.fileCount += vals[0];
        group.size += vals[1];
    }

    /**
     * Walks down from folder, matching rule titles one path segment per level; children is the
     * index of the segment to match next. A group whose segments are used up is recorded with this
     * folder and its disk stats. The others are bucketed by their next segment and passed to each
     * subdirectory whose name fully matches it. Example: title /cache/tmp.* splits into cache and
     * tmp.*; from the base directory, subdirectory cache matches, then a subdirectory tmp1
     * completes the group at children 2.
     */
    private void distribute(File folder, List<ScanGroup> grpList,
            int children) {
        if (cancelled) { // 中断
            return;
        }

        Map<String, List<ScanGroup>> subCns = new HashMap<String, List<ScanGroup>>();
        for (ScanGroup cur : grpList) {
            // Segments are split once and cached on the group; the leading slash is removed first
            // so the first segment is not empty.
            if (null == (cur.pathSegments)) {
                String strPath = cur.rule.title.startsWith("/") ? cur.rule.title
                        .substring(1) : cur.rule.title;
                cur.pathSegments = strPath.split("/");
            }
            // When children reaches the segment count, this folder itself is the match and the
            // group descends no further.
            if (cur.pathSegments.length <= children) { // 子路径满足
                cur.matchedPaths.add(folder.getAbsolutePath());
                addDirStats(folder, cur);
            } else { // 子路径不满足
                String tmpPath;
                tmpPath = cur.pathSegments[children];
                List<ScanGroup> curGrpList;
                if (subCns.containsKey(tmpPath)) {
                    curGrpList = subCns.get(tmpPath);
                } else {
                    curGrpList = new ArrayList<ScanGroup>();
                    subCns.put(tmpPath, curGrpList);
                }
                curGrpList.add(cur);
            }
        }

        // With no subdirectories this branch ends, and groups still waiting for segments get no
        // match here.
        String[] subStrs = StorageUtils.listSubDirs(folder);
        if ((subStrs == null) || (subStrs.length == 0)) {
            return; // 结束
        }
        for (int i = 0, count = subStrs.length; i != count; i++) {
            String subStr = subStrs[i];
            List<ScanGroup> subCn = matchGroups(subStr, subCns);
            if (!subCn.isEmpty()) {
                distribute(new File(folder, subStr), subCn, children + 1);
            }
        }
    }

    private void logStep(String step, long startTime) {
    }

    /** 报告找到扫描波子 */
    private void notifyItem(Object res, File file, boolean log_scan) {
        // Only hits from the local traversal (log_scan true) are remembered in foundFiles or
        // foundRecords, so processCloudInfo can skip paths already reported; cloud hits pass
        // false.
        TrashItem titem = null;

        if (res instanceof TrashFile) {
            TrashFile tf = (TrashFile) res;
            if (log_scan) {
                foundFiles.add(tf);
            }
            titem = buildFileItem(tf, file, log_scan);
        } else if (res instanceof TrashRecord) {
            TrashRecord rec = (TrashRecord) res;

            if (log_scan) {
                foundRecords.add(rec);
            }

            // A record whose hashed package is not an installed package in pkgNameMap produces no
            // item.
            if (this.pkgNameMap.get(rec.pkg) != null) {
                AppInfo appInfo = null;
                // A failed lookup is printed, and the item is still built with an empty app name.
                try {
                    appInfo = AppInfoProvider
                            .getAppInfo(pkgNameMap.get(rec.pkg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titem = buildRecordItem(rec, file, appInfo, log_scan);
            }
        }
        if (null != titem) {
            this.listener.onItemFound(titem);
            if (titem instanceof MultiPathTrashItem) {
                MultiPathTrashItem mt = (MultiPathTrashItem) titem;
                listener.notifyItemFound(false, mt.filePath, mt.size,
                        mt.type, mt.flags);
            } else {
                listener.notifyItemFound(false, titem.filePath, titem.size,
                        TrashType.UNINSTALLED_APP, 1);
            }
        }
    }

    /**
     * Splits each path into components and queues them with TextRecordQueue. Paths under
     * /android/data/ give two parts after that prefix; other paths give three parts after the
     * leading separator is removed. Missing parts stay null and extra parts are ignored. Example:
     * /android/data/com.a/cache gives com.a and cache; /foo/bar gives foo, bar and null.
     */
    private static void registerCacheKeys(List<String> paths) {
        for (String path : paths) {
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("/android/data/")) {
                    path = path.substring("/android/data/".length());
                    String[] strs = path.split(File.separator);
                    String[] dataStrs = new String[2];
                    if (strs.length < 2) {
                        for (int i = 0; i != strs.length; i++) // copy+null
                        {
                            dataStrs[i] = strs[i];
                        }
                    } else {
                        dataStrs = strs;
                    }
                    TextRecordQueue.getInstance().addPairRecord(dataStrs[0],
                            dataStrs[1]);
                } else {
                    path = PathUtils.stripLeadingSeparator(path);

                    String[] strs = path.split(File.separator);
                    String[] dataStrs = new String[3];
                    if (strs.length < 3)
                    {
                        for (int i = 0; i != strs.length; i++) { // copy+null
                            dataStrs[i] = strs[i];
                        }
                    } else {
                        dataStrs = strs;
                    }
                    TextRecordQueue
                            .getInstance()
                            .addTripleRecord(dataStrs[0], dataStrs[1],
                                    dataStrs[2]);
                }
            }
        }
    }

    /** 扫描云端路径 */
    private void scanCloudPaths(List<String> paths, int beginProg) {
        // With nothing uncovered the scan completes at once at the given progress. Otherwise
        // completion is left to the callback's onFinish, which sets the same totals and flags as
        // finishScan but sends no progress update.
        if ((null == paths) || (paths.size() == 0)) {
            finishScan(beginProg);
            return;
        }
        registerCacheKeys(paths);
        final int base = beginProg;
        final long startTime = System.currentTimeMillis();
        // onStart and onFailure do nothing here, so only onResult reports items and only onFinish
        // marks the scan done.
        CloudPathSync.getInstance().queryUnknownPaths(new QueryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int errStatus) {
            }

            @Override
            public void onResult(List<String> list, List<CloudTrashInfo> trashList) {
                // Passes scanMode as the filter flags, together with the progress value this
                // method received.
                processCloudInfo(trashList, scanMode, base);
            }

            @Override
            public void onFinish() {

                Logger.log("TraversalScanner.TrashQueryCloud", "onQueryComplete----"+deepScan);
                listener.onTypeFinished(deepScan, TrashType.APP_TRASH_FILE, appTrashSize);
                listener.onTypeFinished(deepScan, TrashType.UNINSTALLED_APP, uninstalledSize);
                traversalFinished = true;
                scanning = false;
                logStep("云端全部", startTime);
                TrashPrefs.setAlreadyCloudyScanned(true);
            }

        });
    }

    /**
     * Turns cloud rows into TrashRecord and TrashFile entries and reports each one at every
     * storage root where its path exists. A row is skipped when it has no package info, when any
     * storage root lacks its path, or when its id is not a number. A suggestion of -1 means that
     * kind is not produced; otherwise the row is used only when the suggestion equals flags (the
     * scan mode) or flags is 2. A null or empty list falls back to scan(beginProg).
     */
    private void processCloudInfo(List<CloudTrashInfo> origList, int flags, int beginProg) {
        if ((origList == null) || origList.isEmpty()) {
            // 启用本地对应的垃圾扫描
            scan(beginProg);
            return;
        }

        List<TrashRecord> records = new ArrayList<TrashRecord>();
        List<TrashFile> files = new ArrayList<TrashFile>();
        for (CloudTrashInfo info : origList) {
            List<CloudPkgInfo> pkgs = info.pkgInfos;
            if ((pkgs == null) || pkgs.isEmpty()) {
                continue;
            }
            if (hasMissingFile(info)) {
                // 任一存储根目录下缺少该路径时跳过该条云端数据
                continue;
            }
            long filteredTime;
            try {
                // The numeric id becomes the record timestamp and, for files, the size field that
                // serves as the merge key below.
                filteredTime = Long.valueOf(info.id);
            } catch (NumberFormatException ignore) {
                continue;
            }
            for (CloudPkgInfo subInfo : pkgs) {
                // 真实的包名版本被该类混淆进一堆字符中
                String instData = StringHasher.hashString(subInfo.version);

                if (info.instSuggestion != -1) {
                    boolean needCreate = true;
                    // A path already reported by the traversal, compared ignoring case, gets no
                    // second record.
                    for (TrashRecord record : foundRecords) {
                        if (record.name.equalsIgnoreCase(info.path)) {
                            needCreate = false;
                            break;
                        }
                    }
                    if (needCreate
                            && (flags == info.instSuggestion || flags == 2)) {
                        TrashRecord record = new TrashRecord();
                        record.timestamp = filteredTime;
                        record.summary = info.instDesc;
                        record.pkg = instData;
                        record.level = info.instSuggestion;
                        record.extra = info.desc;
                        record.name = info.path;
                        record.enabled = info.listId;
                        records.add(record);
                    }
                }

                if (info.uninSuggestion != -1) {
                    boolean needCreate = true;
                    for (TrashFile file : foundFiles) {
                        if (file.path.equalsIgnoreCase(info.path)) {
                            needCreate = false;
                            break;
                        }
                    }
                    if (needCreate) {
                        boolean combined = false;
                        // 当多个云端数据匹配上本地扫描结果时，优化合并，以减少上报次数
                        for (TrashFile tf : files) {
                            // Example: two cloud rows with id 42 produce one TrashFile whose
                            // packages read h1+h2, so the folder is reported once. The package is
                            // appended only when the earlier entry's packages string is non-empty,
                            // but combined is set either way.
                            if (tf.size == filteredTime) {
                                if (!TextUtils.isEmpty(tf.packages)) {
                                    tf.packages += "+" + instData;// 拼接多个包名
                                }
                                combined = true;
                                break;
                            }
                        }
                        if (!combined
                                && (flags == info.uninSuggestion || flags == 2)) {
                            TrashFile file = new TrashFile();
                            file.size = filteredTime;
                            file.name = info.uninDesc;
                            file.packages = instData;
                            file.flags = info.uninSuggestion;
                            file.rootPath = subInfo.pkg;
                            file.path = info.path;
                            file.enabled = info.listId;
                            files.add(file);
                        }
                    }
                }
            }
        }

        // 上报遗漏的记录
        for (TrashRecord record : records) {
            // Each record is checked against every root, so one record may be reported once for
            // each root that holds its path.
            for (String srcPath : storagePaths) {
                File target = new File(srcPath + record.name);
                if (target.exists()) {
                    notifyItem(record, target, false);
                }
            }
        }
        // 上报遗漏的文件
        for (TrashFile file : files) {
            for (String srcPath : storagePaths) {
                File target = new File(srcPath + file.path);
                if (target.exists()) {
                    notifyItem(file, target, false);
                }
            }
        }
    }

    private void scanWithResults(Map<String, TrashResult> map, int beginProg) {
        // Progress is split from beginProg: a quarter after the traversal, a quarter after the
        // rule pass, and the rest handed to the cloud step. Example: beginProg 88 gives 22, 22 and
        // 44.
        if (map == null) {
            finishScan(beginProg);
            return;
        }
        long startTime = System.currentTimeMillis();
        int dele = beginProg / 4;
        listener.updateProgress(deepScan, dele, null);
        for (Entry<String, TrashResult> entry : map.entrySet()) {
            // Only the first storage root that contains the key is walked, so the same relative
            // directory on a later root is not traversed here.
            for (String srcPath : storagePaths) {
                if (new File(srcPath, entry.getKey()).exists()) {
                    scanSubDir(0, 3, entry.getKey(), entry.getValue(), srcPath);
                    break;
                }
            }
        }
        logStep("sd卡递归", startTime);

        long start2 = System.currentTimeMillis();
        dele = beginProg / 4;
        finishRecursive(dele);
        logStep("正则递归", start2);
        dele = beginProg - dele - (beginProg / 4);
        // The uncovered paths decide whether the scan ends now or waits for the cloud query.
        scanCloudPaths(uncoveredPaths, dele);
        listener.updateProgress(deepScan, dele, null);
    }

    private void scanEntries(boolean deeper, int maxDepth, String name,
            TrashResult results, String srcPath, int nextDepth) {
        // In leaf mode (deeper), every row whose path starts with name is reported where it exists
        // on this root, since nothing below will be listed. Otherwise only a row equal to name,
        // ignoring case and a trailing separator, is reported for this directory, and the first
        // match ends the loop. Any row match ends the walk of this directory; with no rows or no
        // match the walk goes on to scanChildren.
        boolean isRecord = false;
        if (results != null) {
            for (TrashRecord record : results.records) {
                if (deeper) {
                    if (record.name.startsWith(name)) {
                        isRecord = true;
                        if (new File(srcPath + record.name).exists()) {
                            notifyItem(record, new File(srcPath + record.name),
                                    true);
                        }
                    }
                } else {
                    if (PathUtils.stripTrailingSeparator(record.name)
                            .equalsIgnoreCase(name)) {
                        isRecord = true;
                        notifyItem(record, new File(srcPath + name), true);
                        break;
                    }
                }
            }
            boolean isFile = false;
            for (TrashFile file : results.files) {
                if (deeper) {
                    if (file.path.startsWith(name)) {
                        isFile = true;
                        if (new File(srcPath + file.path).exists()) {
                            notifyItem(file, new File(srcPath + file.path),
                                    true);
                        }
                    }
                } else {
                    if (PathUtils.stripTrailingSeparator(file.path)
                            .equalsIgnoreCase(name)) {
                        isFile = true;
                        notifyItem(file, new File(srcPath + name), true);
                        break;
                    }
                }
            }
            if (isRecord || isFile) {
                return;
            }
            scanChildren(deeper, maxDepth, name, results, srcPath, nextDepth);
        } else {
            scanChildren(deeper, maxDepth, name, results, srcPath, nextDepth);
        }
    }

    private void scanChildren(boolean deeper, int maxDepth, String name,
            TrashResult dbData, String srcPath, int nextDepth) {
        // Leaf directories are not listed; their lowercased name is queued for finishRecursive
        // instead.
        if (deeper) {
            this.pendingPaths.add(name.toLowerCase());
        } else {
            // A listing error of any kind is printed and handled like an empty directory.
            MediaFile dir = new MediaFile(srcPath + name);
            File[] subFiles = null;
            try {
                subFiles = dir.listFiles();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if ((subFiles != null) && (subFiles.length > 0)) {
                for (File subFile : subFiles) {
                    if (subFile.isDirectory()) {
                        // Child names are made relative to the storage root and lowercased before
                        // recursing one level deeper.
                        String subPath = subFile.getAbsolutePath().substring(
                                srcPath.length());

                        subPath = subPath.toLowerCase();
                        scanSubDir(nextDepth, maxDepth, subPath, dbData, srcPath);
                    }
                }
            }
        }
    }

    /** 扫描是否路径下真的已经删除了某些残留文件 */
    private boolean hasMissingFile(CloudTrashInfo info) {
        // Returns true if at least one storage root lacks the path, even when another root has it.
        boolean lost = false;
        for (String rootPath : storagePaths) {
            if (!new File(rootPath + info.path).exists()) {
                lost = true;
            }
        }
        return lost;
    }

    private boolean isEmptyDir(File dir) {
        String[] subFiles = StorageUtils.listSubDirs(dir);
        return (subFiles == null) || (subFiles.length == 0);
    }

    // 扫描过程中直接扫描下一层数据（文件夹），不扫描根目录文件，这里屏蔽该特殊路径
    private boolean isExcludedDir(String path) {
        boolean excuded = false;
        // The match is exact apart from case, and the list is fetched from CleanDatabaseHelper on
        // each call.
        for (String subPath : CleanDatabaseHelper.getExcludedDirs()) {
            if (subPath.equalsIgnoreCase(path)) {
                excuded = true;
                break;
            }
        }
        return excuded;
    }

    /**
     * Compiles pattern on every call and requires target to match it fully. An invalid pattern
     * throws IllegalArgumentException, which nothing on the call path from distribute through scan
     * catches.
     */
    private boolean matchesPattern(String target, String pattern) {
        Pattern pc;
        Matcher mc;

        pc = null;
        try {
            pc = Pattern.compile(pattern);
        } catch (PatternSyntaxException pe) {
        }
        if (pc == null) {
            throw new IllegalArgumentException("z.m:" + "\"" + pattern + "\".");
        }
        mc = pc.matcher(target);
        return ((mc != null) && mc.matches());
    }

    /**
     * 报告条目
     * @param folder 当前正在遍历的文件夹
     * @param group 所属数据组
     */
    private long reportGroupItem(File folder, ScanGroup group) {
        // Reports one batch item covering every folder that the rule matched under one base
        // directory. An item already in CleanItemCache is neither reported nor counted. The
        // returned size is added to appTrashSize by the callers even when cancellation suppressed
        // the notification.
        long result = 0;
        // rule.name is used as a key of pkgNameMap, so it resolves only in hashed form; otherwise
        // pkgName is null.
        String pkgName = pkgNameMap.get(group.rule.name);
        AppInfo info = null;
        try {
            info = AppInfoProvider.getAppInfo(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String label = info == null ? "" : info.getLabel();

        MultiPathTrashItem item = new MultiPathTrashItem();
        item.appName = label;
        item.type = TrashType.APP_TRASH_FILE;
        item.filePath = folder.getAbsolutePath();
        item.pkgName = pkgName;
        if (CleanItemCache.getInstance().contains(item)) {
            return 0;
        }

        item.timestamp = group.rule.type;
        item.flags = group.rule.count;
        item.selected = (item.flags == 1);
        item.visible = item.selected;
        item.path = group.rule.tag;

        item.kind = group.rule.level;
        item.description = group.rule.pkg;
        item.ignored = true;

        item.size = group.size;
        item.count = (int) group.fileCount;
        item.batchMode = true;
        item.paths = group.matchedPaths;
        if (!cancelled) {
            this.listener.onItemFound(item);
            listener.notifyItemFound(false, item.filePath, item.size,
                    TrashType.APP_TRASH_FILE, item.flags);
        }
        result = item.size;
        return result;
    }

    /** 查询DB路径结果 */
    private Map<String, TrashResult> queryResults(List<String> paths) {
        // Replaces each scan path in the caller's list with the hash of the path minus its leading
        // separator, and keeps the reverse mapping in pathNameMap for buildPathMap.
        loadDbLists();
        this.pathNameMap = new HashMap<String, String>(paths.size());
        for (int i = 0; i != paths.size(); i++) {
            String key_s = paths.get(i);
            key_s = PathUtils.stripLeadingSeparator(key_s);
            String hashed = StringHasher.hashString(key_s);
            paths.set(i, hashed);
            pathNameMap.put(hashed, key_s);
        }
        CleanDatabaseHelper helper = CleanDatabaseHelper.getInstance();
        // The installed package names are hashed in place before they build both the filter and
        // the rule query, so both work on hashed names.
        List<String> targetRoots = StorageUtils.getInstalledPackageNames();
        this.normalizePaths(targetRoots);
        this.fileFilter = new WhiteListFilter(targetRoots);
        this.scanRecords = helper.queryItemsByPaths(targetRoots, scanMode);
        Map<String, TrashResult> map = helper.buildPathMap(
                paths,
                scanMode,
                this.pathNameMap);
        return map;
    }

    /**
     * Marks the scan done when no cloud step follows: progress, both type totals, the finished and
     * scanning flags, and the cloud-scanned preference, matching the cloud onFinish path.
     */
    private void finishScan(int beginProg) {
        Logger.log("TraversalScanner.TrashQueryCloud", "scanFinish==" + beginProg);
        listener.updateProgress(deepScan, beginProg, null);
        listener.onTypeFinished(deepScan, TrashType.APP_TRASH_FILE, appTrashSize);
        listener.onTypeFinished(deepScan, TrashType.UNINSTALLED_APP, uninstalledSize);
        traversalFinished = true;
        scanning = false;

        TrashPrefs.setAlreadyCloudyScanned(true);
    }

    /** 结束正则方式扫描过程 */
    private void finishRecursive(int beginProg) {
        // Runs the rule pass only when some leaf directory was queued. Example: pending
        // /android/data/com.a counts as covered if compactSet holds /android/data/com.a/cache,
        // since the check is a plain prefix test; otherwise it is added to uncoveredPaths.
        if ((null != pendingPaths) && (!pendingPaths.isEmpty())) {// 处理已匹配的路径
            HashSet<String> compactSet = new HashSet<String>();
            // 还是要先遍历一遍sd卡
            for (String rootPath : storagePaths) {
                // All storage roots are walked and their rule-matched folders pooled into one set
                // before any pending path is checked.
                appTrashSize += collectRootSizes(rootPath, compactSet);
            }
            boolean exists = false; // 路径是否存在
            for (String path : pendingPaths) {
                for (String subPath : compactSet) {
                    if (subPath.startsWith(path)) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    uncoveredPaths.add(path);
                }
                // exists is reset here because it is declared outside the loop and carries over
                // between pending paths.
                exists = false;
            }
            pendingPaths.clear();

            listener.updateProgress(deepScan, beginProg, null);
            fileGroups.clear(); // 释放空间
        } else {
            // Nothing is pending, so no path is uncovered and scanCloudPaths finishes the scan.
            listener.updateProgress(deepScan, beginProg, null);
        }
    }

    /** 处理路径，保存原始值，编码 */
    private void normalizePaths(List<String> targetPaths) {
        // Lowercases each name before hashing, overwrites the list entry with the hash and maps
        // the hash back to the original, case preserved. The map is created once and reused by
        // later scans of this instance.
        if ((null == targetPaths) || (0 == targetPaths.size())) {
            return; // 内部错误情形
        }
        if (null == pkgNameMap) {
            pkgNameMap = new HashMap<String, String>(targetPaths.size());
        }
        String pkg;
        int count = targetPaths.size();
        for (int i = 0; i != count; i++) {
            pkg = targetPaths.get(i);
            String encodedPkg = StringHasher.hashString(pkg.toLowerCase());
            targetPaths.set(i, encodedPkg);
            pkgNameMap.put(encodedPkg, pkg);
        }
    }

    /** 检查路径是否命中路径匹配列表 */
    private boolean isInDirList(String path) {
        // Compares the whole path ignoring case, without trimming separators, unlike isInNameList.
        if ((null == pathList) || (null == path)) {
            return false;
        }
        for (FilePathBean item : pathList) {
            if (item.path.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /** 检查是否命中发现残留 */
    private boolean isInNameList(String path) {
        if ((null == nameList) || (null == path)) {
            return false;
        }
        boolean inScope = false;
        for (FilePathBean item : nameList) {
            if (PathUtils.stripTrailingSeparator(item.path)
                    .equalsIgnoreCase(path)) {
                inScope = true;
                break;
            }
        }
        return inScope;
    }

    /** 获取路径列表 */
    private List<String> loadScanPaths() {
        PathScanner scanner = new PathScanner();
        return scanner.scan(this.context);
    }

    /** 加载传入进来的对比列表 */
    private void loadDbLists() {
        // Both lists are loaded once per instance and reused by later scans.
        CleanDatabaseHelper helper = CleanDatabaseHelper.getInstance();
        if (null == pathList) {
            pathList = helper.getPathList();
        }
        if (null == nameList) {
            nameList = helper.getNameList();
        }
    }

    @Override
    public void scan(int beginProg) {
        // Runs the DB, traversal and rule passes within this call; a second call while scanning is
        // set returns at once.
        if (scanning) {
            return;
        }
        scanning = true;
        if (cancelled) { // 中断
            return;
        }
        long aftTime = System.currentTimeMillis();
        // Once seven days have passed since the stored time, the DB table is recreated and the
        // stored time reset to now.
        long befTime = TrashPrefs.getUnClean();
        long delt = aftTime - befTime;// diffTime
        if (delt >= TimeUnit.DAYS.toMillis(7)) {
            TrashPrefs.setUnClean(aftTime);
            CleanDatabaseHelper.getInstance().recreateTable();
        }

        List<String> paths = loadScanPaths();// 整理路径
        long startTime = System.currentTimeMillis();
        Map<String, TrashResult> map = queryResults(paths);// 查询DB
        logStep("DB", startTime);
        // An eighth of beginProg is reported after the DB query and the remainder passed on; for
        // example, 100 gives 12 here and 88 to scanWithResults.
        int dele = beginProg / 8;
        listener.updateProgress(deepScan, dele, null);
        if (cancelled) { // 中断
            return;
        }
        scanWithResults(map, beginProg - dele);// 开启整理
        Logger.log("TraversalScanner.TrashQueryCloud", "mTravesalFinished=" + traversalFinished);

        // traversalFinished is already true when no cloud query was needed; otherwise scanning
        // stays set until the callback's onFinish clears it.
        if (traversalFinished) {
            this.scanning = false;
        }
    }

    @Override
    public boolean isFinished() {
        // True once finishScan or the cloud onFinish has run.
        return traversalFinished;
    }

}
