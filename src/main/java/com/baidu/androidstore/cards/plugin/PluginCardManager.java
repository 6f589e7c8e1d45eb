/*
 * Process-wide registry that loads plugin card APKs and creates cards from them. loadLocalPlugin
 * checks the file and reads its card list through PluginConfigParser. For each entry,
 * loadPluginClass adds the APK's dex to the host class loader, loads the class, and records it in
 * the plugins map and in CardRegistry under its type. createPluginCard then builds a card of a
 * registered type with its own plugin Context and the shared proxy, or returns the placeholder.
 * setEnabled(true) notifies the listeners.
 */
package com.baidu.androidstore.cards.plugin;

import android.app.Activity;
import android.content.Context;

import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.plugin.PluginUtil;
import com.baidu.androidstore.plugin.cards.BasePluginCard;
import com.baidu.androidstore.plugin.multidex.MultiDex;
import com.baidu.androidstore.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginCardManager {
    private static PluginCardManager instance = new PluginCardManager();
    /**
     * Only stored and reported. Loading and card creation do not check it.
     */
    private boolean enabled = false;
    /** type, plugin */
    private HashMap<String, PluginEntry> plugins = new HashMap<String, PluginEntry>();
    /** Listener list*/
    private final List<PluginStateListener> listeners = new ArrayList<PluginStateListener>();

    /** Place holder Card*/
    private BasePluginCard placeholderCard = new PlaceholderPluginCard(this);

    /**
     * type is string
     */
    public static String normalizeKey(String type) {
        // Returns the type unchanged. Every lookup and registration goes through this method, so
        // changing it changes all keys together.
        return type;
    }

    public static PluginCardManager getInstance() {
        return instance;
    }

    // load plugin apk to memory
    private boolean loadPluginClass(Context context, String dir, String pluginPath, PluginInfo pluginInfo) {
        // Returns true only when the class loaded, extends BasePluginCard and was registered.
        // Every failure is logged and returns false.
        Logger.debug("PluginCardManager", "loadPluginClass:" + pluginPath + " name:" + pluginInfo.className);
        try {
            List<File> files = new ArrayList<File>();
            files.add(new File(pluginPath));
            // 通过这个类加载器导入第三方jar
            ClassLoader classLoader = context.getClassLoader();

            // The dex is added to the host's own class loader, so the class is loaded through that
            // same loader next. dir is the path that ensureDexOptPath prepared.
            MultiDex.installSecondaryDexes(classLoader, new File(dir), files);

            Class<BasePluginCard> superClz = BasePluginCard.class;
            Class clz = classLoader.loadClass(pluginInfo.className);
            // Rejects non-BasePluginCard classes before anything is registered. This keeps the
            // unchecked cast in PluginEntry and the newInstance call in createPluginCard valid.
            if (superClz.isAssignableFrom(clz) == false) {
                Logger.error("PluginCardManager", "Error: plugin class not assignable:" + clz);
                return false;
            }

            String key = normalizeKey(pluginInfo.type);

            PluginEntry entry = new PluginEntry(clz, pluginPath, classLoader);
            Logger.debug("PluginCardManager", "load plugin card success:" + key + " clz:" + clz);
            // A later plugin with the same type replaces the earlier map entry.
            plugins.put(key, entry);
            CardRegistry.getInstance().registerCardType(new CardType(key), clz);
            return true;
        }
        catch (Exception exp) {
            Logger.error("PluginCardManager", "load class exp:" + exp.getMessage() + " path:" + pluginPath);
        }
        catch (Error err) {
            // Errors from class loading are caught as well, so they are logged and reported as
            // false instead of reaching the caller.
            Logger.error("PluginCardManager", "load class error:" + err.getMessage() + " path:" + pluginPath);
        }
        return false;
    }

    private List<PluginInfo> parseConfig(Context context, String pluginPath) {
        return PluginConfigParser.loadPluginConfig(context, pluginPath);
    }

    /**
     * Returns 0 when at least one card class from the file was registered, 1 when the plugin limit
     * is hit, and 2 for any other failure: the directory, the file size, the config, or every
     * class load failing.
     */
    public int loadLocalPlugin(Context context, File apkFile, String dir) {
        if (ensureDexOptPath(context, dir) == false) {
            Logger.error("PluginCardManager", "can't setup odex path");
            return 2;
        }

        Logger.info("PluginCardManager", "loadLocalPluginCard :" + apkFile + " dexPath:" + dir);

        // Counts entries already loaded, so loading still goes ahead at 20. One file can also add
        // several entries, so the map can grow past 20.
        if (plugins.size() > 20) {
            Logger.info("PluginCardManager", "plugin count reach to max:" + 20);
            return 1;
        }

        String pluginPath = apkFile.getPath();
        Logger.debug("PluginCardManager", "read file:" + pluginPath);
        long length = apkFile.length();
        // Accepts 1 to 2 * 1024 * 1024 = 2097152 bytes. File.length() is 0 for a missing file, so
        // a missing file fails here too.
        if (length <= 0 || length > 2 * 1024 * 1024) {
            Logger.error("PluginCardManager", "file length invalid:" + length + " path:" + pluginPath);
            return 2;
        }

        // 1. Parse config
        List<PluginInfo> list = parseConfig(context, pluginPath);
        if (list == null || list.size() == 0) {
            Logger.error("PluginCardManager", "invalid plugin, no plugin info, delete it");
            return 2;
        }

        // Maybe one file handle several plugin
        boolean hasLoad = false;
        for (PluginInfo pluginInfo : list) {
            Logger.debug("PluginCardManager", "pluginInfo:" + pluginInfo.type);
            boolean result = loadPluginClass(context, dir, pluginPath, pluginInfo);
            if (hasLoad == false && result) {
                hasLoad = true;
            }
        }

        return hasLoad == false ? 2 : 0;
    }

    /**
     * Returns the shared placeholder for an unregistered type, a new card for a registered one, or
     * null if creating or setting up the card throws.
     */
    public BasePluginCard createPluginCard(Activity activity, String type) {
        if (isPluginExist(type) == false) {
            Logger.debug("PluginCardManager", "createPluginCardObject not exits, return placeholder, type:" + type);
            return placeholderCard;
        }

        PluginEntry pluginEntry = plugins.get(normalizeKey(type));
        try {

            // Needs a public no-argument constructor. Each call makes a fresh card with its own
            // Context, built from the stored APK path and class loader.
            BasePluginCard pluginCard = pluginEntry.pluginClass.newInstance();
            // Reset its Context
            Context pluginContext = PluginUtil.createPluginContext(activity, pluginEntry.pluginPath,
                    pluginEntry.classLoader);
            pluginCard.setContext(pluginContext, activity);
            pluginCard.setProxy(PluginProxyProvider.getProxy());

            Logger.debug("PluginCardManager", "create plugin card:" + pluginCard);
            return pluginCard;
        }
        catch (Exception e) {
            Logger.error("PluginCardManager", "findPluginCard exp:" + e.getMessage());
        }

        return null;
    }

    public void addListener(PluginStateListener l) {
        synchronized (listeners) {
            // Duplicates are kept, so a listener added twice is notified twice.
            listeners.add(l);
        }
    }

    /**
     * Disabling only stores the flag. Every call with true notifies the listeners, even if the
     * manager was already enabled.
     */
    public void setEnabled(boolean enabled) {
        PluginCardManager.this.enabled = enabled;
        if (enabled == false) {
            return;
        }

        // Notify state changed
        synchronized (listeners) {
            for (PluginStateListener l : listeners) {
                l.onPluginStateChanged();
            }
        }
    }

    public boolean ensureDexOptPath(Context pContext, String dexOptPath) {
        boolean result = true;
        File dexOptDir = new File(dexOptPath);
        // Computed before any delete, so a plain file at the path is removed and then replaced by
        // a directory. For an existing file, needsCreate is true; after a successful delete the
        // first branch is skipped and mkdirs runs.
        boolean needsCreate = (!dexOptDir.exists() || dexOptDir.isFile());
        if (dexOptDir.isFile() && !dexOptDir.delete()) {
            Logger.error("PluginCardManager", "Error:dexOptPath is a file and cant delete");
            result = false;
        }
        else if (needsCreate && !dexOptDir.mkdirs()) {
            Logger.error("PluginCardManager", "Error:create dexOptPath failed");
            result = false;
        }
        return result;
    }

    public void removeListener(PluginStateListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPluginExist(String originType) {
        boolean exists = plugins.containsKey(normalizeKey(originType));
        Logger.debug("PluginCardManager", "isPluginExist:" + normalizeKey(originType) + " exist:" + exists);
        return exists;
    }
}
