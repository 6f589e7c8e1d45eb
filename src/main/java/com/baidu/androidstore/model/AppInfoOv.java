/*
 * Holds one app entry for store cards, filled from either an org.json JSONObject (fromJson,
 * populateFromJson) or the com.baidu.json parser (fromParser, isParsable, populateFromParser).
 * Both populate methods read the same keys with the same fallbacks. As a CardItem, isParsable
 * fills the fields and then picks cardType from them, and shouldSkip runs fillAppStatus and can
 * then drop the item. Download state (state, progress, paused, ignored) sits beside the server
 * data and travels with it through the Parcel methods. getEffectiveSize uses getCacheKey to look
 * up update data in AppManager.
 */
package com.baidu.androidstore.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppTag;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.parser.CardUtils;
import com.baidu.androidstore.content.gamestrategy.ov.AccessoryInfo;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import org.json.JSONObject;

public class AppInfoOv extends CardItem implements Parcelable {
    private String docId;
    private String cateName;
    private String packageId;
    private String packageName;
    private String signMd5;
    private String apkMd5;
    private String name;
    private int versionCode;
    private String versionName;
    private long size;
    private String icon;
    private String downloadInner;
    private int allDownload;
    private int score;
    private String type;
    private String extra;
    /**
     * Backing field for getParams and setParams; both populate methods fill it from the "params"
     * key.
     */
    private String params2;
    private String brief;
    private String ext2;
    private String img;
    private String offerId;
    private String impressionUrl;

    private String rules;
    private int cateId;
    private int rtype;
    private int downloadLimitId;
    private int minSdk;
    private String jumpUrl;
    private String summary;
    private String subtitle;
    private String sessionId;
    private String impressUrl;
    private String clickUrl;
    private String installUrl;
    private String activeUrl;
    private String downloadUrl;
    private String description;
    private String crackPrice;
    /**
     * Filled lazily by getCacheKey, and only once a package name and a positive version code are
     * both known.
     */
    private String cacheKey;
    
    private int offerType;
    private boolean paused;
    private boolean ignored;
    private boolean selected;
    private boolean channel;
    private boolean autoDownload;
    private boolean autoLaunch;
    
    private AppTag downloadListener;
    private AccessoryInfo accessory;
    private UserComment hotComments;
    /**
     * A new instance starts as UNDOWNLOAD; change it through setState so that progress is reset
     * where needed.
     */
    private AppState state = AppState.UNDOWNLOAD;
    private int progress = 0;
    /**
     * Receives the resolveOfferType result from both populate methods: 2 for a redirect offer and
     * 0 otherwise. offerType is a separate field that only setOfferType or a parcel changes.
     */
    private int flags = 0;
    private int position;
    private int rank;

    public boolean needsUpdate = false;

    public boolean visible = true;

    public boolean alternateCard;

    /** Read by UiUtils2.isDownloadSilently; nothing in the app sets it yet. */
    public boolean silentDownload;

    private int color;

    public AppInfoOv() {
    }

    /**
     * Resolves the offer flags of an app.
     * @param offerId The id of the offer.
     * @param offerSource The source type of the offer.
     * @return 2 for a "redirect" offer, 0 otherwise.
     */
    public static int resolveOfferType(String offerId, String offerSource) {

        // Both values must be non-empty. For example, ("123", "redirect") gives 2, while ("",
        // "redirect") and ("123", "other") both give 0.
        if (TextUtils.isEmpty(offerId) || TextUtils.isEmpty(offerSource)) {
            return 0;
        } else if (offerSource.equals("redirect")) {
            return 2;
        } else {
            return 0;
        }
    }

    // picks the card layout: image card, alternate card or plain app card
    private void refreshState() {
        // cardType is inherited from CardItem. A non-empty img takes priority over alternateCard,
        // so an item with both set gets 10012.
        if (!TextUtils.isEmpty(getImg())) {
            cardType = 10012;
        } else {
            cardType = alternateCard ? 10011 : 1;
        }
    }

    public static AppInfoOv fromJson(JSONObject data) {
        AppInfoOv ov = new AppInfoOv();
        ov.populateFromJson(data);
        return ov;
    }

    public static AppInfoOv fromParser(JsonObject object) {
        AppInfoOv ov = new AppInfoOv();
        ov.populateFromParser(object);
        return ov;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSignMd5() {
        return signMd5;
    }

    public void setSignMd5(String signMd5) {
        this.signMd5 = signMd5;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Reports the download size that applies now: the full size normally, or the update download
     * size while state is UPDATETO.
     */
    public long getEffectiveSize() {
        long realSize = size;
        if (state == AppState.UPDATETO) {
            AppManager appManager = AppManager.getInstance(StoreApplication.getAppContext());
            // The update info is keyed by getCacheKey, the package name combined with the version
            // code. Getting that key wrong makes the lookup return null.
            AppUpdateInfo info = appManager.getUpdateInfo(getCacheKey());
            // With no update info the size is 0, not the full size. For example, size 5000 with
            // state UPDATETO and no info gives 0, and an info size of 1200 gives 1200.
            realSize = info != null ? info.getDownloadSize() : 0;
        }
        // Negative values are clamped, so a server size of -1 gives 0.
        return realSize >= 0 ? realSize : 0;
    }
    public String getIcon() {
        return icon;
    }

    public void setIcon(String iconUrl) {
        // The stored value goes through DeviceUtils.normalizeUrl, so getIcon can differ from the
        // raw server string.
        this.icon = DeviceUtils.normalizeUrl(iconUrl);
    }

    public String getDownloadInner() {
        return downloadInner;
    }

    public void setDownloadInner(String inner) {
        // The stored value goes through DeviceUtils.completeDownloadUrl rather than being kept as
        // received.
        downloadInner = DeviceUtils.completeDownloadUrl(inner);
    }

    public int getAllDownload() {
        return allDownload;
    }

    public void setAllDownload(int allDownload) {
        this.allDownload = allDownload;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public AppState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public String getExtra() {
        return extra;
    }

    public String getParams() {
        return params2;
    }

    public String getBrief() {
        return brief;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    public String getExt2() {
        return ext2;
    }

    public String getImg() {
        return img;
    }

    public String getSummary() {
        return summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setParams(String params) {
        this.params2 = params;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setImg(String img) {
        this.img = DeviceUtils.normalizeUrl(img);
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDownloadListener(AppTag listener) {
        this.downloadListener = listener;
    }

    /**
     * Sets the state, first zeroing progress for DELETE, UNINSTALLED, FINISH and INSTALLING. Every
     * other state keeps its current progress.
     */
    public void setState(AppState state) {

        // A switch on a null enum throws NullPointerException, so state must not be null.
        switch (state) {
        case DELETE:
        case UNINSTALLED:
        case FINISH:
        case INSTALLING:
            this.progress = 0;
            break;
        }

        // The assignment comes after the reset, so a listener reading progress for the new state
        // sees 0.
        this.state = state;
    }

    public void setAccessory(AccessoryInfo accessory) {
        this.accessory = accessory;
    }

    public void setHotComments(UserComment hotComments) {
        this.hotComments = hotComments;
    }


    /**
     * Copies every server field through the setters, so the URL normalizing in setIcon, setImg and
     * setDownloadInner applies here. optString yields an empty string for a missing key, which is
     * why the fallbacks test isEmpty and not null.
     */
    public void populateFromJson(JSONObject json) {
        String docId = json.optString("docid");
        // If "docid" is missing or empty, "resource_id" is used. The package id below uses the
        // same fallback, so both can end up with the same value.
        setDocId(TextUtils.isEmpty(docId) ? json.optString("resource_id") : docId);

        String packageId = json.optString("packageid");
        setPackageId(TextUtils.isEmpty(packageId) ? json.optString("resource_id") : packageId);

        String displayName = json.optString("sname");
        setName(TextUtils.isEmpty(displayName) ? json.optString("name") : displayName);

        String brief = json.optString("man_brief");
        // "desc" is read twice. It is the fallback for brief when "man_brief" is empty, and it is
        // also always stored in description.
        setBrief(TextUtils.isEmpty(brief) ? json.optString("desc") : brief);

        setPackageName(json.optString("package"));
        setSignMd5(json.optString("signmd5"));
        setApkMd5(json.optString("apkmd5"));
        setMinSdk(json.optInt("minsdk"));
        setVersionCode(json.optInt("versioncode"));
        setVersionName(json.optString("versionname"));
        setSize(json.optLong("size"));
        setIcon(json.optString("icon"));
        setDownloadInner(json.optString("download_inner"));
        setAllDownload(json.optInt("all_download"));
        setScore(json.optInt("score"));
        setParams(json.optString("params"));
        setType(json.optString("type"));
        setCateId(json.optInt("cateid"));
        setCateName(json.optString("catename"));
        setExt2(json.optString("ext2"));
        setImg(json.optString("img"));
        setJumpUrl(json.optString("jurl"));
        setOfferId(json.optString("offer_id"));
        // The offer id is read again here so the flags come from the raw key, independent of what
        // setOfferId stored.
        setFlags(resolveOfferType(json.optString("offer_id"), json.optString("offer_source")));
        setImpressionUrl(json.optString("impression_url"));
        setRules(json.optString("rules"));
        setRtype(json.optInt("rtype"));
        setDownloadLimitId(json.optInt("download_limit_id"));
        // Only exactly 1 turns the flag on; 0, a missing key or any other number leaves it off.
        // isChannel below works the same way.
        setAutoLaunch(json.optInt("auto_launch") == 1);
        setDescription(json.optString("desc"));
        setCrackPrice(json.optString("crack_price"));
        setChannel(json.optInt("isChannel") == 1);
        setSessionId(json.optString("session_id"));
        setImpressUrl(json.optString("impress_u"));
        setClickUrl(json.optString("click_u"));
        setInstallUrl(json.optString("install_u"));
        setActiveUrl(json.optString("active_u"));
        setDownloadUrl(json.optString("download_u"));
        // optJSONObject gives null when the key is absent or is not an object, and that null is
        // passed to the parsers.
        setAccessory(AccessoryInfo.parseJson(json.optJSONObject("accessory")));
        setHotComments(UserComment.fromJson(json.optJSONObject("hotcomment")));

    }
    
    @Override
    public boolean shouldSkip(JsonObject object) {
        // Runs ObtainDataUtils.fillAppStatus on this item before the filters, so both the GP check
        // and the superclass check see the result.
        ObtainDataUtils.fillAppStatus(StoreApplication.getAppContext(), this);
        
        // enabled is inherited from CardItem. A true result drops the item and logs its package
        // name.
        if (CardUtils.handleGpAction(this, object, enabled)) {
        	Logger.d("ParseHelper", "filter the goto GP app: " + getPackageName());
        	return true;
        }
        
        return super.shouldSkip(object);
    }

    @Override
    public boolean isParsable(Context context, JsonObject object) throws JsonException {
    	// The superclass result is ignored, so this method returns true unless a parse step
    	// throws.
    	super.isParsable(context, object);
    	
        populateFromParser(object);
        // Must follow populateFromParser, because refreshState reads img to choose cardType.
        refreshState();


        return true;
    }

    /**
     * Mirrors populateFromJson using the com.baidu.json accessors. A key or fallback added to one
     * should be added to the other, or items will differ depending on their source.
     */
    public void populateFromParser(JsonObject object) {
        String docId = object.getStringValue("docid");
        setDocId(TextUtils.isEmpty(docId) ? object.getStringValue("resource_id") : docId);

        String packageId = object.getStringValue("packageid");
        setPackageId(TextUtils.isEmpty(packageId) ? object.getStringValue("resource_id"): packageId);

        String displayName = object.getStringValue("sname");
        setName(TextUtils.isEmpty(displayName) ? object.getStringValue("name") : displayName);

        String brief = object.getStringValue("man_brief");
        setBrief(TextUtils.isEmpty(brief) ? object.getStringValue("desc") : brief);

        setPackageName(object.getStringValue("package"));
        setSignMd5(object.getStringValue("signmd5"));
        setApkMd5(object.getStringValue("apkmd5"));
        setMinSdk(object.getIntValue("minsdk"));
        setVersionCode(object.getIntValue("versioncode"));
        setVersionName(object.getStringValue("versionname"));
        setSize(object.getLongValue("size"));
        setIcon(object.getStringValue("icon"));
        setDownloadInner(object.getStringValue("download_inner"));
        setAllDownload(object.getIntValue("all_download"));
        setScore(object.getIntValue("score"));
        setParams(object.getStringValue("params"));
        setType(object.getStringValue("type"));
        setCateId(object.getIntValue("cateid"));
        setCateName(object.getStringValue("catename"));
        setExt2(object.getStringValue("ext2"));
        setImg(object.getStringValue("img"));
        setJumpUrl(object.getStringValue("jurl"));
        setOfferId(object.getStringValue("offer_id"));
        // The offer id is read again here, as in populateFromJson, so flags come from the raw
        // keys.
        setFlags(resolveOfferType(object.getStringValue("offer_id"), object.getStringValue("offer_source")));
        setImpressionUrl(object.getStringValue("impression_url"));
        setRules(object.getStringValue("rules"));
        setRtype(object.getIntValue("rtype"));
        setDownloadLimitId(object.getIntValue("download_limit_id"));
        setAutoLaunch(object.getIntValue("auto_launch") == 1);
        setDescription(object.getStringValue("desc"));
        setCrackPrice(object.getStringValue("crack_price"));
        setChannel(object.getIntValue("isChannel") == 1);
        setSessionId(object.getStringValue("session_id"));
        setImpressUrl(object.getStringValue("impress_u"));
        setClickUrl(object.getStringValue("click_u"));
        setInstallUrl(object.getStringValue("install_u"));
        setActiveUrl(object.getStringValue("active_u"));
        setDownloadUrl(object.getStringValue("download_u"));
        // The nested objects go to AccessoryInfo.parse and UserComment.fromEntry, the parser-side
        // counterparts of parseJson and fromJson.
        setAccessory(AccessoryInfo.parse(object.getObjectValue("accessory")));
        setHotComments(UserComment.fromEntry(object.getObjectValue("hotcomment")));
	}

    public boolean hasOfferId() {
        // Both null and an empty id count as no offer, so an id filled by optString from a missing
        // key returns false.
        return !TextUtils.isEmpty(getOfferId());
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }


    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public int getRtype() {
        return rtype;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }

    public int getDownloadLimitId() {
        return downloadLimitId;
    }

    public void setDownloadLimitId(int limitId) {
        this.downloadLimitId = limitId;
    }

    public boolean hasDownloadLimit() {
        // An id of 0, which a missing "download_limit_id" key produces, means no limit.
        return downloadLimitId != 0;
    }

    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    public void setAutoLaunch(boolean autoLaunch) {
        this.autoLaunch = autoLaunch;
    }

    public boolean isChannel() {
        return channel;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    public String getCacheKey() {
        // A missing key is rebuilt on every call until it can be kept.
        if (TextUtils.isEmpty(cacheKey)) {
            String key = AppManagerUtils.buildPackageKey(packageName, versionCode);
            // The key is only kept once both parts are real. For example, ("a.b", 0) is returned
            // but not stored, so a later setVersionCode(3) still changes the key. Once stored,
            // later setPackageName or setVersionCode calls no longer change it.
            if (!TextUtils.isEmpty(packageName) && versionCode > 0) {
                cacheKey = key;
            }
            return key;
        }
        return cacheKey;
    }

    public int getColor() {
        return color;
    }

    /**
     * The Store's own package skips the upgrade hint on a click, since downloading it is the
     * upgrade.
     */
    public boolean isUpgradeCheckSkipped() {
        return TextUtils.equals(packageName, StoreApplication.getAppPackageName());
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCrackPrice() {
        return crackPrice;
    }

    public void setCrackPrice(String crackPrice) {
        this.crackPrice = crackPrice;
    }

    public UserComment getHotComments() {
        return hotComments;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getImpressUrl() {
        return impressUrl;
    }

    public void setImpressUrl(String impressUrl) {
        this.impressUrl = impressUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public String getActiveUrl() {
        return activeUrl;
    }

    public void setActiveUrl(String activeUrl) {
        this.activeUrl = activeUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public AppTag getDownloadListener() {
        return downloadListener;
    }

    public AccessoryInfo getAccessory() {
        return accessory;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the exact order the AppInfoOv(Parcel) constructor reads in. Adding,
        // removing or reordering a value on one side only shifts every value after it. Fields not
        // written here, such as channel, cacheKey and accessory, come back with their defaults.
        dest.writeString(docId);
        dest.writeString(packageId);
        dest.writeString(packageName);
        dest.writeString(signMd5);
        dest.writeString(apkMd5);
        dest.writeInt(minSdk);
        dest.writeString(name);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeLong(size);
        dest.writeString(icon);
        dest.writeString(downloadInner);
        dest.writeInt(allDownload);
        dest.writeInt(score);
        dest.writeString(cateName);
        dest.writeString(type);
        dest.writeInt(cateId);
        // The state is written as its ordinal, so AppState must have the same constant order on
        // the writing and reading sides.
        dest.writeInt(state.ordinal());
        dest.writeInt(progress);
        dest.writeInt(paused ? 1 : 0);
        dest.writeInt(ignored ? 1 : 0);
        dest.writeString(extra);
        dest.writeString(params2);
        dest.writeString(brief);
        dest.writeString(subtitle);
        dest.writeString(ext2);
        dest.writeString(img);
        dest.writeString(summary);
        dest.writeString(jumpUrl);
        dest.writeString(offerId);
        // this.flags is needed because the parameter named flags hides the field.
        dest.writeInt(this.flags);
        dest.writeInt(offerType);
        dest.writeString(impressionUrl);
        dest.writeString(rules);
        dest.writeInt(rtype);
        dest.writeInt(downloadLimitId);
        dest.writeString(sessionId);
        dest.writeString(impressUrl);
        dest.writeString(clickUrl);
        dest.writeString(installUrl);
        dest.writeString(activeUrl);
        dest.writeString(downloadUrl);
        dest.writeInt(autoLaunch ? 1 : 0);
        dest.writeString(description);
        dest.writeString(crackPrice);
    }

    /**
     * Reads the values in the same order writeToParcel writes them. Booleans come back from ints,
     * where nonzero means true.
     */
    public AppInfoOv(Parcel source) {
        docId = source.readString();
        packageId = source.readString();
        packageName = source.readString();
        signMd5 = source.readString();
        apkMd5 = source.readString();
        minSdk = source.readInt();
        name = source.readString();
        versionCode = source.readInt();
        versionName = source.readString();
        size = source.readLong();
        icon = source.readString();
        downloadInner = source.readString();
        allDownload = source.readInt();
        score = source.readInt();
        cateName = source.readString();
        type = source.readString();
        cateId = source.readInt();
        // An ordinal outside AppState.values() throws ArrayIndexOutOfBoundsException.
        state = AppState.values()[source.readInt()];
        progress = source.readInt();
        paused = source.readInt() != 0;
        ignored = source.readInt() != 0;
        extra = source.readString();
        params2 = source.readString();
        brief = source.readString();
        subtitle = source.readString();
        ext2 = source.readString();
        img = source.readString();
        summary = source.readString();
        jumpUrl = source.readString();
        offerId = source.readString();
        flags = source.readInt();
        offerType = source.readInt();
        impressionUrl = source.readString();
        rules = source.readString();
        rtype = source.readInt();
        downloadLimitId = source.readInt();
        sessionId = source.readString();
        impressUrl = source.readString();
        clickUrl = source.readString();
        installUrl = source.readString();
        activeUrl = source.readString();
        downloadUrl = source.readString();
        autoLaunch = source.readInt() == 0 ? false : true;
        description = source.readString();
        crackPrice = source.readString();
    }

    /**
     * Parcelable factory used by Android to rebuild instances through the Parcel constructor.
     */
    public static final Creator<AppInfoOv> CREATOR = new Creator<AppInfoOv>() {

        @Override
        public AppInfoOv createFromParcel(Parcel source) {
            return new AppInfoOv(source);
        }

        @Override
        public AppInfoOv[] newArray(int size) {
            return new AppInfoOv[size];
        }
    };
}
