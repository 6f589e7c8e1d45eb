/*
 * Process-wide store for toolbox cards fetched from the server. start runs a ToolBoxItemsTask
 * through HttpTaskManager. On success the cards are grouped by getDateType, stale red-dot prefs
 * are pruned against the type-0 group, and app cards that are neither installed nor already
 * downloaded begin downloading. On failure the load is retried once, while retryCount is positive.
 */
package com.baidu.androidstore.tools.action;

import android.content.Context;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.request.ToolBoxItemsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ToolMessageManager {

    private static volatile ToolMessageManager instance;
    /**
     * A shared empty list that getItems returns when there are no type-0 cards.
     */
    private static final List<CardEntry> emptyList = new ArrayList<CardEntry>();
    /**
     * Holds one list per date type. The map is concurrent, but the ArrayLists inside it are not
     * synchronized.
     */
    final private ConcurrentHashMap<Integer, List<CardEntry>> itemsByType = new
            ConcurrentHashMap<Integer, List<CardEntry>>();

    private final TaskCallback listener = new TaskCallback() {

        @Override
        public void onSuccess(int taskId) {
            // Reads the cards from the task that was started most recently, which start replaces
            // on each call.
            List<CardEntry> list = loader.getItems();
            if (list != null && !list.isEmpty()) {
                // storeItems copies the card references into its own lists, so clearing the
                // loader's list below leaves the stored cards intact.
                storeItems(list);
                // Red dots are pruned against the type-0 cards only. If there are none, getItems
                // returns the empty list and nothing is pruned.
                ToolItemCatalog.removeStaleRedDots(StoreApplication.getAppContext(), getItems());
                installPendingApps(StoreApplication.getAppContext());
                // clear
                list.clear();
            }

        }

        @Override
        public void onFailed(int taskId, int errorCode) {
            // With retryCount starting at 1, the first failure starts one more load and sets the
            // count to 0; later failures start nothing.
            if (retryCount > 0) {
                start(StoreApplication.getAppContext());
                retryCount--;
            }
        }
    };

    /**
     * Static, so the count is shared by all loads in the process.
     */
    static int retryCount = 1;

    ToolBoxItemsTask loader;

    private ToolMessageManager() {
    }

    public static ToolMessageManager getInstance() {
        if (instance == null) {
            synchronized (ToolMessageManager.class) {
                if (instance == null) {
                    instance = new ToolMessageManager();
                }
            }
        }
        return instance;
    }

    private void storeItems(List<CardEntry> cards) {
        if (cards == null || cards.isEmpty())
            return;

        // 清理上一次的结果
        clearItems();
        // 存储当前路由数据到 itemsByType
        for (final CardEntry card : cards) {
            // Grouping uses getDateType, while dispatch and installPendingApps look at getType.
            final int type = card.getDateType(); // 注意正确使用getDateType
            // 从 ConcurrentHashMap 中取得/创建对应的出口元素
            List<CardEntry> items = itemsByType.get(type);
            if (items == null) {
                items = new ArrayList<CardEntry>();
                itemsByType.put(type, items);
            }
            // 将该元素置入正确的ArrayList中
            items.add(card);
        }
    }

    /**
     * Walks every group from the last card back to the first. For each type-1 card whose package
     * is not installed and whose app info is an AppInfoOv, it starts a download with startup type
     * 1, unless a downloaded installable task already exists for the cache key.
     */
    final void installPendingApps(Context ctx) {
        List<CardEntry> pending;
        for (Map.Entry<Integer, List<CardEntry>> entry : itemsByType.entrySet()) {
            pending = entry.getValue();
            if (pending == null || pending.isEmpty())
                continue;
            int size = pending.size();
            while (size > 0) {
                CardEntry card = pending.get(--size);
                if (card.getType() == 1) {
                    // An installed package is skipped, so no download starts for it.
                    if (AppInstallManager.getInstance(ctx).getAppInstallByPackage(card.getParams()) != null)
                        continue;
                    Object object = card.getAppInfo();
                    if (object == null) {
                        continue;
                    }
                    if (object instanceof AppInfoOv) {
                        AppInfoOv downloadAppInfo = (AppInfoOv) object;
                        String cacheKey = downloadAppInfo.getCacheKey();
                        AppDownloadManager downloadManager = AppDownloadManager.getInstance(ctx);
                        //查找已下载好的任务
                        final AppDownloadTask task = downloadManager.getInstallableTask(cacheKey);
                        // A finished download is left for AppDetailToolHandler to install when the
                        // card is opened, so it is not downloaded again here.
                        if (task != null) {
                            continue;
                        }
                        //没有下载好，下载
                        DownloadUtils.downloadAppWithStartupType(ctx, (AppInfoOv) card.getAppInfo(), 1);

                    }
                }
            }
        }
    }

    public void start(Context context) {
        // The application context is used, so the task does not hold on to the caller's activity.
        loader = new ToolBoxItemsTask(context.getApplicationContext());
        loader.setListener(listener);
        HttpTaskManager.getInstance().execute(loader);
    }

    public void clearItems() {
        Set<Integer> keys = itemsByType.keySet();
        for (final Integer key : keys) {
            final List<CardEntry> items = itemsByType.get(key);
            // Only the contents are removed; the keys stay, so getItems may find an empty type-0
            // list and return emptyList.
            if (items != null) {
                items.clear();
            }
        }
    }

    public List<CardEntry> getItems() {
        List<CardEntry> items = itemsByType.get(0);
        // Returns the live stored list, so a later storeItems call clears and refills the same
        // list the caller already holds.
        return (items == null || items.isEmpty()) ? emptyList : itemsByType.get(0);
    }
}
