package com.baidu.androidstore.clean.scan.task;

import android.content.Context;

import com.baidu.androidstore.clean.cache.FileCacheEntry;
import com.baidu.androidstore.clean.cache.FileInfoCache;
import com.baidu.androidstore.clean.cache.FileTypeUtils;
import com.baidu.androidstore.clean.cache.GenericTrashItem;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.junk.CleanItemCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * System junk scan: walks every storage root once and hands each file to the filters of the
 * requested types (installation packages, log files, temporary files, large files), and collects
 * empty folders and thumbnail caches on the way. Each type is reported to the handler once the
 * walk ends, to the deep phase for the types of TrashManager.mediaTypes and to the quick phase for
 * the others.
 */
public class ResidualScanTask extends BaseScanner {
    /**
     * Folders, relative to a storage root, whose packages belong to their apps.
     */
    static final String[] APK_EXCLUDED_DIRS = {"Android/data", "Android/obb"};
    /**
     * Folders, relative to a storage root, whose temporary files are in use by their apps.
     */
    static final String[] TEMP_EXCLUDED_DIRS = {"Android/data", "Android/obb"};

    private static final int MAX_DEPTH = 8;

    private final String[] paths;
    private final List<TrashType> types = new ArrayList<TrashType>();
    private final List<JunkFileFilter> filters = new ArrayList<JunkFileFilter>();
    private final Map<TrashType, Long> sizes = new EnumMap<TrashType, Long>(TrashType.class);

    /**
     * The root being walked; the filters resolve their excluded folders against it.
     */
    String rootPath;

    public ResidualScanTask(Context context, TrashScanHandler listener, String[] paths, TrashType[] types) {
        super(context, listener);
        this.paths = paths;
        for (TrashType type : types) {
            if (!this.types.contains(type)) {
                this.types.add(type);
            }
        }
        if (this.types.contains(TrashType.APK_FILE)) {
            filters.add(new ApkFileFilter(this));
        }
        if (this.types.contains(TrashType.LOG_FILE)) {
            filters.add(new LogFileFilter(this));
        }
        if (this.types.contains(TrashType.TEMP_FILE)) {
            filters.add(new TempFileFilter(this));
        }
        if (this.types.contains(TrashType.LARGE_FILE)) {
            filters.add(new LargeFileFilter(this));
        }
    }

    private static boolean isDeep(TrashType type) {
        return Arrays.asList(TrashManager.mediaTypes).contains(type);
    }

    private void report(TrashItem item) {
        if (cancelled || CleanItemCache.getInstance().contains(item)) {
            return;
        }
        Long size = sizes.get(item.type);
        sizes.put(item.type, (size == null ? 0 : size) + item.size);
        listener.onItemFound(item);
        listener.notifyItemFound(isDeep(item.type), item.filePath, item.size, item.type, 1);
    }

    private TrashItem newItem(TrashType type, String path, long size, boolean selected) {
        TrashItem item = new TrashItem();
        item.type = type;
        item.filePath = path;
        item.size = size;
        item.count = 1;
        item.selected = selected;
        return item;
    }

    /**
     * Installed packages are preselected, see FileCacheEntry.toTrashItem.
     */
    void addApkFile(String path) {
        FileCacheEntry entry = FileInfoCache.getInstance().getFileInfo(path);
        TrashItem item = entry != null ? entry.toTrashItem() : null;
        if (item != null) {
            report(item);
        }
    }

    void addLogFile(String path, long size) {
        report(newItem(TrashType.LOG_FILE, path, size, true));
    }

    void addTempFile(String path, long size) {
        report(newItem(TrashType.TEMP_FILE, path, size, true));
    }

    /**
     * Large files are the user's own, so they start unselected; itemType is the file kind of
     * FileTypeUtils.getFileType.
     */
    void addLargeFile(File file, String path, long size) {
        GenericTrashItem item = new GenericTrashItem();
        item.type = TrashType.LARGE_FILE;
        item.filePath = path;
        item.path = path;
        item.name = file.getName();
        item.mime = FileTypeUtils.getMimeType(path);
        item.itemType = FileTypeUtils.getFileType(path);
        item.size = size;
        item.count = 1;
        item.selected = false;
        report(item);
    }

    /**
     * An empty folder counts with the size of its own directory entry. Returns true when dir holds
     * nothing after the walk, so an empty parent of empty folders is not
     * reported as well.
     */
    private boolean walk(File dir, int depth, boolean inThumbnails) {
        if (cancelled) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return false;
        }
        if (children.length == 0) {
            return true;
        }
        for (File child : children) {
            if (cancelled) {
                return false;
            }
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    boolean thumbs = inThumbnails || ".thumbnails".equalsIgnoreCase(child.getName());
                    if (walk(child, depth + 1, thumbs) && types.contains(TrashType.EMPTY_FOLDER)) {
                        report(newItem(TrashType.EMPTY_FOLDER, child.getAbsolutePath(), child.length(), true));
                    }
                }
            } else if (inThumbnails && types.contains(TrashType.THUMBNAIL)) {
                report(newItem(TrashType.THUMBNAIL, child.getAbsolutePath(), child.length(), true));
            } else {
                for (JunkFileFilter filter : filters) {
                    if (filter.accept(child)) {
                        break;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void scan(int progress) {
        if (scanning || finished) {
            return;
        }
        scanning = true;
        for (TrashType type : types) {
            reportCategory(type);
            sizes.put(type, 0L);
        }
        int count = paths != null ? paths.length : 0;
        for (int i = 0; i < count && !cancelled; i++) {
            rootPath = paths[i];
            walk(new File(rootPath), 0, false);
            listener.updateProgress(false, calcProgressShare(progress, i, count), rootPath);
        }
        if (count == 0) {
            listener.updateProgress(false, progress, null);
        }
        finished = true;
        scanning = false;
        if (!cancelled) {
            for (TrashType type : types) {
                listener.onTypeFinished(isDeep(type), type, sizes.get(type));
            }
        }
    }
}
