/*
 * Holds one app or ad entry for plugin cards. parseJSON fills most fields from a server JSON
 * object, falling back between alternate keys, and sends the icon, image and download URLs through
 * the Proxy's utils so they are stored completed. Callers set the remaining fields later, such as
 * position, poster URL, status and download progress. setStatus clears download progress for some
 * states, and getAppKey derives a key from package name and version code, caching it only when
 * both look usable.
 */
package com.baidu.androidstore.plugin.proxy;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AppInfoOvProxy {

    /**
     * getAdsType produces only this value and ADS_TYPE_REDIRECT.
     */
    public static final int ADS_TYPE_NONE = 0;

    public static final int ADS_TYPE_REDIRECT = 2;

    /**
     * This public field is never assigned in this class, so getAppInfoOv returns null unless a
     * caller stores something here.
     */
    public Object mAppInfoOv = null;

    private String mIconUri;

    private String mDownloadUri;

    private String mImgUrl;

    private String mJumpUrl;

    private String mAppPosterUrl;

    private int mScore;

    /**
     * Read with optLong, so a missing size becomes 0.
     */
    private long mSize;

    private String mVersionName;

    private int mVersionCode;

    private int mCateId;

    private String mCateName;

    /**
     * True only when the JSON isChannel value is exactly 1.
     */
    private boolean mIsChannel;

    private String mSname;

    /**
     * Holds man_brief, or desc when man_brief is empty, so it can equal mDesc.
     */
    private String mManualBrief;

    private int mDownloadCount;

    private String mSignmd5;

    private String mPackageName;

    // state information

    private int mDownloadProgress = 0;

    // the download is pending

    private boolean mIsLaterDownloadByWifi = false;

    public static final String DOCID_NORMAL_URL_DOWNLOAD = "normal_url_download";

    /**
     * Holds docid, or resource_id when docid is empty.
     */
    private String mDocId;

    /**
     * Holds packageid, with the same resource_id fallback as mDocId.
     */
    private String mPackageId;

    /**
     * Never parsed from JSON; only setPosition changes it.
     */
    private int mPosition;

    // bussiness information

    private String mType;

    private String mParams;

    private String mExt2;

    /**
     * Not read by parseJSON; only setResId fills it.
     */
    private String mResId;

    private String mSessionId;

    private String mRules;

    private boolean mGotoGoogleplay;

    private String mGoogleplayUrl;

    private String mOfferId;

    /**
     * Stays ADS_TYPE_NONE unless the offer id and an offer source of "redirect" are both present.
     */
    private int mAdsType = ADS_TYPE_NONE;

    private String mImpressionUrl;

    private boolean mIsUpdateReady;

    /**
     * Package-private and null until setStatus is first called.
     */
    AppStateEnumProxy mStatus;

    /**
     * Lazily filled cache for getAppKey; it stays empty while the package name or version code is
     * unusable.
     */
    private String mAppKey;

    private String mDesc;

    private String mApkMd5;

    private int mMinSdk;

    private boolean mLaunchAfterInstalled;

    private String mCrackPrice;

    private String mImpressU;

    private String mClickU;

    private String mInstallU;

    private String mActiveU;

    private String mDownloadU;

    /**
     * Public and never initialized here, so it is null unless a caller assigns a map.
     */
    public HashMap<String, Object> ext;

    public boolean fromPullRefresh = false;

    /**
     * mColor, mAmin and mNativeAd are not parsed from JSON; only their setters change them.
     */
    private int mColor;
    private int mAmin;
    private Object mNativeAd;

    /**
     * Both strings must be non-empty, and the source must equal "redirect" exactly, case included.
     * For example, offer "7" with source "redirect" gives 2, but source "Redirect" or an empty
     * offer gives 0.
     */
    public static int getAdsType(String offerId, String adsType) {
        if (!TextUtils.isEmpty(offerId) && !TextUtils.isEmpty(adsType)) {
            if (adsType.equals("redirect")) {
                return ADS_TYPE_REDIRECT;
            }
        }
        return ADS_TYPE_NONE;
    }

    /**
     * Always builds a fresh instance, so no state carries over from an earlier parse.
     */
    public static AppInfoOvProxy parseFromJson(Proxy proxy, JSONObject jsonObj) {
        AppInfoOvProxy app = new AppInfoOvProxy();
        app.parseJSON(proxy, jsonObj);
        return app;
    }

    /**
     * Keys are read with opt* calls, so a missing key yields an empty string or 0 instead of
     * throwing. Every field listed here is overwritten on each call, while status, progress and
     * position are left as they were. proxy must be non-null because the three URL setters call
     * into it.
     */
    public void parseJSON(Proxy proxy, JSONObject jsonObj) {
        String docid = jsonObj.optString("docid");
        // An empty docid falls back to resource_id. For example, {"resource_id":"42"} gives both
        // docId and packageId "42".
        setDocId(TextUtils.isEmpty(docid) ? jsonObj.optString("resource_id") : docid);
        String packageid = jsonObj.optString("packageid");
        setPackageId(TextUtils.isEmpty(packageid) ? jsonObj.optString("resource_id") : packageid);
        String sname = jsonObj.optString("sname");
        // An empty sname falls back to the plain name key.
        setSname(TextUtils.isEmpty(sname) ? jsonObj.optString("name") : sname);
        String manualBrief = jsonObj.optString("man_brief");
        // An empty man_brief falls back to desc, which is also stored on its own further down.
        setManualBrief(TextUtils.isEmpty(manualBrief) ? jsonObj.optString("desc") : manualBrief);
        setPackageName(jsonObj.optString("package"));
        setSignMd5(jsonObj.optString("signmd5"));
        setApkMd5(jsonObj.optString("apkmd5"));
        setMinSdk(jsonObj.optInt("minsdk"));
        setVersionCode(jsonObj.optInt("versioncode"));
        setVersionName(jsonObj.optString("versionname"));
        setSize(jsonObj.optLong("size"));
        // The icon and img values go through completeImageUrl, and download_inner goes through
        // completeDownloadUrl, before they are stored.
        setIconUriWithProxy(proxy, jsonObj.optString("icon"));
        setDownloadUriWithProxy(proxy, jsonObj.optString("download_inner"));
        setDownloadCount(jsonObj.optInt("all_download"));
        setScore(jsonObj.optInt("score"));
        setParams(jsonObj.optString("params"));
        setType(jsonObj.optString("type"));
        setCateId(jsonObj.optInt("cateid"));
        setCateName(jsonObj.optString("catename"));
        setExt2(jsonObj.optString("ext2"));
        setImgUriWithProxy(proxy, jsonObj.optString("img"));
        setJumpUrl(jsonObj.optString("jurl"));
        setOfferId(jsonObj.optString("offer_id"));
        // offer_source decides the ads type but is not kept itself; only the derived constant is
        // stored.
        setAdsType(getAdsType(jsonObj.optString("offer_id"), jsonObj.optString("offer_source")));
        setImpressionUrl(jsonObj.optString("impression_url"));
        setRules(jsonObj.optString("rules"));
        // Only the value 1 turns auto launch on; 0, 2 or a missing key all leave it off.
        setLaunchAfterInstalled(jsonObj.optInt("auto_launch") == 1);
        setDesc(jsonObj.optString("desc"));
        setCrackPrice(jsonObj.optString("crack_price"));
        setIsChannel(jsonObj.optInt("isChannel") == 1);
        setSessionId(jsonObj.optString("session_id"));
        setImpressU(jsonObj.optString("impress_u"));
        setClickU(jsonObj.optString("click_u"));
        setInstallU(jsonObj.optString("install_u"));
        setActiveU(jsonObj.optString("active_u"));
        setDownloadU(jsonObj.optString("download_u"));
    }

    public String getIconUri() {
        return mIconUri;
    }

    public void setIconUri(String iconUri) {
        this.mIconUri = iconUri;
    }

    public String getDownloadUri() {
        return mDownloadUri;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    /**
     * Stores the value as given, unlike setImgUriWithProxy, which completes it first.
     */
    public void setImgUri(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.mJumpUrl = jumpUrl;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        this.mScore = score;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public int getCateId() {
        return mCateId;
    }

    public void setCateId(int cateId) {
        this.mCateId = cateId;
    }

    public String getCateName() {
        return mCateName;
    }

    public void setCateName(String cateName) {
        this.mCateName = cateName;
    }

    public boolean isChannel() {
        return mIsChannel;
    }

    public void setIsChannel(boolean isChannel) {
        this.mIsChannel = isChannel;
    }

    public String getSname() {
        return mSname;
    }

    public void setSname(String sname) {
        this.mSname = sname;
    }

    public String getManualBrief() {
        return mManualBrief;
    }

    public void setManualBrief(String manualBrief) {
        this.mManualBrief = manualBrief;
    }

    public int getDownloadCount() {
        return mDownloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.mDownloadCount = downloadCount;
    }

    public String getSignMd5() {
        return mSignmd5;
    }

    public void setSignMd5(String signmd5) {
        this.mSignmd5 = signmd5;
    }

    public String getDocId() {
        return mDocId;
    }

    public void setDocId(String depid) {
        this.mDocId = depid;
    }

    public String getPackageId() {
        return mPackageId;
    }

    public void setPackageId(String packageid) {
        this.mPackageId = packageid;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int p) {
        this.mDownloadProgress = p;
    }

    public boolean getIsLaterDownloadByWifi() {
        return this.mIsLaterDownloadByWifi;
    }

    public void setIsLaterDownloadByWifi(boolean is) {
        this.mIsLaterDownloadByWifi = is;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        this.mParams = params;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getExt2() {
        return mExt2;
    }

    public void setExt2(String ext2) {
        this.mExt2 = ext2;
    }

    public String getResId() {
        return mResId;
    }

    public void setResId(String resid) {
        this.mResId = resid;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int pos) {
        this.mPosition = pos;
    }

    /**
     * True only for a non-empty offer id. After parseJSON with no offer_id the id is an empty
     * string, so this is false.
     */
    public boolean isBussinessOffer() {
        String id = this.getOfferId();
        return !TextUtils.isEmpty(id);
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public void setOfferId(String offerId) {
        this.mOfferId = offerId;
    }

    public String getRules() {
        return mRules;
    }

    public void setRules(String rules) {
        this.mRules = rules;
    }

    public boolean isGotoGoogleplay() {
        return mGotoGoogleplay;
    }

    public void setGotoGoogleplay(boolean googleplay) {
        this.mGotoGoogleplay = googleplay;
    }

    public String getGoogleplayUrl() {
        return mGoogleplayUrl;
    }

    public void setGoogleplayUrl(String url) {
        this.mGoogleplayUrl = url;
    }

    public boolean isUpdateReady() {
        return mIsUpdateReady;
    }

    public void setUpdateReady(boolean ready) {
        mIsUpdateReady = ready;
    }

    public int getAdsType() {
        return mAdsType;
    }

    public void setAdsType(int adsType) {
        mAdsType = adsType;
    }

    public String getImpressionUrl() {
        return mImpressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        mImpressionUrl = impressionUrl;
    }

    public AppStateEnumProxy getStatus() {
        return mStatus;
    }

    /**
     * status must be non-null, because a switch on a null enum throws NullPointerException.
     * DELETE, INSTALLING, FINISH and UNINSTALLED set progress back to 0 before the state is
     * stored. Every other state keeps the current progress.
     */
    public void setStatus(AppStateEnumProxy status) {
        switch (status) {
            case DELETE:
            case INSTALLING:
            case FINISH:
            case UNINSTALLED:
                this.mDownloadProgress = 0;
                break;
        }
        this.mStatus = status;
    }

    /**
     * Once a key is cached, it is returned even if the package name or version code changes later.
     * Without a cache entry, the key is generated on every call. For example, package "a.b" with
     * version 0 is regenerated each time and never cached, while version 5 is cached on the first
     * call.
     */
    public String getAppKey(Proxy proxy) {
        String result = mAppKey;
        if (TextUtils.isEmpty(result)) {
            // we are not know the values' vaild, so we do not want to cache
            // the wrong value
            result = proxy.getAppUtilsProxy().generateAppKey(mPackageName, mVersionCode);
            if (!TextUtils.isEmpty(mPackageName) && mVersionCode > 0) {
                mAppKey = result;
            }
        }
        return result;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getApkMd5() {
        return mApkMd5;
    }

    public void setApkMd5(String apkMd5) {
        mApkMd5 = apkMd5;
    }

    public int getMinSdk() {
        return mMinSdk;
    }

    public void setMinSdk(int minSdk) {
        mMinSdk = minSdk;
    }

    public boolean isLaunchAfterInstalled() {
        return mLaunchAfterInstalled;
    }

    public void setLaunchAfterInstalled(boolean autoLaunching) {
        mLaunchAfterInstalled = autoLaunching;
    }

    public String getCrackPrice() {
        return mCrackPrice;
    }

    public void setCrackPrice(String crackPrice) {
        mCrackPrice = crackPrice;
    }

    public String getImpressU() {
        return mImpressU;
    }

    public void setImpressU(String u) {
        mImpressU = u;
    }

    public String getClickU() {
        return mClickU;
    }

    public void setClickU(String u) {
        mClickU = u;
    }

    public String getInstallU() {
        return mInstallU;
    }

    public void setInstallU(String u) {
        mInstallU = u;
    }

    public String getActiveU() {
        return mActiveU;
    }

    public void setActiveU(String u) {
        mActiveU = u;
    }

    public String getDownloadU() {
        return mDownloadU;
    }

    public void setDownloadU(String u) {
        mDownloadU = u;
    }

    /**
     * Stores the URL unchanged, without the completion that setDownloadUriWithProxy applies.
     */
    public void setDownloadUri(final String downloadUrl) {
        this.mDownloadUri = downloadUrl;
    }

    /**
     * proxy must be non-null; the completed URL returned by its utils replaces any earlier icon
     * value.
     */
    public void setIconUriWithProxy(Proxy proxy, final String iconUrl) {
        this.mIconUri = proxy.getUtilsProxy().completeImageUrl(iconUrl);
    }

    public void setDownloadUriWithProxy(Proxy proxy, final String downloadUrl) {
        this.mDownloadUri = proxy.getUtilsProxy().completeDownloadUrl(downloadUrl);
    }

    public void setImgUriWithProxy(Proxy proxy, final String imgUrl) {
        this.mImgUrl = proxy.getUtilsProxy().completeImageUrl(imgUrl);
    }

    public String getPosterUrl() {
        return mAppPosterUrl;
    }

    public void setPosterUrl(final String posterUrl) {
        this.mAppPosterUrl = posterUrl;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getAmin() {
        return mAmin;
    }

    public void setAmin(int min) {
        mAmin = min;
    }

    public Object getNativeAd() {
        return mNativeAd;
    }

    public void setNativeAd(Object nativeAd) {
        mNativeAd = nativeAd;
    }

    /**
     * Returns the public mAppInfoOv field directly.
     */
    public Object getAppInfoOv() {
        return mAppInfoOv;
    }

    /**
     * Defaults to false and is changed only through setMoreAction.
     */
    private boolean isMoreAction = false;

    public boolean isMoreAction() {
        return this.isMoreAction;
    }

    public void setMoreAction(boolean isMoreAction) {
        this.isMoreAction = isMoreAction;
    }
}
