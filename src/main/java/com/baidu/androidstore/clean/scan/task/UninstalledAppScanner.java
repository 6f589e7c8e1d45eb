/*
 * Finds data left by uninstalled apps. Candidate relative paths come from
 * TrashQuery.queryByFolders using the shared ScanSnapshot keys, and each one that exists under a
 * root and is not whitelisted is sized and reported. scan refuses re-entry, runs loadCaches and
 * the progress split, and then finish reports scannedSize and releases the snapshot. An eighth of
 * the progress share is reported right after loading, and the rest is spread over the candidate
 * loop.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;
import android.os.SystemClock;

import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.StorageUtils;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashReporter;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.junk.CleanItemCache;
import com.baidu.androidstore.clean.media.query.TrashFile;
import com.baidu.androidstore.clean.media.query.TrashQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UninstalledAppScanner extends BaseScanner {
    private boolean cleanEnabled;
    private String[] roots;
    private boolean countSize;
    private boolean skipEmpty;

    /**
     * Set only when the candidate loop completes; a cancelled scan finishes with 0 or the value
     * from an earlier scan.
     */
    private long scannedSize = 0;
    private Map<String, String> dirNameMap;
    private Map<String, String> lowerNameMap;
    private String[] whitelist;
    private List<TrashFile> candidates;

    public UninstalledAppScanner(Context context, TrashScanHandler scanListener, boolean cleanEnabled,
                                 boolean record, boolean queryAll) {
        super(context, scanListener);
        this.cleanEnabled = cleanEnabled;
        this.roots = scanListener.getPaths();
        this.countSize = record;
        this.skipEmpty = queryAll;
        this.context = context;
    }

    /**
     * Returns null when CleanItemCache.contains reports the item. Otherwise it copies the
     * candidate's fields, storing its size field as timestamp and its root path as app name, and
     * sizes the path with getDirStats.
     */
    private MultiPathTrashItem buildItem(TrashFile file, File actualPath) {
        MultiPathTrashItem item = new MultiPathTrashItem();
        item.pkgName = file.packages;
        item.type = TrashType.UNINSTALLED_APP;
        item.filePath = actualPath.getAbsolutePath();
        if (CleanItemCache.getInstance().contains(item)) {
            return null;
        }
        item.timestamp = file.size;
        item.flags = file.flags;
        // Only flags equal to 1 make the item preselected and visible.
        item.selected = (item.flags == 1);
        item.visible = item.selected;
        item.title = "";
        item.path = file.name;
        item.ignored = actualPath.isDirectory();
        item.appName = file.rootPath;

        final long[] statistics = StorageUtils.getDirStats(actualPath, 10);
        item.count = (int) statistics[0];
        item.size = statistics[1];
        return item;
    }

    /**
     * Whole-string, case-insensitive comparison against the candidate's relative path.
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

    private void scanWithProgress(int progress) {
        if (cancelled) {
            return;
        }

        loadCaches();

        // For progress 80 this reports 10 now and leaves 70 for the loop; for 7 it reports 0 and
        // leaves all 7.
        int anteriorProgress = progress / 8;
        listener.updateProgress(cleanEnabled, anteriorProgress, null);

        if (cancelled) {
            return;
        }

        int residualProgress = progress - anteriorProgress;
        scanUninstalledFiles(residualProgress);
    }

    /**
     * Counts one unit per pair of root and candidate. Every umbrella-th unit reports upgrade
     * progress, and the unreported part of progress is sent after the loop, so a complete pass
     * reports exactly progress. Cancellation returns at once and skips the remainder, the timing
     * report and the update of scannedSize.
     */
    private void scanUninstalledFiles(int progress) {
        if (cancelled) {
            return;
        }
        long startTime = SystemClock.uptimeMillis();

        int rootCount = roots.length;
        int unitCount = (candidates != null ? candidates.size() : 0) * rootCount;

        // With no candidates or no roots, the whole share is reported at once.
        if (unitCount == 0) {
            listener.updateProgress(cleanEnabled, progress, null);
            return;
        }

        int umbrella = ceilDiv(progress, unitCount);
        int upgrade = scaleValue(progress, unitCount, umbrella);
        int updateProgress = 0;
        int dditionUnit = 0;
        long cumulative = 0;

        for (String rootPath : roots) {
            for (TrashFile file : candidates) {
                if (cancelled) {
                    return;
                }

                dditionUnit++;

                File filePath = new File(rootPath, file.path);

                // Missing or whitelisted paths still advance the unit count and may report a
                // progress step.
                if (!filePath.exists() || isWhitelisted(file.path)) {
                    if (dditionUnit % umbrella == 0) {
                        listener.updateProgress(cleanEnabled, upgrade, null);
                        updateProgress += upgrade;
                    }
                    continue;
                }

                if (dditionUnit % umbrella == 0) {
                    listener.updateProgress(cleanEnabled, upgrade, file.rootPath);
                    updateProgress += upgrade;
                }

                TrashItem item = buildItem(file, filePath);
                if (cancelled || item == null) {
                    continue;
                }

                // A candidate that resolves to the root's touchpalv5 directory, in any letter
                // case, is neither reported nor counted.
                if (!item.filePath.equalsIgnoreCase(new File(rootPath, "touchpalv5").getAbsolutePath())) {
                    listener.onItemFound(item);
                } else {
                    continue;
                }

                cumulative += item.size;
                if (item instanceof MultiPathTrashItem) {
                    MultiPathTrashItem multiItem = (MultiPathTrashItem) item;
                    this.listener.notifyItemFound(false, multiItem.filePath, multiItem.size,
                            TrashType.UNINSTALLED_APP, multiItem.flags);
                } else {
                    listener.notifyItemFound(false, item.filePath, item.size,
                            TrashType.UNINSTALLED_APP, 1);
                }
            }
        }

        int remainProgress = progress - updateProgress;
        if (remainProgress != 0) {
            listener.updateProgress(cleanEnabled, remainProgress, null);
        }
        long runningTime = SystemClock.uptimeMillis() - startTime;
        // Overwritten rather than added to, so it reflects this pass only.
        this.scannedSize = cumulative;
        TrashReporter.report(runningTime, cumulative, TrashType.UNINSTALLED_APP, countSize, cleanEnabled, skipEmpty);
    }

    @Override
    public void scan(int startProgress) {
        if (scanning) {
            return;
        }
        scanning = true;

        notifyStart();
        scanWithProgress(startProgress);
        // Runs even after cancellation, so the snapshot reference is released and the type is
        // reported finished.
        finish();
    }

    private void finish() {
        finished = true;
        scanning = false;

        this.listener.onTypeFinished(cleanEnabled, TrashType.UNINSTALLED_APP, scannedSize);
        ScanCache.getInstance(roots).release();
    }

    private void notifyStart() {
        reportCategory(TrashType.UNINSTALLED_APP);
    }

    /**
     * Acquires the snapshot reference that finish releases, and queries with mode 0 when
     * cleanEnabled is set and 1 otherwise.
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

        this.candidates = TrashQuery.queryByFolders(hashDirs, hashFiles, cleanEnabled ? 0 : 1);
    }

}
