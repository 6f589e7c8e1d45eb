/*
 * Coordinates fb ad loading for the store through a lazily created singleton. loadAds checks
 * blocking and permission first. It then either loads offers directly, when placement config is
 * already in PlacementRegistry, or fetches the config through FbConfigLoader, whose success
 * callback returns to onSuccess to load offers and schedule notifications. Callers ask for an
 * event's ads with requestEvent; their LoadListener is kept in the LoaderRegistry and is told the
 * outcome on the main thread through notifyEventLoaded or notifyEventFailed. destroy cancels
 * pending work, empties the shared static registries and releases the objects registered through
 * add.
 */
package com.baidu.androidstore.ads.fb;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.ads.fb.config.FbConfigLoader;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.ads.fb.util.AdClickHandler;
import com.baidu.androidstore.ads.fb.ui.AdDialogController;
import com.baidu.androidstore.ads.fb.ui.AdNotificationScheduler;
import com.baidu.androidstore.ads.fb.loader.LoadListener;
import com.baidu.androidstore.ads.fb.loader.LoaderRegistry;
import com.baidu.androidstore.ads.fb.loader.OfferCacheLoader;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.lifecycle.ReleaseManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

public class AdsManager implements Registrar, TaskCallback {

    /**
     * Marked volatile so the double-checked locking in getInstance cannot hand another thread a
     * partly constructed manager.
     */
    private volatile static AdsManager instance;

    private Context context;

    /**
     * Default registrar for objects passed to add and for offer loads whose caller supplies no
     * Registrar; it is released in destroy.
     */
    private ReleaseManager releaseManager = new ReleaseManager();

    /**
     * Created lazily by loadOffers. While it is null, requestEvent can only register listeners and
     * cannot start a load.
     */
    private OfferCacheLoader offerLoader;

    private FbConfigLoader configLoader;

    private AdDialogController scheduler;

    LoaderRegistry loaderPool;

    private AdNotificationScheduler networkReceiver;

    AdsManager() {
        initServices();
    }

    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    private void initServices() {
        context = StoreApplication.getAppContext();
        loaderPool = new LoaderRegistry();
    }

    private void loadOffers() {
        if (offerLoader == null) {
            offerLoader = new OfferCacheLoader(context);
        }
        offerLoader.loadAll();
    }

    @Override
    public void add(Object obj) {
        if (releaseManager != null) {
            releaseManager.add(obj);
        }
    }

    public void cancelLoad(String event) {
        if (loaderPool != null) {
            loaderPool.unregister(event);
        }
    }

    public void loadEvent(String event, LoadListener loader) {
        if (loaderPool != null) {
            loaderPool.register(event, loader);
        }
    }

    /**
     * @param event    请求事件
     * @param loader   加载结果
     * @param listener 登记加载对象的注册器，为null时使用内部的ReleaseManager
     */
    public void requestEvent(String event, LoadListener loader, Registrar listener) {
        if (TextUtils.isEmpty(event)) {
            Logger.debug("ads_tag", "event name is empty");
            return;
        }
        if (loader == null) {
            Logger.debug("ads_tag", "loader impl is null event:" + event);
        } else {
            loadEvent(event, loader);
        }
        // When placementAds already holds a list for the event, the result is reported at once on
        // the main thread and no new load starts.
        if (PlacementRegistry.placementAds.containsKey(event)) {
            notifyEventLoaded(event);
        } else if (offerLoader != null) {
            // A null registrar falls back to this manager's ReleaseManager, so offerLoader.load
            // receives a non-null Registrar.
            if (listener == null) {
                listener = releaseManager;
            }
            offerLoader.load(event, listener);
        }

    }

    public void loadAds() {
        if (AdClickHandler.isFbAdBlocked(context)) {
            Logger.debug(AdsManager.class.getName(), "block request fb ads");
            return;
        }

        Logger.debug("ads_tag", "start load ads");
        if (!AdClickHandler.isAdAllowed()) {
            Logger.debug("ads_tag", "unable to load ads");
            return;
        }

        // 如果广告配置已经加载成功，调用加载广告
        if (PlacementRegistry.placements != null && PlacementRegistry.placements.size() > 0) {
            Logger.debug("ads_tag", "ads config have already loaded, is time to load offer");
            loadOffers();
        } else {
            // 广告配置还未加载，加载广告配置，成功之后加载广告
            Logger.debug("ads_tag", "ads config is empty, start to load config");
            // A fresh loader is built on each call that finds no config, replacing the previous
            // reference. This manager is its callback, so onSuccess and onFailed below receive the
            // result.
            configLoader = new FbConfigLoader(this);
            configLoader.load();
        }

    }

    @Override
    public void remove(Object obj) {
        if (releaseManager != null) {
            releaseManager.remove(obj);
        }
    }

    public void notifyEventLoaded(final String event) {
        UiUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The event's outstanding offer load is cancelled before the registered listeners
                // are notified; notifyEventFailed does the same.
                AdsManager.getInstance().cancelOffer(event);
                if (loaderPool != null) {
                    loaderPool.notifySuccess(event);
                }
            }
        });
    }

    public void notifyEventFailed(final String event) {
        UiUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.getInstance().cancelOffer(event);
                if (loaderPool != null) {
                    loaderPool.notifyFailed(event);
                }
            }
        });
    }

    public void startNetworkReceiver() {
        if(networkReceiver == null){
            networkReceiver = new AdNotificationScheduler();
        }
        networkReceiver.scheduleNotification(context);
    }

    public void destroy() {
        Logger.debug("ads_tag", "ads destroy");
        if (networkReceiver != null){
            networkReceiver.cancelNotification(context);
        }
        if (configLoader != null) {
            configLoader.cancel();
        }
        if (loaderPool != null) {
            loaderPool.clear();
        }
        if (scheduler != null) {
            scheduler.destroy();
        }
        // Clearing the static registries means the next loadAds call finds no config and fetches
        // it again.
        PlacementRegistry.placements.clear();
        PlacementRegistry.placementAds.clear();
        if (releaseManager != null) {
            releaseManager.release();
        }
    }

    public void cancelOffer(String event) {
        if (offerLoader != null) {
            offerLoader.cancel(event);
        }
    }

    /**
     * Failure only logs, so a later loadAds call retries the config fetch from scratch.
     */
    @Override
    public void onFailed(int taskId, int errCode) {
        Logger.debug("ads_tag", "load config failed");
    }

    /**
     * Config success starts offer loading and the notification schedule.
     */
    @Override
    public void onSuccess(int taskId) {
        Logger.debug("ads_tag", "load config success");
        // 开始加载广告
        loadOffers();
        startNetworkReceiver();
    }

}
