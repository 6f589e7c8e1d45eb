/*
 * Builds a Context that serves resources from a plugin APK file and loads classes through a given
 * class loader, so plugin code can inflate its own layouts. An AssetManager is created through
 * reflection and pointed at the archive. Resources are then built on it using the host's display
 * metrics and configuration. The wrapper creates each of these lazily on first use and caches it.
 */
package com.baidu.androidstore.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import java.io.File;
import java.lang.reflect.Method;

public class PluginUtil {
    private static final String TAG = "PluginUtil";

    /**
     * Calls the hidden addAssetPath method by reflection. Any failure returns null. The existence
     * check only appears in the log and does not stop the attempt.
     */
    public static AssetManager createPluginAsset(String pluginPath) {
        AssetManager assetManager = null;

        Log.i(TAG, "create PluginA Asset:" + pluginPath + " exists:"
                + (new File(pluginPath)).exists());
        try {
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod(
                    "addAssetPath", String.class);
            addAssetPath.invoke(assetManager, pluginPath);
            Log.i(TAG, "assetManager created:" + assetManager);
        } catch (Exception e) {
            Log.e(TAG, "create plugin asset exp:" + e.getMessage());
            e.printStackTrace();
            assetManager = null;
        }

        return assetManager;
    }

    /**
     * Each override caches what it creates, so later calls reuse the same asset manager,
     * resources, theme and inflater.
     */
    public static Context createPluginContext(final Context context,
            final String apkPath, final ClassLoader cl) {
        Context c = new ContextWrapper(context) {
            AssetManager mAssetManager;
            Resources mResources;
            Resources.Theme mTheme;
            LayoutInflater mLayoutInflater;

            @Override
            public AssetManager getAssets() {
                if (mAssetManager == null) {
                    mAssetManager = PluginUtil.createPluginAsset(apkPath);
                }
                return mAssetManager;
            }

            @Override
            public ClassLoader getClassLoader() {
                return cl;
            }

            @Override
            public Resources getResources() {
                if (mResources == null) {
                    mResources = PluginUtil
                            .createPluginResources(context, getAssets());
                }
                return mResources;
            }

            @Override
            public Resources.Theme getTheme() {
                Resources.Theme result = null;
                if (mTheme != null) {
                    result = mTheme;
                } else {
                    // The theme comes from the plugin resources but copies the host theme's
                    // attributes, so plugin views inherit the host's styling.
                    mTheme = getResources().newTheme();
                    mTheme.setTo(context.getTheme());
                    result = mTheme;
                }
                return result;
            }

            @Override
            public Object getSystemService(String name) {
                if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                    // Cloned into this wrapper so that inflated views resolve resources and
                    // classes through the plugin rather than the host.
                    if (mLayoutInflater == null) {
                        mLayoutInflater = LayoutInflater.from(getBaseContext())
                                .cloneInContext(this);
                    }
                    if (mLayoutInflater != null) {
                        return mLayoutInflater;
                    }
                }
                // Every service other than the layout inflater comes from the wrapped host
                // context.
                return super.getSystemService(name);
            }
        };

        return c;
    }

    /**
     * Returns null when construction throws.
     */
    public static Resources createPluginResources(Context context,
            AssetManager assetManager) {
        Resources originalResources = context.getResources();
        Resources res = null;

        try {
            res = new Resources(assetManager, originalResources.getDisplayMetrics(),
                    originalResources.getConfiguration());
            Log.i(TAG, "pluginResources created:" + res);
        } catch (Exception e) {
            Log.e(TAG, "add asset exp:" + e.getMessage());
            e.printStackTrace();
            res = null;
        }

        return res;
    }
}
