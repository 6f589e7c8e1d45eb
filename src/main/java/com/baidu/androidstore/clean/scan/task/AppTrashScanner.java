/*
 * Scans storage roots for leftover data of installed apps in two passes and reports each found
 * item to the scan handler. scan refuses re-entry. loadCaches then takes a shared ScanSnapshot
 * from ScanCache and turns its keys into two rule lists through TrashQuery. scanTrashFiles checks
 * one fixed path per rule and root, while scanRegularFiles groups pattern rules by base directory,
 * walks them with ItemDistributor and emits one item per non-empty group. Both passes add to
 * totalSize, which finish reports before it releases the snapshot.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.baidu.androidstore.clean.appinfo.AppInfo;
import com.baidu.androidstore.clean.appinfo.AppInfoProvider;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.StorageUtils;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashReporter;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.junk.CleanItemCache;
import com.baidu.androidstore.clean.media.query.ScanRecord;
import com.baidu.androidstore.clean.media.query.TrashQuery;
import com.baidu.androidstore.clean.media.query.TrashRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppTrashScanner extends BaseScanner {
    /**
     * When true, rules whose state or extra field is above zero are skipped and loadCaches queries
     * with mode 0 instead of 1; the flag is also passed to every progress and finish callback.
     */
    private boolean cleanEnabled;
    private String[] roots;
    private boolean countSize;
    private boolean skipEmpty;

    /**
     * Running byte total of both passes, handed to finish by scan.
     */
    private long totalSize = 0;
    /**
     * Both maps come from the shared snapshot and map a key made by StringHasher back to the
     * directory name or installed package name it was made from.
     */
    private Map<String, String> dirNameMap;
    private Map<String, String> lowerNameMap;
    /**
     * Entries that isWhitelisted compares against a rule's relative name; null turns the check
     * off.
     */
    private String[] whitelist;
    /**
     * Fixed-path rules for scanTrashFiles; null counts as no rules.
     */
    private List<TrashRecord> ruleList;
    /**
     * Pattern rules for scanRegularFiles; null makes sumRootSize return 0.
     */
    private List<ScanRecord> trashRules;

    public AppTrashScanner(Context context, TrashScanHandler scanListener, boolean cleanEnabled,
                           boolean record, boolean queryAll) {
        super(context, scanListener);
        this.cleanEnabled = cleanEnabled;
        // Roots are read once here and used both for scanning and as the argument to
        // ScanCache.getInstance.
        this.roots = scanListener.getPaths();
        this.countSize = record;
        this.skipEmpty = queryAll;
        this.context = context;
    }

    /**
     * Emits one item for a group that ItemDistributor has filled, using the shared base path as
     * its file path and the group's matched paths as its path list. The package comes from looking
     * up rule.name in lowerNameMap, and a failed app lookup only leaves the label empty. Returns 0
     * if CleanItemCache already holds the item; otherwise returns the group size, even when
     * cancelled and nothing was reported.
     */
    private long sizeGroupedFiles(File itemPath, ScanGroup group) {
        String hashName = this.lowerNameMap.get(group.rule.name);

        AppInfo info = null;
        try {
            info = AppInfoProvider.getAppInfo(hashName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String nameLabel = info == null ? "" : info.getLabel();

        MultiPathTrashItem item = new MultiPathTrashItem();
        item.appName = nameLabel;
        item.type = TrashType.APP_TRASH_FILE;
        item.filePath = itemPath.getAbsolutePath();
        item.pkgName = hashName;
        if (CleanItemCache.getInstance().contains(item)) {
            return 0;
        }
        item.timestamp = group.rule.type;
        item.flags = group.rule.count;
        // Only a rule count of exactly 1 makes the item preselected and visible; any other value
        // leaves both false.
        item.selected = (item.flags == 1);
        item.visible = item.selected;
        item.path = group.rule.tag;
        item.kind = group.rule.level;
        item.description = group.rule.pkg;
        item.ignored = true;
        item.size = group.size;

        // The long file count is narrowed to int, so counts above Integer.MAX_VALUE would wrap.
        item.count = (int) group.fileCount;
        item.batchMode = true;
        item.paths = group.matchedPaths;

        if (!cancelled) {
            this.listener.onItemFound(item);
            this.listener.notifyItemFound(false, item.filePath, item.size,
                    TrashType.APP_TRASH_FILE, item.flags);
        }
        return item.size;
    }

    /**
     * Builds the item for one fixed-path rule and sizes it with StorageUtils.getDirStats, whose
     * first two entries are taken as file count and byte size. Returns null when no AppInfo was
     * found or CleanItemCache.contains reports the item, and the caller then skips it.
     */
    private MultiPathTrashItem buildTrashItem(TrashRecord record, File actualPath,
                                              AppInfo info) {
        if (info == null) {
            return null;
        }

        MultiPathTrashItem item = new MultiPathTrashItem();
        item.appName = info == null ? "" : info.getLabel();
        item.type = TrashType.APP_TRASH_FILE;
        item.filePath = actualPath.getAbsolutePath();
        item.pkgName = this.lowerNameMap.get(record.pkg);
        if (CleanItemCache.getInstance().contains(item)) {
            return null;
        }
        item.timestamp = record.timestamp;
        item.flags = record.level;
        item.selected = (item.flags == 1);
        item.visible = item.selected;
        item.title = record.path;
        item.path = record.summary;
        item.kind = record.flags;
        item.description = record.extra;
        // ignored is set for directories and left false for plain files.
        item.ignored = actualPath.isDirectory();

        final long[] statistics = StorageUtils.getDirStats(actualPath, 10);

        item.count = (int) statistics[0];
        item.size = statistics[1];
        return item;
    }

    /**
     * Reports the total and releases the snapshot reference taken in loadCaches, which lets
     * ScanCache schedule its disposal once no other scanner holds it.
     */
    private void finish(long cumulative) {
        finished = true;
        scanning = false;

        this.listener.onTypeFinished(cleanEnabled, TrashType.APP_TRASH_FILE, cumulative);
        ScanCache.getInstance(roots).release();
    }

    /**
     * Exact, case-insensitive match of the whole string; a prefix or parent directory of a
     * whitelisted entry does not count.
     */
    private boolean isWhitelisted(String path) {
        if (whitelist == null || path == null) {
            return false;
        }

        for (String item : whitelist) {
            if (path.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves each pattern rule to root/rule.path and groups rules that share an existing
     * directory, so ItemDistributor.distribute walks each directory once for all of its rules.
     * Each group's matched paths are then sized, and groups with zero size or zero files emit
     * nothing. Cancellation returns 0 during grouping, but returns the sum so far once items may
     * already have been emitted.
     */
    private long sumRootSize(String root) {
        HashMap<File, List<ScanGroup>> itemMap = new HashMap<>();
        File itemPath;

        if (trashRules == null) {
            return 0;
        }

        for (ScanRecord rule : trashRules) {
            if (cancelled) {
                return 0;
            }

            if (cleanEnabled && rule.extra > 0) {
                continue;
            }

            itemPath = new File(root, rule.path);

            // Missing base directories are dropped before grouping, so distribute only gets paths
            // that existed at this point.
            if (!itemPath.exists()) {
                continue;
            }

            // Two rules with the same path land under one key because File equality compares
            // pathnames, which gives one list holding both groups.
            List<ScanGroup> groups = itemMap.get(itemPath);
            if (null == groups) {
                groups = new ArrayList<>();

                ScanGroup group = new ScanGroup(rule);
                groups.add(group);

                itemMap.put(itemPath, groups);

            } else {
                groups.add(new ScanGroup(rule));
            }
        }

        long fileSum = 0;

        Set<Map.Entry<File, List<ScanGroup>>> setItem = itemMap.entrySet();
        for (Map.Entry<File, List<ScanGroup>> item : setItem) {
            if (cancelled) {
                return fileSum;
            }
            File path = item.getKey();
            List<ScanGroup> groups = item.getValue();

            ItemDistributor.distribute(path, groups, 0);

            for (ScanGroup group : groups) {
                if (cancelled) {
                    return fileSum;
                }

                // The group's size and file count are summed over every path the walk matched for
                // it.
                for (String filePath : group.matchedPaths) {
                    ItemDistributor.accumulateSize(new File(filePath), group);
                }

                if (group.size == 0 || group.fileCount == 0) {
                    continue;
                }

                long onceSum = sizeGroupedFiles(path, group);
                fileSum += onceSum;
            }
        }

        return fileSum;
    }

    /**
     * Splits the given progress into an eighth reported right after loading, a quarter for the
     * pattern pass and the rest for the fixed-path pass. For 80 this reports 10 at once, gives
     * scanTrashFiles 70 - 20 = 50 and scanRegularFiles 20, for a total of 80. For 81 the parts are
     * 10, 51 and 20, so rounding down is absorbed by the fixed-path pass.
     */
    private void scanWithProgress(int progress) {
        if (cancelled) {
            return;
        }

        // Must run first, because it sets the maps, the whitelist and the rule lists that both
        // passes read.
        loadCaches();

        int anteriorProgress = progress / 8;
        listener.updateProgress(cleanEnabled, anteriorProgress, null);

        if (cancelled) {
            return;
        }

        int trashProgress = progress / 4;
        int residualProgress = progress - anteriorProgress;

        scanTrashFiles(residualProgress - trashProgress);
        scanRegularFiles(trashProgress);
    }

    /**
     * Visits each pair of root and rule and counts one unit per pair, even when the rule is
     * skipped. Every umbrella-th unit reports upgrade progress. After the loop, the part of
     * progress not yet reported is sent at once, so a complete pass reports exactly progress.
     * Returning on cancellation skips that remainder, the timing report and the addition to
     * totalSize.
     */
    private void scanTrashFiles(int progress) {
        if (cancelled) {
            return;
        }
        long startTime = SystemClock.uptimeMillis();

        int rootCount = roots.length;
        int unitCount = (ruleList != null ? ruleList.size() : 0) * rootCount;

        // With no rules or no roots, the whole share is reported at once.
        if (unitCount == 0) {
            listener.updateProgress(cleanEnabled, progress, null);
            return;
        }

        // umbrella and upgrade come from BaseScanner helpers; the modulo checks below use umbrella
        // as the reporting interval.
        int umbrella = ceilDiv(progress, unitCount);
        int upgrade = scaleValue(progress, unitCount, umbrella);
        int updateProgress = 0;
        int dditionUnit = 0;
        long cumulative = 0;

        for (String rootPath : roots) {
            for (TrashRecord record : ruleList) {
                if (cancelled) {
                    return;
                }

                dditionUnit++;

                // A unit skipped here counts but reports no step; the final remainder makes up for
                // it.
                if (cleanEnabled && record.state > 0) {
                    continue;
                }

                File filePath = new File(rootPath, record.name);

                if (!filePath.exists() || isWhitelisted(record.name)) {
                    if (dditionUnit % umbrella == 0) {
                        listener.updateProgress(cleanEnabled, upgrade, null);
                        updateProgress += upgrade;
                    }
                    continue;
                }

                AppInfo info;
                try {
                    // A rule whose package lookup throws is skipped entirely, and its progress
                    // step is left to the final remainder.
                    info = AppInfoProvider.getAppInfo(lowerNameMap.get(record.pkg));
                } catch (PackageManager.NameNotFoundException exception) {
                    continue;
                }

                if (dditionUnit % umbrella == 0) {
                    listener.updateProgress(cleanEnabled, upgrade,
                            info != null ? info.getLabel() : null);
                    updateProgress += upgrade;
                }

                // Returns null for an unknown app or an already cached item, and such an item is
                // silently skipped.
                TrashItem item = buildTrashItem(record, filePath, info);
                if (cancelled || item == null) {
                    continue;
                }

                listener.onItemFound(item);

                cumulative += item.size;
                if (item instanceof MultiPathTrashItem) {
                    MultiPathTrashItem multiItem = (MultiPathTrashItem) item;
                    this.listener.notifyItemFound(false, multiItem.filePath, multiItem.size,
                            TrashType.APP_TRASH_FILE, multiItem.flags);
                } else {
                    listener.notifyItemFound(false, item.filePath, item.size,
                            TrashType.APP_TRASH_FILE, 1);
                }
            }
        }

        int remainProgress = progress - updateProgress;
        if (remainProgress != 0) {
            listener.updateProgress(cleanEnabled, remainProgress, null);
        }
        long runningTime = SystemClock.uptimeMillis() - startTime;
        TrashReporter.report(runningTime, cumulative, TrashType.APP_TRASH_FILE, countSize, cleanEnabled, skipEmpty);
        // Reached only when the pass runs to the end.
        totalSize += cumulative;
    }

    /**
     * Sums sumRootSize over every root and then reports its whole progress share in one step;
     * pattern items are emitted during the walk, not here.
     */
    private long scanRegularFiles(int progress) {
        long cumulative = 0;

        if (cancelled) {
            return cumulative;
        }
        long startTime = SystemClock.uptimeMillis();

        for (String rootPath : roots) {
            cumulative += sumRootSize(rootPath);
        }
        totalSize += cumulative;
        listener.updateProgress(cleanEnabled, progress, null);

        long runningTime = SystemClock.uptimeMillis() - startTime;
        TrashReporter.report(runningTime, cumulative, TrashType.APP_TRASH_REGULAR_FILE, countSize,
                cleanEnabled, skipEmpty);
        return cumulative;
    }

    /**
     * Re-entry is refused while scanning is set; finish clears the flag.
     */
    @Override
    public void scan(int startProgress) {
        if (scanning) {
            return;
        }
        scanning = true;

        notifyStart();
        scanWithProgress(startProgress);
        finish(totalSize);
    }

    private void notifyStart() {
        reportCategory(TrashType.APP_TRASH_FILE);
    }

    /**
     * Acquires a snapshot reference that finish releases, then queries TrashQuery with every
     * directory key and package key, using mode 0 when cleanEnabled is set and 1 otherwise.
     */
    private void loadCaches() {
        ScanSnapshot snapshot = ScanCache.getInstance(roots).acquire();
        if (snapshot == null) {
            return;
        }
        this.dirNameMap = snapshot.dirNameMap;
        this.lowerNameMap = snapshot.lowerNameMap;
        this.whitelist = snapshot.whitelist;

        List<String> hashDirs = new ArrayList<>();
        List<String> hashFiles = new ArrayList<>();

        hashDirs.addAll(this.dirNameMap.keySet());
        hashFiles.addAll(this.lowerNameMap.keySet());

        this.ruleList = TrashQuery.queryByBuckets(hashDirs, hashFiles,
                cleanEnabled ? 0 : 1);
        this.trashRules = TrashQuery.queryItems(hashFiles,
                cleanEnabled ? 0 : 1);
    }

}
