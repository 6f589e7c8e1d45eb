/*
 * Keeps one process-wide registry of downloadable plugins, grouped into typed folders. init
 * restores the locally stored records and checks each file's hash and signing certificate. Enabled
 * and disabled records go into their folder, and every other record is removed. init then notifies
 * listeners and asks a server for the current list, but only once the minimum interval since the
 * last successful request has passed. Each server entry either updates a local record's status,
 * marks it for removal on the next load, or starts a download whose success saves a new record. A
 * language-switch broadcast resets the folders and reruns init when the country code changes.
 */
package com.baidu.androidstore.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.config.PluginConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.plugin.PluginDownloadManager.OnDownloadListener;
import com.baidu.androidstore.plugin.PluginDownloadManager.PluginDownloadInfo;
import com.baidu.androidstore.plugin.db.PluginTable;
import com.baidu.androidstore.plugin.handler.CardPluginHandler;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Registers itself both as the callback of the list request task and as the listener of every
 * plugin download it starts.
 */
public class PluginManager implements TaskCallback, OnDownloadListener {
    private static final String TAG = "PluginManager";

    public static final int PLUGIN_TYPE_CARD = 0;
    public static final int PLUGIN_TYPE_THEME = 1;
    public static final int PLUGIN_TYPE_LIBRARY = 2;
    
    public static final String PLUGIN_DIR = "/plugin/files/";
    public static final String PLUGIN_ODEX_DIR = "/plugin/odex/";
    
    /**
     * Lookup table scanned by findFolder. PLUGIN_TYPE_LIBRARY has no entry here, so stored records
     * of that type are deleted at load and server entries of that type are ignored.
     */
    public static PluginFolder[] mPluginFolders = new PluginFolder[] {
            new PluginFolder(PLUGIN_TYPE_CARD, "card", new CardPluginHandler()),
            new PluginFolder(PLUGIN_TYPE_THEME, "theme", null), };

    /**
     * Created eagerly and shared by all callers, so folder contents, flags and the pending task
     * are global to the process.
     */
    private static PluginManager sInstance = new PluginManager();

    /**
     * Minimum gap between list requests, measured against the time saved in onSuccess.
     */
    private static final long MIN_REQUEST_DURATION = 10 * 60 * 1000; // 10 min
    /**
     * Compared case-insensitively with the signature string read from a downloaded archive; an
     * archive passes only on an exact match.
     */
    private static final String FINGERPRINT = "66162d30db7d5523f648a41196db1a45";

    /**
     * Status codes 0 and 1 keep a plugin loaded; codes 2 to 5 make needDelete true, so the record
     * and its file are removed on the next loadPluginsFromDb.
     */
    public static final int STATUS_ENABLE = 0;
    public static final int STATUS_DISABLE = 1;
    public static final int STATUS_DELETE = 2;
    public static final int STATUS_DELETE_OLD_VERSION = 3;
    public static final int STATUS_DELETE_MD5_ERR = 4;
    public static final int STATUS_DELETE_NOT_IN_SVR_LIST = 5;

    /**
     * Together with mIsIniting, lets init run only once until reset clears both flags.
     */
    boolean mIsInited = false;
    private boolean mIsIniting = false;
    private List<PluginManagerListener> mListeners = new ArrayList<>();

    /**
     * Non-null while a list request is in flight, which blocks a second request; onSuccess and
     * onFailed clear it.
     */
    private ObtainPluginListTask mTask;

    Context mContext;

    private BroadcastReceiver mLanguageReceiver;
    /**
     * Normalized country code from the last init, compared by reAssignCountry to detect a switch.
     */
    String mCurrentCountry;
    /**
     * Both directories are derived from the app's files directory in init; they stay null if that
     * lookup fails.
     */
    private String mPluginRootDir;
    private String mOdexDir;

    public interface PluginManagerListener {
        public void onInited();
    }

    private PluginManager() {

    }

    /**
     * Returns false when the signature does not match and also when reading it throws, because the
     * exception is swallowed.
     */
    private boolean checkApkSign(String filePath) {
        boolean result = false;
        try {
            String sign = AppManagerUtils.getApkArchiveSignature(mContext,
                    filePath);
            Logger.info(TAG, "checkApkSign:" + sign + " with fingerprint:"
                    + FINGERPRINT);
            result = FINGERPRINT.equalsIgnoreCase(sign);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True when enough time has passed since the stored timestamp. The language receiver writes 0
     * to force the next check to pass.
     */
    private boolean checkLastRequestTime() {
        PluginConfig config = PluginConfig.getInstance(mContext);
        long last = config.getLastRequest();
        boolean result = DeviceUtils.isIntervalPassed(last, System.currentTimeMillis(),
                MIN_REQUEST_DURATION);
        Logger.info(TAG, "lastRequest:" + last + " timeUp:" + result);
        return result;
    }

    public static PluginManager getInstance() {
        return sInstance;
    }

    private void notifyInited() {
        for (PluginManagerListener listener : mListeners) {
            listener.onInited();
        }
    }

    /**
     * Synchronized, so two callers cannot both see a null mTask and start duplicate requests. When
     * the interval has not passed, nothing is requested.
     */
    private synchronized void requestPluginList(Context context) {
        Logger.info(TAG, "requestPluginList");
        if (checkLastRequestTime()) {
            if (mTask != null) {
                Logger.info(TAG, "already requesting...");
            } else {
                mTask = new ObtainPluginListTask(context.getApplicationContext());
                mTask.setListener(this);
                HttpTaskManager.getInstance().execute(mTask);
            }
        }
    }

    /**
     * Empties each folder and clears both flags so that the next init reloads from the database.
     */
    final synchronized void reset() {
        mIsInited = false;
        mIsIniting = false;
        for (PluginFolder f : mPluginFolders) {
            f.clearPlugin();
        }
    }

    /**
     * Reconciles one server entry with the local record of the same type and name. A version
     * mismatch (local 3, server 4) marks the local record STATUS_DELETE_OLD_VERSION and may
     * trigger a download. The same version with the same md5 only syncs the status and returns.
     * The same version with a different md5 marks the record STATUS_DELETE_MD5_ERR and may trigger
     * a download.
     */
    private void updatePluginStatus(PluginFileInfo item) {
        Logger.info(TAG, "updatePluginStatus, plugin from server:" + item);
        if (item != null) {
            PluginFolder folder = findFolder(item.type);
            if (folder == null) {
                Logger.warn(TAG, "plugin:" + item + " not support");
                return;
            }

            PluginFileInfo old = findPlugin(item.type, item.name);
            Logger.info(TAG, "localPlugin:" + old + " serverPlugin:" + item);
            boolean needDownload = false;
            if (old != null) {
                // Flags the local record as matched, so the list-level sweep does not mark it as
                // missing from the server.
                old.isInServerList = true;
                if (item.version != old.version) {
                    old.status = STATUS_DELETE_OLD_VERSION;
                    PluginTable.update(mContext, old);
                } else if (item.version == old.version) {
                    if (old.md5.equals(item.md5)) {
                        if (old.status != item.status) {
                            Logger.info(TAG, "update plugin status, from:"
                                    + old.status + " to:" + item.status);
                            old.status = item.status;
                            PluginTable.update(mContext, old);
                            // Only a change to disabled is pushed to the folder immediately; any
                            // other new status is only written to the table.
                            if (old.status == PluginManager.STATUS_DISABLE) {
                                folder.disable(mContext, old);
                            }
                        }
                        Logger.info(TAG, "plugin already download, local:" + old);
                        return;
                    } else {
                        Logger.warn(TAG, "local md5 not matched with server");
                        old.status = STATUS_DELETE_MD5_ERR;
                        PluginTable.update(mContext, old);
                    }
                }
            }

            // old may be null here when the plugin is new, and the folder's allowDownloadPlugin
            // makes the final decision.
            if (item.status == STATUS_ENABLE) {
                needDownload = folder.allowDownloadPlugin(mContext, old, item);
                Logger.info("needDownload:" + needDownload + " plugin:" + item);
                if (needDownload) {
                    downloadPlugin(folder, item);
                }
            } else {
                Logger.info(TAG,
                        "no need download plugin, status disable or delete");
            }
        }
    }

    /**
     * Reads mTask, so it relies on onSuccess calling it before clearing the task.
     */
    private void updatePluginStatus(List<PluginFileInfo> list) {
        int len = 0;
        if (list == null || list.size() == 0) {
            // An empty list counts as "the server has no plugins" only when the request reported
            // errno 0. In that case every local plugin is marked for removal, while a nonzero
            // errno leaves the records untouched.
            if (mTask.errno == 0) {
                PluginFolder[] folders = mPluginFolders;
                len = folders.length;
                for (int i = 0; i < len; i++) {
                    PluginFolder f = folders[i];
                    for (PluginFileInfo item : f.getPlugins()) {
                        item.status = STATUS_DELETE_NOT_IN_SVR_LIST;
                        PluginTable.update(mContext, item);
                    }
                }
            }
            return;
        }

        // Each entry must be processed before the sweep below, because that is what sets
        // isInServerList on matched records.
        for (PluginFileInfo item : list) {
            updatePluginStatus(item);
        }

        // Any local plugin that no server entry matched is marked STATUS_DELETE_NOT_IN_SVR_LIST
        // and is removed on the next load.
        PluginFolder[] folders = mPluginFolders;
        len = folders.length;
        for (int i = 0; i < len; i++) {
            Collection<PluginFileInfo> items = folders[i].getPlugins();
            for (PluginFileInfo item : items) {
                if (!item.isInServerList) {
                    Logger.warn(TAG, "Not in server list:" + item);
                    item.status = STATUS_DELETE_NOT_IN_SVR_LIST;
                    PluginTable.update(mContext, item);
                }
            }
        }
    }

    /**
     * Runs four checks in order and stops at the first failure: the file exists, it is not a
     * directory, its hash equals plugin.md5, and its signature matches FINGERPRINT. The hash and
     * signature failures also record a statistics event with the plugin name. A null folder or any
     * exception yields false.
     */
    public boolean checkPluginIsValid(PluginFolder folder, PluginFileInfo plugin) {
        boolean result = false;
        if (folder == null) {
            return result;
        }

        try {
            File pluginFile = new File(plugin.filePath);
            if (!pluginFile.exists()) {
                Logger.warn(TAG, "checkPluginIsValid file not found:" + plugin);
            } else if (pluginFile.isDirectory()) {
                Logger.warn(TAG, "checkPluginIsValid file is dir:" + plugin);
            } else if (!StorageFileUtils.isFileHashEqual(pluginFile, plugin.md5)) {
                Logger.warn(TAG, "checkPluginIsValid md5 not matched:" + plugin);
                ActionDataManager.setString(mContext,
                        68131336, plugin.name);
            } else if (!checkApkSign(plugin.filePath)) {
                Logger.warn(TAG, "checkPluginIsValid sign not matched:" + plugin);
                ActionDataManager.setString(mContext,
                        68131335, plugin.name);
            } else {
                Logger.info(TAG, "checkPluginIsValid ok, plugin:" + plugin);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "checkPluginIsValid exp:" + e.getMessage());
        }
        return result;
    }

    /**
     * Removes the table row by id before deleting the file.
     */
    public void deletePlugin(PluginFileInfo item) {
        Logger.debug(TAG, "deletePlugin:" + item);
        PluginTable.remove(mContext, item.id);
        item.deleteFile();
    }

    /**
     * Builds the save path from the folder's directory under mPluginRootDir, then the md5, then
     * ".apk". For md5 "abc", the file ends in "abc.apk". The md5 also serves as the download key,
     * and the item is carried in tag so the callbacks can recover it.
     */
    public void downloadPlugin(PluginFolder folder, PluginFileInfo item) {
        Logger.info(TAG, "downloadPlugin:" + item);
        PluginDownloadInfo info = new PluginDownloadInfo();
        info.key = item.md5;
        info.savePath = folder.getFullPath(mPluginRootDir) + info.key + ".apk";
        info.md5 = item.md5;
        info.url = item.downloadUrl;
        // The folder's size limit is passed on as the largest content length the download will
        // accept.
        info.limitedContentLength = folder.limitFileSize;
        info.listener = this;
        info.tag = item;
        PluginDownloadManager.sharedInstance().download(info);
    }

    /**
     * Linear scan returning the first folder of that type, or null when none matches.
     */
    public PluginFolder findFolder(int type) {
        PluginFolder[] folders = mPluginFolders;
        PluginFolder result = null;
        int len = folders.length;
        for (int i = 0; i < len; i++) {
            PluginFolder f = folders[i];
            if (f.type == type) {
                result = f;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when the type has no folder, before any name lookup.
     */
    public PluginFileInfo findPlugin(int type, String name) {
        PluginFolder folder = findFolder(type);

        if (folder == null) {
            return null;
        }
        return folder.findPlugin(name);
    }

    /**
     * Synchronized and guarded by the two flags, so repeated calls are ignored until reset.
     */
    public synchronized void init(Context context) {
        Logger.debug(TAG, "init mInited:" + mIsInited + " mIniting:"
                + mIsIniting);

        if (mIsInited || mIsIniting) {
            return;
        }

        mContext = context.getApplicationContext();
        // Stored so that the language receiver can tell later whether the country actually
        // changed.
        mCurrentCountry = LocaleManager.normalizeLanguage(LocaleManager
                .getCountryCode(mContext));
        mIsIniting = true;
        try {
            mPluginRootDir = context.getFilesDir().getPath() + PLUGIN_DIR;
            mOdexDir = context.getFilesDir().getPath() + PLUGIN_ODEX_DIR;
            Logger.info(TAG, "plugin root:" + mPluginRootDir + " odex root:"
                    + mOdexDir);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn(TAG, "can't get pluginRootDir exp:" + e.getMessage());
            // When the files directory cannot be read, the manager is marked initialized without
            // loading plugins, notifying listeners or requesting the list.
            mIsIniting = false;
            mIsInited = true;
            return;
        }

        loadPluginsFromDb();

        mIsIniting = false;
        mIsInited = true;
        // Listeners are called synchronously, on the caller's thread, before the network request
        // starts.
        notifyInited();

        requestPluginList(context);
    }

    public boolean isIninted() {
        return mIsInited;
    }

    /**
     * Loads the records for the current country code. For each record, it discards the record if
     * the type is unknown, if the file fails validation, or if it is marked for deletion.
     * Otherwise it adds the record to its folder. notifyInstallFinished runs once for every record
     * that passes the type and validity checks, including those deleted as marked.
     */
    public void loadPluginsFromDb() {
        String language = LocaleManager.normalizeLanguage(LocaleManager
                .getCountryCode(mContext));
        List<PluginFileInfo> items = PluginTable.getAllPlugins(mContext,
                language);
        Logger.info(TAG, "loadPluginsFromDb");
        if (items == null || items.size() == 0) {
            Logger.info(TAG, "no plugins");
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            PluginFileInfo item = items.get(i);
            // Set before validation so that a plugin added below knows where its optimized code
            // goes.
            item.odexDir = mOdexDir;

            PluginFolder folder = findFolder(item.type);
            if (folder == null) {
                Logger.warn(TAG,
                        "loadPluginsFromDb folder not found, remove plugin info and file");
                deletePlugin(item);
                continue;
            }

            if (!checkPluginIsValid(folder, item)) {
                deletePlugin(item);
                continue;
            }

            if (needDelete(item)) {
                Logger.info(
                        TAG,
                        "plugin marked as delete last time, remove it:"
                                + item);
                deletePlugin(item);
            } else if (item.status == PluginManager.STATUS_ENABLE) {
                // An enabled plugin the folder refuses to add is removed entirely.
                if (!folder.addPlugin(mContext, item, mOdexDir)) {
                    deletePlugin(item);
                }
            } else if (item.status == PluginManager.STATUS_DISABLE) {
                Logger.warn(TAG, "plugin disabled:" + item);
                // A disabled plugin is still added, but a refusal here does not delete it.
                folder.addPlugin(mContext, item, mOdexDir);
            }
            folder.notifyInstallFinished();
        }
    }

    public boolean needDelete(PluginFileInfo plugin) {
        return (plugin.status == PluginManager.STATUS_DELETE
                || plugin.status == PluginManager.STATUS_DELETE_MD5_ERR
                || plugin.status == PluginManager.STATUS_DELETE_OLD_VERSION || plugin.status == PluginManager.STATUS_DELETE_NOT_IN_SVR_LIST);
    }

    /**
     * Only records a statistics event; this class starts no retry.
     */
    @Override
    public void onDownloadFailed(PluginDownloadInfo info) {
        Logger.warn(TAG, "download failed:" + info.savePath);
        PluginFileInfo pInfo = (PluginFileInfo) info.tag;
        ActionDataManager.setString(mContext,
                68131333, pInfo.name);
    }

    /**
     * Saves the record with its new file path. Within this class, only loadPluginsFromDb adds a
     * plugin to a folder, after validating its file.
     */
    @Override
    public void onDownloadSuccess(PluginDownloadInfo info) {
        Logger.info(TAG, "download Success:" + info.savePath);
        PluginFileInfo pInfo = (PluginFileInfo) info.tag;
        pInfo.filePath = info.savePath;
        PluginTable.save(mContext, pInfo);
        ActionDataManager.setString(mContext,
                68131337, pInfo.name);
    }

    /**
     * Clearing the task allows a later request. The timestamp is not updated, so the next init may
     * retry at once.
     */
    @Override
    public void onFailed(int taskId, int code) {
        Logger.info(TAG, "request failed code:" + code);
        mTask = null;
    }

    /**
     * The timestamp is saved before reconciling, and mTask is cleared only afterwards because
     * updatePluginStatus reads it.
     */
    @Override
    public void onSuccess(int taskId) {
        Logger.info(TAG, "get plugin list success");
        PluginConfig config = PluginConfig.getInstance(mContext);
        config.setLastRequest(System.currentTimeMillis());
        updatePluginStatus(mTask.getPlugins());
        mTask = null;
    }

    /**
     * Returns true only when the normalized code differs from the stored one, and stores the new
     * code in that case.
     */
    public boolean reAssignCountry(Context context) {
        String newCountry = LocaleManager.normalizeLanguage(LocaleManager
                .getCountryCode(context));
        boolean result = false;
        if (!newCountry.equals(mCurrentCountry)) {
            mCurrentCountry = newCountry;
            result = true;
        }
        return result;
    }

    /**
     * Registers at most once. On a language switch after init, it zeroes the last-request time so
     * the interval check passes, then resets and reinitializes, reloading records for the new
     * country and fetching a fresh list.
     */
    public void registerLanguageBroadcast(Context context) {
        if (mLanguageReceiver != null) {
            return;
        }

        Logger.info(TAG, "registerLanguageBroadcast");
        mLanguageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info(TAG, "lang changed, current country:"
                        + mCurrentCountry);
                if (mIsInited && reAssignCountry(context)) {
                    Logger.info(TAG, "country changed to:" + mCurrentCountry);
                    PluginConfig.getInstance(mContext).setLastRequest(0);
                    reset();
                    init(mContext);
                }
            }
        };

        IntentFilter filter = new IntentFilter(
                "com.baidu.androidstore.ACTION_SWITCH_LANGUAGE");
        context.registerReceiver(mLanguageReceiver, filter);
    }

    /**
     * The list is not synchronized and is read by notifyInited during init.
     */
    public void registerListener(PluginManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PluginManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Does nothing when no receiver is registered or the context is null.
     */
    public void unregisterLanguageBroadcast(Context context) {
        if (mLanguageReceiver == null || context == null) {
            return;
        }
        Logger.info(TAG, "unregisterLanguageBroadcast");
        context.unregisterReceiver(mLanguageReceiver);
        mLanguageReceiver = null;
    }
}
