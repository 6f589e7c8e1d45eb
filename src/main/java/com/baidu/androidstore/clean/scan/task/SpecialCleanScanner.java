/*
 * Reports per-app special cleanup categories for installed packages. scan refuses re-entry and
 * fetches the installed packages in notifyStart. scanSpecial then takes categories from
 * CleanManager's store when it is ready, or else queries the provider and stores the result. Each
 * package with a category of non-zero size becomes one unselected, hidden item. finish reports the
 * whole progress share and a total of 0.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;

import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.scan.manager.CleanManager;
import com.baidu.androidstore.clean.scan.model.CacheStore;
import com.baidu.androidstore.clean.scan.model.CleanCategory;
import com.baidu.androidstore.clean.scan.model.ScanProvider;

import java.util.List;
import java.util.Map;

/**
 * @Description: 扫描特殊清理
 */
public class SpecialCleanScanner extends BaseScanner {
    private boolean cleanEnabled;
    private Map<String, CleanCategory> specialItems;
    private ScanProvider provider;
    private List<String> packageNames;

    public SpecialCleanScanner(Context context, TrashScanHandler scanListener,
                               boolean cleanEnabled) {
        super(context, scanListener);
        this.cleanEnabled = cleanEnabled;
        this.provider = CleanManager.createProvider();
    }

    /**
     * Progress is sent before onTypeFinished, so the handler sees the final progress first.
     */
    private void finish(long cumulative, int nextProgress) {
        finished = true;
        scanning = false;
        this.listener.updateProgress(cleanEnabled, nextProgress, null);

        this.listener.onTypeFinished(cleanEnabled, TrashType.SPECIAL_CLEAN, cumulative);
    }

    /**
     * Packages without a category, or whose category totals zero bytes, are skipped; the app name
     * is passed where other scanners pass a file path.
     */
    private void reportSpecialItems(List<String> hostPackages) {
        if (specialItems == null) {
            return;
        }
        String hostPackage;
        CleanCategory group;

        int count = hostPackages.size();
        for (int i = 0; i < count; i++) {
            hostPackage = hostPackages.get(i);

            if ((group = this.specialItems.get(hostPackage)) == null) {
                continue;
            }
            long size = group.totalSize();
            if (size == 0) {
                continue;
            }

            TrashItem item = new TrashItem();
            item.type = TrashType.SPECIAL_CLEAN;
            item.appName = group.getName();
            item.pkgName = hostPackage;
            item.size = size;
            item.selected = false;
            item.visible = false;

            this.listener.onItemFound(item);
            this.listener.notifyItemFound(
                    false, item.appName, size, TrashType.SPECIAL_CLEAN, 0);
        }
    }

    /**
     * Every path ends in finish, including an empty package list or cancellation, so the handler
     * always gets its progress and type-finished callbacks.
     */
    private void scanSpecial(int progress) {
        if (packageNames == null || packageNames.isEmpty() || cancelled) {
            finish(0, progress);
            return;
        }

        CacheStore caches = CleanManager.getInstance().getStore();

        if (caches.isReady()) {
            specialItems = caches.getCaches();
            reportSpecialItems(packageNames);
            finish(0, progress);
            return;
        }

        // Filling the store here lets later scans take the cached branch above.
        specialItems = provider.query(packageNames);
        CleanManager.getInstance().getStore().setCaches(specialItems);
        reportSpecialItems(packageNames);
        finish(0, progress);
    }

    /**
     * The provider is reset only in clean mode; otherwise only the base cancel runs.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (cleanEnabled && provider != null) {
            provider.reset();
        }
    }

    @Override
    public void scan(int startProgress) {
        if (scanning) {
            return;
        }
        scanning = true;

        notifyStart();
        scanSpecial(startProgress);
    }

    private void notifyStart() {
        reportCategory(TrashType.SPECIAL_CLEAN);
        packageNames = CleanManager.getInstalledPackages();
    }
}
