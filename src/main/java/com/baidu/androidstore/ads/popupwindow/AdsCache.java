/*
 * Holds the offers for one popup type, keyed by package name. The eldest entry is the next offer
 * to show, and PopupManager keeps one cache per PopupType and reads that head through the peek
 * methods.
 */
package com.baidu.androidstore.ads.popupwindow;

import android.text.TextUtils;

import com.baidu.androidstore.ads.popupwindow.ov.OfferOv;

import java.util.Map;

public class AdsCache extends LruCache<String,OfferOv> {
    
    private PopupType adType;
    /**
     * Passes the largest int to the parent constructor as its limit; adType is used only by
     * toString.
     */
    public AdsCache(PopupType adType) {
        super(Integer.MAX_VALUE);
        this.adType = adType;
    }
    
    public OfferOv peekFirstOffer() {
        // Looks the eldest value up again through get(key), whereas peekFirstValue below returns
        // the entry's value without calling get.
        Map.Entry<String, OfferOv> firstItem = getEldest();
        return firstItem != null ? get(firstItem.getKey()) : null;
    }
    
    /**
     * 判断是否国包含该应用
     * @param offerOv
     * @return
     */
    public boolean containsOffer(OfferOv offerOv) {
        // A null offer or an empty package name gives false, since entries are only reachable by
        // package name.
        if (offerOv != null) {
            String pkgName = offerOv.getPackageName();
            if (!TextUtils.isEmpty(pkgName) && get(pkgName) != null) {
                return true;
            }
        }
        return false;
    }
    public OfferOv peekFirstValue() {
        Map.Entry<String, OfferOv> firstItem = getEldest();
        return firstItem != null ? firstItem.getValue() : null;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[AdsCache: adType=").append(adType).append(" size=").append(size()).append("]");
        return sb.toString();
    }

}
