/*
 * Finds leftover and cache files that belong to a list of packages on every external storage root,
 * and groups them by package into CleanCategory results. runScan runs a fixed pipeline. It first
 * builds the package lookup tables. It then matches database trash records and cache rules against
 * each storage root, sizing some findings at once and queuing the rest in pendingRequests.
 * buildResults classifies the queued entries by media type through the TrashQuery strategies.
 * Last, the categories are filtered, the listener is told, and the lookup tables are emptied. The
 * volatile cancelled flag is polled between and inside stages. resultsByPkg outlives clearState.
 */
package com.baidu.androidstore.clean.appscan.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.androidstore.clean.appinfo.AppInfo;
import com.baidu.androidstore.clean.appinfo.AppInfoProvider;
import com.baidu.androidstore.clean.net.DesCipher;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.StorageUtils;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.scan.task.ItemDistributor;
import com.baidu.androidstore.clean.scan.task.ScanGroup;
import com.baidu.androidstore.clean.media.query.CleanDatabaseHelper;
import com.baidu.androidstore.clean.media.query.ScanRecord;
import com.baidu.androidstore.clean.media.query.TrashRecord;
import com.baidu.androidstore.clean.junk.CleanItemCache;
import com.baidu.androidstore.clean.scan.model.CleanCategory;
import com.baidu.androidstore.clean.scan.model.FileEntry;
import com.baidu.androidstore.clean.scan.model.FileItem;
import com.baidu.androidstore.clean.scan.model.FolderEntry;
import com.baidu.androidstore.clean.scan.model.MediaType;
import com.baidu.androidstore.clean.scan.model.ResultListener;
import com.baidu.androidstore.clean.scan.model.ScanProvider;
import com.baidu.androidstore.clean.scan.hash.StringHasher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class AppCleanScanner implements ScanProvider {
    private final Context context;
    private String[] externalDirs;
    private List<String> pkgNames;
    private ResultListener listener;
    /**
     * Volatile so that a reset() from another thread is seen by the scan loops, which poll it
     * between stages and between records.
     */
    private volatile boolean cancelled = false;
    /**
     * Guards startScan against a second concurrent run; set in startScan and cleared only by
     * finishScan.
     */
    protected boolean scanning = false;
    protected boolean finished = false;

    /**
     * Hashed package keys, in pkgNames order; the database queries take these, and records carry
     * them back, so keyToPkg maps each key back to its package name.
     */
    private final List<String> pkgKeys = new ArrayList<>();
    private final Map<String, String> keyToPkg = new HashMap<>();
    private final Map<String, String> pkgToLabel = new HashMap<>();
    private final List<FileEntry> pendingRequests = new ArrayList<>();
    /**
     * Keyed by plain package name and filled lazily by getResultFor; query returns this live map
     * itself, and clearState does not empty it, so a later scan adds into the same categories.
     */
    private final Map<String, CleanCategory> resultsByPkg = new HashMap<>();

    public AppCleanScanner(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, CleanCategory> query(List<String> packageNames) {
        // Runs on the caller's thread with no listener, so the map is complete on return unless a
        // scan was already running, in which case startScan returns at once.
        startScan(packageNames, null, false);
        return resultsByPkg;
    }

    @Override
    public void reset() {
        // Only asks a running scan to stop; stages already done keep their results in
        // resultsByPkg.
        if (scanning) {
            cancelled = true;
        }
    }

    @Override
    public boolean isLoaded() {
        return cancelled;
    }

    private void startScan(final List<String> packageNames, ResultListener listener, boolean async) {
        if (packageNames == null || packageNames.isEmpty()) {
            throw new IllegalArgumentException("pkgList is null or is empty");
        }
        // Assigned before the scanning check, so a call during a running scan replaces the list
        // and listener that later stages such as commitResults and finishScan read.
        this.pkgNames = packageNames;
        this.listener = listener;
        if (scanning) {
            return;
        }
        scanning = true;
        finished = false;
        // Cleared here so that a reset() from a previous run cannot abort the new scan.
        cancelled = false;
        if (async) {
            startScanThread();
        } else {
            runScan();
        }
    }

    private void startScanThread() {
        Thread couldBeBlockedThread = new Thread() {
            @Override
            public void run() {
                runScan();
            }
        };
        couldBeBlockedThread.setName("AppCleanScanner");
        couldBeBlockedThread.start();
    }

    /**
     * Both scan stages need loadPackages' tables, and both feed pendingRequests, which
     * buildResults then drains. finishScan runs even after cancellation, so a listener still gets
     * the partial map. clearState runs last, so the next scan starts with empty tables.
     */
    public void runScan() {
        loadPackages();
        scanTrashFiles();
        scanCacheFiles();
        buildResults();
        commitResults();
        finishScan();
        clearState();
    }

    // Populate lookup tables and snapshot external dirs
    private void loadPackages() {
        // The storage roots are read once per scan, and every record's relative path is resolved
        // against each of them.
        externalDirs = StorageUtils.getStoragePaths(context);
        for (String pkg : pkgNames) {
            // Both directions are kept because database records identify packages by this key
            // while results are keyed by package name.
            String key = StringHasher.hashString(pkg);
            pkgKeys.add(key);
            keyToPkg.put(key, pkg);
            pkgToLabel.put(pkg, getAppLabel(pkg));
        }
    }

    // Scan for app trash files
    private void scanTrashFiles() {
        if (cancelled) {
            return;
        }
        List<TrashRecord> records = CleanDatabaseHelper.getInstance()
                .queryEntriesByPaths(pkgKeys);
        if (records == null || records.isEmpty()) {
            return;
        }
        if (externalDirs == null || externalDirs.length == 0) {
            return;
        }

        for (TrashRecord rec : records) {
            if (cancelled) {
                return;
            }
            if (TextUtils.isEmpty(rec.name)) {
                continue;
            } else {
                // Record names are stored encrypted; after decryption in place, rec.name holds the
                // path relative to a storage root, and an empty result skips the record.
                rec.name = DesCipher.decrypt(rec.name, "CIPHER_KEY_PLACEHOLDER");
                if (TextUtils.isEmpty(rec.name)) {
                    continue;
                }
            }
            // The same relative path is tried under every root, so one record can give one finding
            // per root where the file exists.
            for (String dir : externalDirs) {
                if (TextUtils.isEmpty(dir)) {
                    continue;
                }
                File file = new File(dir, rec.name);
                if (file.exists()) {
                    // Level 1 records become items sized right away; level 0 records are deferred
                    // to buildResults for media classification; any other level is ignored.
                    if (rec.level == 1) {
                        addTrashFile(rec, file);
                    } else if (rec.level == 0) {
                        addPendingFile(rec, file);
                    }
                }
            }
        }
    }

    // Recursively walk 'root' and invoke callback.onFile for each regular file encountered.
    static void walkFiles(String rootPath, FileCallback callback) {
        if (TextUtils.isEmpty(rootPath) || callback == null) {
            return;
        }
        File root = new File(rootPath);
        if (!root.exists() || root.isFile()) {
            return;
        }
        Stack<File> stack = new Stack<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            File dir = stack.pop();
            File[] children = dir.listFiles();
            if (children == null || children.length == 0) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    stack.push(child);
                } else {
                    callback.onFile(child);
                }
            }
        }
    }

    private void addPendingFile(TrashRecord rec, File file) {
        int type = rec.state;
        // A non-positive state carries no file type for buildResults to classify, so such a record
        // is dropped.
        if (type <= 0) {
            return;
        }
        String path = file.getAbsolutePath();
        String packageName = keyToPkg.get(rec.pkg);
        FileEntry entry = new FileEntry();
        entry.mId = rec.timestamp;
        entry.mFileType = type;
        entry.mDirPath = path;
        entry.mTitle = rec.extra;
        entry.mPkgName = packageName;
        // Not regular, so collectEntries scans mDirPath itself rather than mFilePathList.
        entry.mIsRegular = false;
        pendingRequests.add(entry);
    }

    private void addTrashFile(TrashRecord rec, File file) {
        MultiPathTrashItem item = new MultiPathTrashItem();
        item.type = TrashType.APP_TRASH_FILE;
        item.pkgName = keyToPkg.get(rec.pkg);
        item.appName = pkgToLabel.get(item.pkgName);
        item.description = rec.extra;
        item.filePath = file.getAbsolutePath();
        item.timestamp = rec.timestamp;
        // The cache check comes before getDirStats, so a known item never pays for the directory
        // stat.
        if (CleanItemCache.getInstance().contains(item)) {
            return;
        }
        // Index 0 of the returned stats is used as the file count and index 1 as the total size; a
        // size of 0 drops the item.
        long[] stats = StorageUtils.getDirStats(file, 10);
        item.count = (int) stats[0];
        item.size = stats[1];
        if (0 == item.size) {
            return;
        }
        CleanCategory result = getResultFor(item.pkgName);
        if (result != null) {
            result.addItem(item);
        }
    }

    // List files directly within 'dirPath' and invoke callback.onFile for those that are regular files.
    static void listFilesNonRecursive(String dirPath, FileCallback callback) {
        if (TextUtils.isEmpty(dirPath) || callback == null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists() || dir.isFile()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null || children.length == 0) {
            return;
        }
        for (File child : children) {
            if (child.isFile()) {
                callback.onFile(child);
            }
        }
    }

    /**
     * Callers pass plain package names, so a category is keyed and labelled by package name; the
     * first call for a package creates and registers it.
     */
    private CleanCategory getResultFor(String pkgKey) {
        CleanCategory result = resultsByPkg.get(pkgKey);
        if (result == null) {
            result = new CleanCategory(pkgKey);
            result.setName(pkgToLabel.get(pkgKey));
            resultsByPkg.put(pkgKey, result);
        }
        return result;
    }

    // Returns null for empty files
    private FileItem createFileItem(File file) {
        // File.length() also returns 0 for a missing file, so missing and empty files both give
        // null.
        long length = file.length();
        FileItem item;
        if (length <= 0L) {
            item = null;
        } else {
            item = new FileItem();
            item.mModifyTime = file.lastModified();
            item.mSize = length;
            item.mFilePath = file.getAbsolutePath();
        }
        return item;
    }

    /**
     * Drops empty files and otherwise appends the item to the list for the type, creating that
     * list on first use.
     */
    private void addFileItem(SparseArray<List<FileItem>> target, File file, int type) {
        FileItem item = createFileItem(file);
        if (item == null) {
            return;
        }
        List<FileItem> items = target.get(type);
        if (items == null) {
            items = new ArrayList<>();
            target.put(type, items);
        }
        items.add(item);
    }

    private void buildResults() {
        if (cancelled) {
            return;
        }
        if (pendingRequests.isEmpty()) {
            return;
        }
        // The strategies are built once per run and shared by all entries; their order matters,
        // because collectEntries uses only the first one that supports a type.
        List<TrashQuery> queryGroup = createQueries();

        for (FileEntry entry : pendingRequests) {
            if (cancelled) {
                return;
            }
            // All file entries under this entry has been collected
            SparseArray<List<FileItem>> collected = collectEntries(entry, queryGroup);
            if (collected.size() == 0) {
                // no file entries recognized
                continue;
            }
            // Each media flag that has files gives its own FolderEntry in the package's group for
            // that flag, all sharing the entry's id, path and title.
            final int[] flags = MediaType.typeFlags();
            for (int flag : flags) {
                List<FileItem> items = collected.get(flag);
                if (items == null || items.isEmpty()) {
                    continue;
                }
                CleanCategory result = getResultFor(entry.mPkgName);
                FolderEntry folder = new FolderEntry();
                folder.mId = entry.mId;
                folder.mPath = entry.mDirPath;
                folder.mTitle = entry.mTitle;
                folder.mSunList = items;
                result.addToGroup(flag, folder);
            }
        }
    }

    /**
     * Ordered from most to least specific. Suppose the media flags were 1, 2 and 4. Type 2 is
     * taken by the first strategy, which walks recursively. Type 3 goes to the second, which walks
     * recursively and lists each file under both 1 and 2. Type 9 goes to the third, which lists
     * only top-level files, and only under 1.
     */
    private List<TrashQuery> createQueries() {
        final List<TrashQuery> group = new ArrayList<>();
        // A single media type: every file below the directory counts for it
        group.add(new TrashQuery() {
            @Override
            public boolean supports(int type) {
                // Matches only a type equal to exactly one media flag.
                for (int flag : MediaType.typeFlags()) {
                    if (flag == type) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public SparseArray<List<FileItem>> queryEntries(final int type, String pack) {
                final SparseArray<List<FileItem>> result = new SparseArray<>();
                walkFiles(pack, new FileCallback() {
                    @Override
                    public void onFile(File file) {
                        addFileItem(result, file, type);
                    }
                });
                return result;
            }
        });
        // Several media types: every file below the directory counts for each of them
        group.add(new TrashQuery() {
            @Override
            public boolean supports(int type) {
                int known = 0;
                for (int flag : MediaType.typeFlags()) {
                    known |= flag;
                }
                // known is the OR of all flags; with flags 1, 2 and 4, known is 7, so type 6
                // passes but type 9 fails because 9 & ~7 = 8.
                return type != 0 && (type & ~known) == 0;
            }

            @Override
            public SparseArray<List<FileItem>> queryEntries(final int type, String pack) {
                final SparseArray<List<FileItem>> result = new SparseArray<>();
                walkFiles(pack, new FileCallback() {
                    @Override
                    public void onFile(File file) {
                        // The same file is added once for every flag set in type, so it can appear
                        // in several lists.
                        for (int flag : MediaType.typeFlags()) {
                            if ((type & flag) != 0) {
                                addFileItem(result, file, flag);
                            }
                        }
                    }
                });
                return result;
            }
        });
        // Any other type with a media bit: only files directly in the directory count
        group.add(new TrashQuery() {
            @Override
            public boolean supports(int type) {
                // Accepts any type that shares at least one bit with a media flag, even if it also
                // has other bits.
                for (int flag : MediaType.typeFlags()) {
                    if ((type & flag) != 0) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public SparseArray<List<FileItem>> queryEntries(final int type, String pack) {
                final SparseArray<List<FileItem>> result = new SparseArray<>();
                listFilesNonRecursive(pack, new FileCallback() {
                    @Override
                    public void onFile(File file) {
                        for (int flag : MediaType.typeFlags()) {
                            if ((type & flag) != 0) {
                                addFileItem(result, file, flag);
                            }
                        }
                    }
                });
                return result;
            }
        });
        return group;
    }

    /**
     * Untyped entries from trash records scan their single directory; regular entries from cache
     * rules scan each matched path. In both cases only the first supporting strategy runs, and an
     * unsupported type gives an empty array.
     */
    private SparseArray<List<FileItem>> collectEntries(FileEntry entry, List<TrashQuery> queryGroup) {
        SparseArray<List<FileItem>> result = new SparseArray<>();
        final int type = entry.mFileType;
        if (!entry.mIsRegular) {
            // Special directory entry
            for (TrashQuery query : queryGroup) {
                if (query.supports(type)) {
                    SparseArray<List<FileItem>> append = query.queryEntries(type, entry.mDirPath);
                    mergeEntries(result, append);
                    break;
                }
            }
            return result;
        }
        for (String path : entry.mFilePathList) {
            for (TrashQuery query : queryGroup) {
                if (query.supports(type)) {
                    SparseArray<List<FileItem>> append = query.queryEntries(type, path);
                    mergeEntries(result, append);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A source list is adopted by reference when the target has none for that flag, and otherwise
     * appended; only keys that are media flags are merged.
     */
    private void mergeEntries(SparseArray<List<FileItem>> target,
                              SparseArray<List<FileItem>> source) {
        final int[] typeFlags = MediaType.typeFlags();
        for (int flag : typeFlags) {
            List<FileItem> items = source.get(flag);
            if (items == null) {
                continue;
            }
            List<FileItem> targetItems = target.get(flag);
            if (targetItems == null) {
                target.put(flag, items);
            } else {
                targetItems.addAll(items);
            }
        }
    }

    /**
     * Runs after all items and folders are added, so applyFilter sees the complete category of
     * each package in pkgNames.
     */
    private void commitResults() {
        for (String pkg : pkgNames) {
            CleanCategory result = resultsByPkg.get(pkg);
            if (result != null) {
                result.applyFilter();
            }
        }
    }

    private void scanCacheFiles() {
        if (cancelled) {
            return;
        }
        final List<ScanRecord> records = CleanDatabaseHelper.getInstance()
                .queryItemsByPaths(pkgKeys, 2);
        if (records == null || records.isEmpty()) {
            return;
        }
        if (externalDirs == null || externalDirs.length == 0) {
            return;
        }

        // Group the scan groups by the directory they match
        final Map<File, List<ScanGroup>> targetMap = new HashMap<>();
        for (ScanRecord record : records) {
            if (cancelled) {
                return;
            }
            // discard the invalid records
            if (record.count == 0 && record.extra <= 0) {
                continue;
            }
            for (String dir : externalDirs) {
                // File equality is by path, so records that resolve to the same directory share
                // one list, and distribute is called once per directory with all of its groups.
                File file = new File(dir, record.path);
                if (!file.exists()) {
                    continue;
                }
                List<ScanGroup> group = targetMap.get(file);
                if (group == null) {
                    group = new ArrayList<>();
                    group.add(new ScanGroup(record));
                    targetMap.put(file, group);
                } else {
                    group.add(new ScanGroup(record));
                }
            }
        }
        // Walk files under right directories
        Set<Map.Entry<File, List<ScanGroup>>> constraint = targetMap.entrySet();
        for (Map.Entry<File, List<ScanGroup>> entry : constraint) {
            if (cancelled) {
                return;
            }
            File dir = entry.getKey();
            List<ScanGroup> group = entry.getValue();
            // Every group for this directory is passed together; the loop below then reads each
            // group's matchedPaths.
            ItemDistributor.distribute(dir, group, 0);
            // scan the target entry
            for (ScanGroup g : group) {
                if (g.rule.count == 1) {
                    for (String path : g.matchedPaths) {
                        File file = new File(path);
                        // accumulateSize is called for every matched path, and a group whose size
                        // or fileCount is still 0 afterwards yields no item.
                        ItemDistributor.accumulateSize(file, g);
                    }
                    if (0 == g.size || 0 == g.fileCount) {
                        continue;
                    }
                    addCacheFile(g, dir);
                } else {
                    // putting off the item creation stage
                    addRequestFromQuery(g);
                }
            }
        }
    }

    private void addCacheFile(ScanGroup group, File dir) {
        // The rule's name field holds the hashed package key.
        final String pkgName = keyToPkg.get(group.rule.name);

        MultiPathTrashItem item = new MultiPathTrashItem();
        item.appName = pkgToLabel.get(pkgName);
        item.type = TrashType.APP_TRASH_FILE;
        item.filePath = dir.getAbsolutePath();
        item.pkgName = pkgName;
        if (CleanItemCache.getInstance().contains(item)) {
            return;
        }
        item.timestamp = group.rule.type;
        item.flags = group.rule.count;
        // Only count 1 groups reach this method, so flags is always 1 and the item is always
        // selected and visible.
        item.selected = item.flags == 1 ? true : false;
        item.visible = item.selected;
        item.path = group.rule.tag;
        item.kind = group.rule.level;
        item.description = group.rule.pkg;
        item.ignored = true;
        item.size = group.size;
        item.count = (int) group.fileCount;
        item.batchMode = true;
        // The item shares the group's list of matched paths rather than a copy.
        item.paths = group.matchedPaths;

        CleanCategory result = getResultFor(pkgName);
        result.addItem(item);
    }

    private void addRequestFromQuery(ScanGroup group) {
        // The rule's extra becomes the media-type bitmask; because the entry is regular,
        // collectEntries scans matchedPaths rather than rule.path.
        final int fileType = group.rule.extra;
        final String pkg = keyToPkg.get(group.rule.name);
        FileEntry entry = new FileEntry();
        entry.mId = group.rule.type;
        entry.mFileType = fileType;
        entry.mDirPath = group.rule.path;
        entry.mTitle = group.rule.pkg;
        entry.mPkgName = pkg;
        entry.mIsRegular = true;
        entry.mFilePathList = group.matchedPaths;
        pendingRequests.add(entry);
    }

    private void finishScan() {
        if (listener != null) {
            // Called on whichever thread ran runScan; query passes no listener, so it is skipped
            // there.
            listener.onResult(resultsByPkg);
        }
        scanning = false;
        finished = true;
    }

    private void clearState() {
        // resultsByPkg is deliberately kept, because query hands that map to its caller.
        pkgKeys.clear();
        keyToPkg.clear();
        pkgToLabel.clear();
        pendingRequests.clear();
    }

    private String getAppLabel(String pkgname) {
        // The label stays empty when AppInfoProvider returns null or the package is not found.
        String label = "";
        try {
            AppInfo app = AppInfoProvider.getAppInfo(pkgname);
            if (app != null) {
                label = app.getLabel();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // label stays empty
        }
        return label;
    }

    /**
     * Alternative runner that lowers its own priority to background before calling runScan.
     */
    private static class BackgroundScanThread extends Thread {
        final AppCleanScanner scanner;

        BackgroundScanThread(AppCleanScanner appCleanScanner) {
            this.scanner = appCleanScanner;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public void run() {
            // Background priority, so the scan yields to the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            this.scanner.runScan();
        }
    }
}
