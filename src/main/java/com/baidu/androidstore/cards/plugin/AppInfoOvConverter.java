/*
 * Copies an AppInfoOv into a new AppInfoOvProxy through one static method. The proxy also keeps
 * the source object itself. PluginCardModel's statistics methods later read that object back to
 * get the app state and the update flag.
 */
package com.baidu.androidstore.cards.plugin;

import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.proxy.AppInfoOvProxy;
import com.baidu.androidstore.plugin.proxy.AppStateEnumProxy;

public class AppInfoOvConverter {
    /**
     * Expects a non-null AppInfoOv. Each proxy setter takes its value from one source getter, but
     * the pairs do not follow matching names: setGoogleplayUrl takes getSummary, setPosition takes
     * getOfferType and setResId takes getExtra. Any change on either side must keep each pair
     * exactly as written.
     */
    public static AppInfoOvProxy toProxy(AppInfoOv appInfoOv) {
        AppInfoOvProxy appInfoOvProxy = new AppInfoOvProxy();
        // Keeps the original so it can be recovered from the proxy. PluginCardModel casts
        // getAppInfoOv() back to AppInfoOv, and it records nothing when that value is null.
        appInfoOvProxy.mAppInfoOv = appInfoOv;

        appInfoOvProxy.setActiveU(appInfoOv.getActiveUrl());
        appInfoOvProxy.setAdsType(appInfoOv.getFlags());
        appInfoOvProxy.setAmin(appInfoOv.getRank());
        appInfoOvProxy.setApkMd5(appInfoOv.getApkMd5());
        appInfoOvProxy.setCateId(appInfoOv.getCateId());
        appInfoOvProxy.setCateName(appInfoOv.getCateName());
        appInfoOvProxy.setClickU(appInfoOv.getClickUrl());
        appInfoOvProxy.setColor(appInfoOv.getColor());
        appInfoOvProxy.setCrackPrice(appInfoOv.getCrackPrice());
        appInfoOvProxy.setDesc(appInfoOv.getDescription());
        appInfoOvProxy.setDocId(appInfoOv.getDocId());
        appInfoOvProxy.setDownloadCount(appInfoOv.getAllDownload());
        appInfoOvProxy.setDownloadProgress(appInfoOv.getProgress());
        appInfoOvProxy.setDownloadU(appInfoOv.getDownloadUrl());
        appInfoOvProxy.setDownloadUri(appInfoOv.getDownloadInner());
        appInfoOvProxy.setExt2(appInfoOv.getExt2());
        appInfoOvProxy.setGoogleplayUrl(appInfoOv.getSummary());
        appInfoOvProxy.setGotoGoogleplay(appInfoOv.isIgnored());
        appInfoOvProxy.setIconUri(appInfoOv.getIcon());
        appInfoOvProxy.setImgUri(appInfoOv.getImg());
        appInfoOvProxy.setImpressionUrl(appInfoOv.getImpressionUrl());
        appInfoOvProxy.setImpressU(appInfoOv.getImpressUrl());
        appInfoOvProxy.setInstallU(appInfoOv.getInstallUrl());
        appInfoOvProxy.setIsChannel(appInfoOv.isChannel());
        appInfoOvProxy.setIsLaterDownloadByWifi(appInfoOv.isSelected());
        appInfoOvProxy.setJumpUrl(appInfoOv.getJumpUrl());
        appInfoOvProxy.setManualBrief(appInfoOv.getBrief());
        appInfoOvProxy.setLaunchAfterInstalled(appInfoOv.isAutoLaunch());
        appInfoOvProxy.setMinSdk(appInfoOv.getMinSdk());
        appInfoOvProxy.setMoreAction(appInfoOv.isAutoDownload());
        appInfoOvProxy.setOfferId(appInfoOv.getOfferId());
        appInfoOvProxy.setPackageId(appInfoOv.getPackageId());
        appInfoOvProxy.setPackageName(appInfoOv.getPackageName());
        appInfoOvProxy.setParams(appInfoOv.getParams());
        appInfoOvProxy.setPosition(appInfoOv.getOfferType());
        appInfoOvProxy.setPosterUrl(appInfoOv.getSubtitle());
        appInfoOvProxy.setResId(appInfoOv.getExtra());
        appInfoOvProxy.setRules(appInfoOv.getRules());
        appInfoOvProxy.setScore(appInfoOv.getScore());
        appInfoOvProxy.setSessionId(appInfoOv.getSessionId());
        // The state crosses over by constant name, so each AppState constant needs an
        // AppStateEnumProxy constant with the same name. A name with no match makes valueOf throw
        // IllegalArgumentException. A null state throws NullPointerException. Either one ends the
        // whole conversion.
        appInfoOvProxy.setStatus(AppStateEnumProxy.valueOf(appInfoOv.getState().name()));
        appInfoOvProxy.setSignMd5(appInfoOv.getSignMd5());
        appInfoOvProxy.setSize(appInfoOv.getSize());
        appInfoOvProxy.setSname(appInfoOv.getName());
        appInfoOvProxy.setType(appInfoOv.getType());
        appInfoOvProxy.setUpdateReady(appInfoOv.isPaused());
        appInfoOvProxy.setVersionCode(appInfoOv.getVersionCode());
        appInfoOvProxy.setVersionName(appInfoOv.getVersionName());

        return appInfoOvProxy;
    }
}
