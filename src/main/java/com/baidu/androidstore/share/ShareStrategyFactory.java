/*
 * Maps share type ids to strategy classes, creates each strategy by reflection on first request
 * and caches it, and tracks one current strategy for the whole process. findShareByType reuses the
 * current strategy when the type matches. Otherwise it releases that strategy and returns the
 * cached or newly created instance for the requested type.
 */
package com.baidu.androidstore.share;

import android.util.SparseArray;

import com.baidu.androidstore.share.facebook.FacebookShareController;
import com.baidu.androidstore.share.twitter.TwitterShare;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

/***
 * Function--------分享接口类的工厂类
 */
class ShareStrategyFactory {
    /**
     * Registered classes need an accessible no-argument constructor, because createShare uses
     * Class.newInstance().
     */
    private SparseArray<Class<? extends ShareStrategy>> shareTypes;
    private SparseArray<ShareStrategy> shareCache;

    private static volatile ShareStrategyFactory instance;
    /**
     * Set to the number of registered types, which is four with the entries below.
     */
    private static int typeCount;

    private static final String TAG = ShareStrategyFactory.class.getSimpleName();
    private ShareStrategy currentShare;

    public static ShareStrategyFactory getInstance() {

        if (instance == null) {
            synchronized (ShareStrategyFactory.class) {
                if (instance == null) {
                    instance = new ShareStrategyFactory();
                }
            }
        }

        return instance;
    }

    private ShareStrategyFactory() {
        shareCache = new SparseArray<>();
        shareTypes = new SparseArray<>();
        registerShares();
    }

    private ShareStrategy createShare(int type) {
        Class<? extends ShareStrategy> clazz = shareTypes.get(type);
        if (clazz != null) {
            try {
                // Instantiation failures are printed and end in null, which callers treat the same
                // as an unknown type.
                return clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            DeviceUtils.logMessage("share type is wrong : " + type);
        }

        return null;
    }

    private void registerShares() {
        // Keys must equal each class's getShareType(), because findShareByType compares the two to
        // reuse the current strategy.
        shareTypes.put(1, FacebookShareController.class);
        shareTypes.put(0, TwitterShare.class);
        shareTypes.put(2, CommonShare.class);
        shareTypes.put(3, AppShare.class);
        typeCount = shareTypes.size();
    }

    public ShareStrategy findShareByType(int type) {
        Logger.debug(TAG, "findShareByType : " + type);
        if (currentShare != null) {
            if (currentShare.getShareType() == type) {
                return currentShare;
            } else {
                // A released strategy stays in shareCache and is handed out again on the next
                // request for its type.
                currentShare.release();
            }
        }

        //query in cache
        currentShare = shareCache.get(type);
        if (currentShare == null) {
            // Only successful creations are cached, so an unknown type such as -1 is retried, and
            // fails again, on each request.
            currentShare = createShare(type);
            if (currentShare != null) {
                shareCache.put(type, currentShare);
            }
        }

        return currentShare;
    }

    public ShareStrategy getCurrentShare() {
        return currentShare;
    }
}
