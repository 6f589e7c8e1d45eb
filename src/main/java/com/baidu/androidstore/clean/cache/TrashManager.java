/*
 * Chooses a phone-condition level from free data space, storage use and memory use, and stores it
 * with the two percentages as a comma-separated status string in AppConfig. A first pass through
 * computeLevel also records whether storage or memory drove the choice, and a later recheck reads
 * that flag to pick its level. The manager is a lazily built singleton holding the application
 * context and, when startScan is asked to show it, the latest TrashScanHandler, which getCacheSize
 * uses for getLevel.
 */
package com.baidu.androidstore.clean.cache;

import android.content.Context;

import com.baidu.androidstore.clean.net.SystemInfo;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtil;

public class TrashManager {
    /**
     * Type lists passed to every scan started by startScan; junkTypes and mediaTypes overlap in
     * UNINSTALLED_APP and APP_TRASH_FILE.
     */
    public static final TrashType[] junkTypes = new TrashType[]{TrashType.APP_CACHE,
            TrashType.APP_MEM, TrashType.EMPTY_FOLDER, TrashType.LOG_FILE, TrashType.TEMP_FILE,
            TrashType.THUMBNAIL, TrashType.UNINSTALLED_APP, TrashType.APP_TRASH_FILE,
            TrashType.DOWNLOAD_FILE, TrashType.APK_FILE};

    public static final TrashType[] mediaTypes = new TrashType[] {
            TrashType.LARGE_FILE, TrashType.VIDEO_FILE,
            TrashType.UNINSTALLED_APP, TrashType.APP_TRASH_FILE,
            TrashType.IMAGE_FILE, TrashType.SPECIAL_CLEAN};

    /**
     * Order matches the group icon and title resource arrays read by TrashCollector.loadGroups.
     */
    public static final TrashType[] groupTypes = new TrashType[]{TrashType.APP_CACHE,
            TrashType.APP_MEM, TrashType.APK_FILE, TrashType.EMPTY_FOLDER, TrashType.LOG_FILE,
            TrashType.TEMP_FILE, TrashType.THUMBNAIL, TrashType.APP_TRASH_FILE,
            TrashType.UNINSTALLED_APP};

    private static volatile TrashManager instance = null;

    private TrashScanHandler scanResult = null;

    private Context context;

    private boolean showStorage;

    private TrashManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the caller's
        // component.
        this.context = context.getApplicationContext();
    }

    public static TrashManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TrashManager.class) {
                if (instance == null) {
                    instance = new TrashManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * The first pass tests conditions in order, and the first match wins. For example, 200 MB
     * free, 25% storage and 15% memory gives level 4 and sets showStorage false. A recheck then
     * uses only the flag: with showStorage false, memory of 15% gives 2, while 0% or above 20%
     * gives 10. With showStorage true, at least 50 MB free and storage above 20% gives 9,
     * otherwise 1. Below 50 MB free or at 10% storage and under, the first pass gives 1.
     */
    public int computeLevel(boolean recheck, int dataAvailable, int storagePercent, int memoryPercent) {
        int level = 1;
        Logger.log("TrashManager", "storagePercent=" + storagePercent + " memoryPercent=" + memoryPercent + " isShowStorage=" + showStorage);
        if (recheck) {
            if (showStorage) {
                if (dataAvailable >= 50 && storagePercent > 20) {
                    level = 9;
                } else {
                    level = 1;
                }
            } else {
                if (memoryPercent <= 20 && memoryPercent > 0) {
                    level = 2;
                } else {
                    level = 10;
                }
            }
        } else {
            if (dataAvailable >= 50 && storagePercent > 10) {
                if (memoryPercent <= 10 && memoryPercent > 0) {
                    level = 2;
                    showStorage = false;
                } else if (storagePercent <= 20 && storagePercent > 10) {
                    level = 3;
                    showStorage = true;
                } else if (memoryPercent <= 20 && memoryPercent > 10) {
                    level = 4;
                    showStorage = false;
                } else if (storagePercent <= 30 && storagePercent > 20) {
                    level = 7;
                    showStorage = true;
                } else if (memoryPercent <= 40 && memoryPercent > 20) {
                    level = 8;
                    showStorage = false;
                } else if (storagePercent > 30) {
                    level = 9;
                    showStorage = true;
                } else {
                    level = 10;
                    showStorage = false;
                }
            } else {
                level = 1;
                showStorage = true;
            }
        }

        return level;
    }

    public TrashScanHandler getScanResult() {
        return scanResult;
    }


    public TrashScanHandler startScan(TrashCallback callback, boolean showRunning, boolean showSpecialCleanAnim,
                                      int cleanMode) {
        // A handler is returned every time, but it is kept for getScanResult and getCacheSize only
        // when showRunning is true.
        TrashScanHandler handler = new TrashScanHandler(TrashManager.junkTypes, TrashManager.mediaTypes);
        if (showRunning) {
            scanResult = handler;
        }
        handler.startScan(callback, showRunning, showSpecialCleanAnim, cleanMode);
        return handler;
    }


    /**
     * The stored status has the form "level,storage,memory". A recheck adds 3 to storage and keeps
     * memory above the old stored value. For example, a stored "4,25,15" and a new memory reading
     * of 12 give memory 18. If the stored status has fewer than three fields, null is returned and
     * nothing is saved.
     */
    public String buildStatus(Context context, boolean recheck, boolean useCache) {
        String trashConfig = null;
        if (useCache) {
            trashConfig = AppConfig.getInstance(context).getPhoneStatus();
        } else {
            int dataAvailable = StorageUtil.bytesToMb(StorageUtil.getDataAvailable());
            // 获取存储空间占用百分比
            int storagePercent = StorageUtil.getDataUsedPercent();
            // 内存占用百分比
            int memoryPercent = SystemInfo.getMemUsagePercent();
            if (recheck) {
                storagePercent += 3;
                String oldStatus = AppConfig.getInstance(context).getPhoneStatus();
                String[] status = oldStatus.split(",");
                if (status.length < 3) {
                    return null;
                }
                int oldMemoryPercent = Integer.parseInt(status[2]);

                if (memoryPercent <= oldMemoryPercent) {
                    memoryPercent = oldMemoryPercent + 3;
                }
            }
            int level = computeLevel(recheck, dataAvailable,
                                         storagePercent, memoryPercent);
            StringBuilder builder = new StringBuilder();
            builder.append(level).append(",");
            builder.append(storagePercent).append(",");
            builder.append(memoryPercent);
            // 更新手机现状
            trashConfig = builder.toString();
            AppConfig.getInstance(context).setPhoneStatus(trashConfig);
        }

        return trashConfig;
    }

    /**
     * Builds "availableMb|totalMb|mem[0]|mem[1]|flag", where the flag is 0 for a recheck and 1
     * otherwise.
     */
    public String buildStatusKey(boolean recheck) {
        StringBuffer redisKey = new StringBuffer();
        int dataAvailable = StorageUtil.bytesToMb(StorageUtil.getDataAvailable());
        int dataTotal = StorageUtil.bytesToMb(StorageUtil.getDataTotalBytes());
        redisKey.append(dataAvailable + "|" + dataTotal + "|");
        int[] mem = SystemInfo.readMemInfo();
        redisKey.append(mem[0] + "|" + mem[1] + "|");
        redisKey.append(recheck ? 0 : 1);
        return redisKey.toString();
    }

    public boolean isShowStorage() {
        return showStorage;
    }

    /**
     * Follows the same order as the first pass of computeLevel but never changes showStorage. Once
     * none of the storage or memory bands match, the cache size is tested before the storage
     * check: more than 500 MB gives 5, more than 100 MB gives 6. For example, 300 MB of cache
     * gives 6 even with storage above 30%.
     */
    public int getLevel() {
        int dataAvailable = StorageUtil.bytesToMb(StorageUtil.getDataAvailable());
        // 获取存储空间占用百分比
        int storagePercent = StorageUtil.getDataUsedPercent();
        // 内存占用百分比
        int memoryPercent = SystemInfo.getMemUsagePercent();
        int level;

        if (dataAvailable >= 50 && storagePercent > 10) {
            if (memoryPercent <= 10 && memoryPercent > 0) {
                level = 2;
            } else if (storagePercent <= 20 && storagePercent > 10) {
                level = 3;
            } else if (memoryPercent <= 20 && memoryPercent > 10) {
                level = 4;
            } else if (storagePercent <= 30 && storagePercent > 20) {
                level = 7;
            } else if (memoryPercent <= 40 && memoryPercent > 20) {
                level = 8;
            } else {
                long cacheSize = this.getCacheSize();
                // Integer division by 1024 twice, so 1,572,864 bytes count as 1 MB.
                int cacheMb = (int) (cacheSize / 1024 / 1024);
                if (cacheMb > 500) {
                    level = 5;
                } else if (cacheMb > 100) {
                    level = 6;
                } else if (storagePercent > 30) {
                    level = 9;
                } else {
                    level = 10;
                }
            }
        } else {
            level = 1;
        }

        return level;
    }

    /**
     * True for levels 8, 9 and 10, so the cache-based levels 5 and 6 do not count as high.
     */
    public boolean isHighLevel() {
        return getLevel() >= 8;
    }

    public long getCacheSize() {
        // Gives 0 until startScan has been called with showRunning true.
        return null != scanResult ? scanResult.getTrashManager().getSize(false) : 0;
    }
}
