/*
 * Typed getters and setters over one key-value store named "config", opened through the BasePrefs
 * constructor, with one shared instance per process. Each getter passes a fixed key and, where
 * given, a fallback to an inherited reader, so that fallback is what callers see until the
 * matching setter writes the key. Fallbacks differ per key: several are true, -1 or 1, and
 * getAccessToken and getUpdateString fall back to null. A getter and its setter must spell the key
 * identically, since nothing maps one to the other.
 */
package com.baidu.androidstore.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * Default configuration namespace.
 */
public class AppConfig extends BasePrefs {
    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully constructed instance,
     * never a reference published before the constructor finished.
     */
    private static volatile AppConfig instance;

    /**
     * Private so that getInstance is the only way to get one; passes the store name "config" and
     * mode 0 up to BasePrefs.
     */
    private AppConfig(Context context) {
        super(context, "config", 0);
    }

    /**
     * Double-checked locking: the outer check keeps calls after creation lock-free, and the inner
     * check stops two threads that both saw null from each building an instance. Only the first
     * caller's context is used and later ones are ignored; taking the application context keeps
     * the singleton from holding on to a short-lived caller context such as an Activity.
     */
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getSubChannel() {
        return getStringOrEmpty("sub_channel");
    }

    public void setSilentUpdateSnapshot(String info) {
        putString("silent_update_snapshot", info);
    }

    /**
     * isOpenNotification reads this key with a false fallback, so notifications count as off until
     * this is called with true.
     */
    public void setOpenNotification(boolean open) {
        putBoolean("open_notification", open);
    }

    public String getCustomDomainName() {
        return getStringOrEmpty("custom_domain_name");
    }

    /**
     * getAccessToken reads this key with a null fallback, unlike most string getters here, so its
     * callers must handle null until a token has been written.
     */
    public void setAccessToken(String token) {
        putString("access_token", token);
    }

    public void setOpenFbAd(boolean open) {
        putBoolean("open_fb_ad", open);
    }

    /**
     * Key is uppercase; getTwitterOauthToken must use exactly the same spelling or it reads back
     * its empty-string fallback.
     */
    public void setTwitterOauthToken(String token) {
        putString("TWITTER_OAUTH_TOKEN", token);
    }

    public void setUseForceClearCache(boolean use) {
        putBoolean("use_force_clear_cache", use);
    }

    /**
     * Stays false until setHasBindPush(true) writes the key; the bind_push_* strings are stored
     * independently and are not checked here.
     */
    public boolean hasBindPush() {
        return getBoolean("has_bind_push", false);
    }

    public String getBindPushApiKey() {
        return getStringOrEmpty("bind_push_api_key");
    }

    public void setTwitterOauthTokenSecret(String secret) {
        putString("TWITTER_OAUTH_TOKEN_SECRET", secret);
    }

    public void setPreviewHintShow(boolean show) {
        putBoolean("preview_hint_show", show);
    }

    public String getBindPushTagVer() {
        return getStringOrEmpty("bind_push_tag_ver");
    }

    public void setAlertWindowShowed(String alertWindowShowed) {
        putString("alert_window_showed", alertWindowShowed);
    }

    public void setWebPreloadEnable(boolean enable) {
        putBoolean("web_preload_enable", enable);
    }

    public String getBindPushTagChn() {
        return getStringOrEmpty("bind_push_tag_chn");
    }

    public void setWapDistApp(String distapp) {
        putString("wap_dist_app", distapp);
    }

    public void setShareInstalledGuideEnable(boolean enable) {
        putBoolean("share_installed_guide_enable", enable);
    }

    public String getBindPushApiCty() {
        return getStringOrEmpty("bind_push_api_cty");
    }

    public void setExtPushTags(String tags) {
        putString("ext_push_tags", tags);
    }

    public void setShowStoreUserGuide(boolean show) {
        putBoolean("show_store_user_guide", show);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so such input is ignored and the
     * previously stored email stays in place; this setter therefore cannot clear the value.
     * Example: stored "x", call with "" and getLastStatFbEmail still returns "x".
     */
    public void setLastStatFbEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            putString("last_stat_fb_email", email);
        }
    }

    public boolean hasPostPushInfo() {
        return getBoolean("has_post_push_info", false);
    }

    public String getBindPushAppId() {
        return getStringOrEmpty("bind_push_app_id");
    }

    public void setPhoneStatus(String status) {
        putString("phone_status", status);
    }

    public String getBindPushChannelId() {
        return getStringOrEmpty("bind_push_channel_id");
    }

    public String getBindPushUserId() {
        return getStringOrEmpty("bind_push_user_id");
    }

    public boolean isAppShortcutCreated() {
        return getBoolean("app_shortcut_created", false);
    }

    public boolean isAutoWifiDownloadBak() {
        return getBoolean("is_auto_wifi_download_bak", false);
    }

    /**
     * Falls back to -1 rather than 0, so "never written" is told apart from a stored time of 0.
     */
    public long getLastUpdateNotifTime() {
        return getLong("last_update_notif_time", -1);
    }

    public boolean isRootGained() {
        return getBoolean("is_root_gained", false);
    }

    public int getCancelRequestRootCount() {
        return getInt("cancel_request_root_count", 0);
    }

    public boolean isRootAutoInstall() {
        return getBoolean("is_root_auto_install", false);
    }

    public boolean isRootAutoInstallRemind() {
        return getBoolean("is_root_auto_install_remind", false);
    }

    /**
     * Stored as an int rather than a boolean; -1 comes back until setDeviceRooted writes a value.
     */
    public int getDeviceRooted() {
        return getInt("is_device_rooted", -1);
    }

    public int getUpdateNotifCancelCount() {
        return getInt("update_notif_cancel_count", 0);
    }

    public int getEnterMainTimes() {
        return getInt("enter_main_times", 0);
    }

    public String getLogCpuInfo() {
        return getStringOrEmpty("log_cpu_info");
    }

    public String getLogFramworkName() {
        return getStringOrEmpty("log_framwork_name");
    }

    public long getLastUserFetchTime() {
        return getLongOrZero("last_user_fetch_time");
    }

    public String getUpgradeTaskVersion() {
        return getStringOrEmpty("upgrade_task_version");
    }

    public String getUpgradeTaskOldVersion() {
        return getStringOrEmpty("upgrade_task_old_version");
    }

    public int getDownloadLimitRemindSize() {
        return getInt("download_limit_remind_size", 0);
    }

    /**
     * Overwrites whatever getDownloadLimitRemindSize would return; before the first write that
     * getter yields 0.
     */
    public void setDownloadLimitRemindSize(int size) {
        putInt("download_limit_remind_size", size);
    }

    public boolean isDisabled() {
        boolean ret = false;
        return ret;
    }

    /**
     * Pairs with getLastCheckUpgradeTime, whose fallback is -1; this key is separate from
     * last_check_update_time.
     */
    public void setLastCheckUpgradeTime(long time) {
        putLong("last_check_upgrade_time", time);
    }

    public void setCheckAdult(Boolean isCheckAdult) {
        putBoolean("check_adult", isCheckAdult);
    }

    public void setUuid(String uuid) {
        putString("uuid", uuid);
    }

    /**
     * Writes only is_auto_wifi_download; the is_auto_wifi_download_bak key used by
     * setAutoWifiDownloadBak is a separate entry and is left untouched.
     */
    public void setAutoWifiDownload(boolean isAutoWifiDownload) {
        putBoolean("is_auto_wifi_download", isAutoWifiDownload);
    }

    public boolean isAutoWifiDownload() {
        return getBoolean("is_auto_wifi_download", false);
    }

    public boolean isWifiOnlyDownload() {
        return getBoolean("is_wifi_only_download", false);
    }

    public void setWifiOnlyDownload(boolean wifiOnly) {
        putBoolean("is_wifi_only_download", wifiOnly);
    }

    public boolean isSexSearchSwitchOn() {
        return getBoolean("sex_search_switch", false);
    }

    public void setSexSearchSwitch(boolean on) {
        putBoolean("sex_search_switch", on);
    }

    public String getAlertWindowShowed() {
        return getString("alert_window_showed", "");
    }

    /**
     * Falls back to true, so this report is on until setS2sInstallReport(false) is stored.
     */
    public boolean isS2sInstallReport() {
        return getBoolean("s2s_install_report", true);
    }

    public String getWapDistApp() {
        return getString("wap_dist_app", "");
    }

    /**
     * Falls back to true, unlike isOpenNotification and isOpenFbAd which fall back to false.
     */
    public boolean isOpenAlertWindow() {
        return getBoolean("open_alert_window", true);
    }

    public boolean isOpenNotification() {
        return getBoolean("open_notification", false);
    }

    public boolean isOpenFbAd() {
        return getBoolean("open_fb_ad", false);
    }

    public String getExtPushTags() {
        return getStringOrEmpty("ext_push_tags");
    }

    public boolean isUseForceClearCache() {
        return getBooleanOrFalse("use_force_clear_cache");
    }

    /**
     * True until clearFirstStartupForStat writes false to this key; nothing in this class writes
     * true back, so once cleared it stays false.
     */
    public boolean isFirstStartupForStat() {
        return getBoolean("firstStartupForStatTime", true);
    }

    public void clearFirstStartupForStat() {
        putBoolean("firstStartupForStatTime", false);
    }

    public int getFirstStartupForStatNetowrk() {
        return getInt("firstStartupForStatNetowrk", 0);
    }

    /**
     * Reads the current count through getFirstStartupForStatNetowrk and writes it back plus one as
     * two separate calls. Example: unset reads as 0 and becomes 1, and the next call turns 1 into
     * 2.
     */
    public void incrementFirstStartupForStatNetowrk() {
        putInt("firstStartupForStatNetowrk", getFirstStartupForStatNetowrk() + 1);
    }

    public boolean isPreviewHintShow() {
        return getBoolean("preview_hint_show", false);
    }

    public long getWebPreloadLastTime() {
        return getLong("web_preload_last_time", 0);
    }

    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; it is computed in int arithmetic, which fits
     * below Integer.MAX_VALUE (2,147,483,647) before being widened to long.
     */
    public long getWebPreloadRefreshInterval() {
        return getLong("web_preload_refresh_interval", 24 * 60 * 60 * 1000);
    }

    /**
     * Falls back to true, so web preloading counts as enabled until setWebPreloadEnable(false) is
     * stored.
     */
    public boolean isWebPreloadEnable() {
        return getBoolean("web_preload_enable", true);
    }

    public boolean isShareInstalledGuideEnable() {
        return getBoolean("share_installed_guide_enable", true);
    }

    public String getLastStatFbEmail() {
        return getString("last_stat_fb_email", "");
    }

    public String getPhoneStatus() {
        return getString("phone_status", "");
    }

    public long getShowShareGuide() {
        return getLongOrZero("show_share_guide");
    }

    public boolean isShowStoreUserGuide() {
        return getBoolean("show_store_user_guide", true);
    }

    public long getSilentUpdateNotifTime() {
        return getLongOrZero("silent_update_notif_time");
    }

    public String getSilentUpdateSnapshot() {
        return getStringOrEmpty("silent_update_snapshot");
    }

    /**
     * Key mixes case ("HAS_SHOW"); setIgnoreUpdateHasShow writes the same exact string, and both
     * must change together.
     */
    public boolean isIgnoreUpdateHasShow() {
        return getBooleanOrFalse("ignore_update_HAS_SHOW");
    }

    public long getTrashCleanListTipLastDisplay() {
        return getLong("trash_clean_list_tip_last_display", 0);
    }

    public long getNextCheckInternalStorage() {
        return getLong("next_check_internal_storage", 0);
    }

    public long getTrashNextScanTime() {
        return getLong("trash_next_scan_time", 0);
    }

    public long getTrashCleanCleanTime() {
        return getLong("trash_clean_clean_time", 0);
    }

    public boolean isUseMonitor() {
        return getBoolean("use_monitor", false);
    }

    public boolean isUseSimcode() {
        return getBoolean("use_simcode", false);
    }

    /**
     * Null until setAccessToken writes a value, unlike the empty-string fallback of the Twitter
     * token getters.
     */
    public String getAccessToken() {
        return getString("access_token", null);
    }

    /**
     * -1 comes back until setExpiresIn stores a value.
     */
    public long getExpiresIn() {
        return getLong("expires_in", -1);
    }

    /**
     * Key is spelled "passort_sms_country" both here and in setPassportSmsCountry; changing only
     * one side would make already stored values unreadable.
     */
    public boolean isPassportSmsCountry() {
        return getBoolean("passort_sms_country", false);
    }

    public boolean isWebviewDebugging() {
        return getBoolean("webview_debugging", false);
    }

    public String getTwitterOauthToken() {
        return getString("TWITTER_OAUTH_TOKEN", "");
    }

    public String getTwitterOauthTokenSecret() {
        return getString("TWITTER_OAUTH_TOKEN_SECRET", "");
    }

    public boolean isTwitterLoggedIn() {
        return getBoolean("TWITTER_IS_LOGGED_IN", false);
    }

    public long getUnopenedWarnbarShowTime() {
        return getLongOrZero("unopened_warnbar_show_time");
    }

    /**
     * -1 comes back until setNetWorkEngine stores a value.
     */
    public int getNetWorkEngine() {
        return getInt("net_work_engine", -1);
    }

    public boolean isKeyDelInstalledPackageDialogShowed() {
        return getBoolean("key_del_installed_package_dialog_showed", false);
    }

    /**
     * Falls back to 1, while the similar getKeySilentUpdateByFrequent falls back to 0.
     */
    public int getKeySilentUpdateByTop() {
        return getInt("key_silent_update_by_top", 1);
    }

    public int getKeySilentUpdateByFrequent() {
        return getInt("key_silent_update_by_frequent", 0);
    }

    /**
     * -1 comes back until setUpgradeInstallType writes a value.
     */
    public int getUpgradeInstallType() {
        return getInt("upgrade_install_type", -1);
    }

    public boolean isShowSuprise() {
        return getBoolean("show_suprise", true);
    }

    public boolean isSexSearchTipClick() {
        return getBoolean("sex_search_tip_click", false);
    }

    /**
     * Falls back to true, so the permanent notification counts as on until it is turned off
     * through setShowPermanentNotification.
     */
    public boolean isShowPermanentNotification() {
        return getBoolean("show_permanent_notification", true);
    }

    public int getSystemBrightnessIndex() {
        return getInt("system_brightness_index", 0);
    }

    public void setCancelRequestRootCount(int count) {
        putInt("cancel_request_root_count", count);
    }

    public void setLastCheckUpdateTime(long time) {
        putLong("last_check_update_time", time);
    }

    public void setInstallDelete(boolean isInstallDelete) {
        putBoolean("is_install_delete", isInstallDelete);
    }

    public void setDeviceRooted(int deviceRooted) {
        putInt("is_device_rooted", deviceRooted);
    }

    public void setLastUpgradeLaterTime(long time) {
        putLong("last_upgrade_later_time", time);
    }

    public void setUpgradeTips(boolean isUpgradeTips) {
        putBoolean("is_upgrade_tips", isUpgradeTips);
    }

    /**
     * Falls back to true, so this flag counts as on until setInstallDelete(false) is stored.
     */
    public boolean isInstallDelete() {
        return getBoolean("is_install_delete", true);
    }

    public void setUpdateNotifCancelCount(int count) {
        putInt("update_notif_cancel_count", count);
    }

    public void setLastNotifiUpgradeTime(long time) {
        putLong("last_notifi_upgrade_time", time);
    }

    public void setHasStatInstalledApps(boolean enable) {
        putBoolean("has_stat_installed_apps", enable);
    }

    /**
     * Falls back to true until setUpgradeTips writes the key.
     */
    public boolean isUpgradeTips() {
        return getBoolean("is_upgrade_tips", true);
    }

    public String getUuid() {
        return getStringOrEmpty("uuid");
    }

    public void setEnterMainTimes(int enterMainTimes) {
        putInt("enter_main_times", enterMainTimes);
    }

    public void setCheckUpdateInterval(long intervalTime) {
        putLong("check_update_interval", intervalTime);
    }

    public void setHasBindPush(boolean bindPush) {
        putBoolean("has_bind_push", bindPush);
    }

    public String getDeviceId() {
        return getStringOrEmpty("device_id");
    }

    public void setHasPostPushInfo(boolean postPushInfo) {
        putBoolean("has_post_push_info", postPushInfo);
    }

    public void setNetWorkEngine(int networkEngine) {
        putInt("net_work_engine", networkEngine);
    }

    public void setLastUpdateNotifTime(long time) {
        putLong("last_update_notif_time", time);
    }

    public String getIgnoredUpgradeVersion() {
        return getStringOrEmpty("ignored_upgrade_version");
    }

    public void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public void setAppShortcutCreated(boolean created) {
        putBoolean("app_shortcut_created", created);
    }

    public void setKeySilentUpdateByType(int type) {
        putInt("key_silent_update_by_type", type);
    }

    public void setLastUserFetchTime(long time) {
        putLong("last_user_fetch_time", time);
    }

    /**
     * -1 comes back until setLastCheckUpgradeTime stores a time, so callers can tell an unset
     * value from a real timestamp.
     */
    public long getLastCheckUpgradeTime() {
        return getLong("last_check_upgrade_time", -1);
    }

    public void setIgnoredUpgradeVersion(String ver) {
        putString("ignored_upgrade_version", ver);
    }

    public void setAutoWifiDownloadBak(boolean autoWifiDownloadBak) {
        putBoolean("is_auto_wifi_download_bak", autoWifiDownloadBak);
    }

    public void setKeySilentUpdateByTop(int keySilentUpdateByTop) {
        putInt("key_silent_update_by_top", keySilentUpdateByTop);
    }

    public void setSilentUpdateNotifTime(long time) {
        putLong("silent_update_notif_time", time);
    }

    /**
     * Reads last_check_update_time, a different key from last_check_upgrade_time; each has its own
     * setter and the same -1 fallback.
     */
    public long getLastCheckUpdateTime() {
        return getLong("last_check_update_time", -1);
    }

    public void setUpgradeForVersion(String ver) {
        putString("upgrade_for_version", ver);
    }

    public void setRootGained(boolean isRootGained) {
        putBoolean("is_root_gained", isRootGained);
    }

    public void setKeySilentUpdateByFrequent(int keySilentUpdateByFrequent) {
        putInt("key_silent_update_by_frequent", keySilentUpdateByFrequent);
    }

    public void setTrashCleanListTipLastDisplay(long time) {
        putLong("trash_clean_list_tip_last_display", time);
    }

    /**
     * -1 until setLastUpgradeLaterTime stores a time.
     */
    public long getLastUpgradeLaterTime() {
        return getLong("last_upgrade_later_time", -1);
    }

    public void setUpgradeForMd5(String md5) {
        putString("upgrade_for_md5", md5);
    }

    public void setRootAutoInstall(boolean isRootAutoInstall) {
        putBoolean("is_root_auto_install", isRootAutoInstall);
    }

    public void setUpgradeInstallType(int isUpgradeInstallType) {
        putInt("upgrade_install_type", isUpgradeInstallType);
    }

    public void setNextCheckInternalStorage(long time) {
        putLong("next_check_internal_storage", time);
    }

    /**
     * Reads through getLongOrZero instead of the explicit -1 fallback used by the other last-time
     * getters around it.
     */
    public long getLastNotifiUpgradeTime() {
        return getLongOrZero("last_notifi_upgrade_time");
    }

    public void setUpdateString(String update) {
        putString("update_string", update);
    }

    public void setRootAutoInstallRemind(boolean isRootAutoInstallRemind) {
        putBoolean("is_root_auto_install_remind", isRootAutoInstallRemind);
    }

    public void setSystemBrightnessIndex(int index) {
        putInt("system_brightness_index", index);
    }

    public void setTrashNextScanTime(long time) {
        putLong("trash_next_scan_time", time);
    }

    public String getUpgradeForVersion() {
        return getStringOrEmpty("upgrade_for_version");
    }

    public void setSelectedCountryIos(String selectedCountryIos) {
        putString("selected_country_ios", selectedCountryIos);
    }

    public void setIgnoreUpdateHasShow(boolean hasShow) {
        putBoolean("ignore_update_HAS_SHOW", hasShow);
    }

    public void setExpiresIn(long expiresIn) {
        putLong("expires_in", expiresIn);
    }

    public void setSelectedCountryLanguage(String selectedCountryLanguage) {
        putString("selected_country_language", selectedCountryLanguage);
    }

    public void setUseMonitor(boolean use) {
        putBoolean("use_monitor", use);
    }

    public void setUnopenedWarnbarShowTime(long time) {
        putLong("unopened_warnbar_show_time", time);
    }

    public void setOriginChannel(String originChannel) {
        putString("origin_channel", originChannel);
    }

    public void setUseSimcode(boolean use) {
        putBoolean("use_simcode", use);
    }

    public void setKeyUserHasUpdateTime(long time) {
        putLong("key_user_has_update_time", time);
    }

    public void setSubChannel(String subChannel) {
        putString("sub_channel", subChannel);
    }

    public void setFacebookSessionValid(boolean valid) {
        putBoolean("facebook_sessionvaild", valid);
    }

    public void setWebPreloadLastTime(long lastTime) {
        putLong("web_preload_last_time", lastTime);
    }

    public String getUpgradeForMd5() {
        return getStringOrEmpty("upgrade_for_md5");
    }

    public void setBindPushApiKey(String apikey) {
        putString("bind_push_api_key", apikey);
    }

    public void setPassportSmsCountry(boolean use) {
        putBoolean("passort_sms_country", use);
    }

    public void setWebPreloadRefreshInterval(long time) {
        putLong("web_preload_refresh_interval", time);
    }

    /**
     * 12 * 60 * 60 * 1000L is 43,200,000 ms, twelve hours; the L suffix makes the product long. It
     * is returned until setCheckUpdateInterval stores its own value.
     */
    public long getCheckUpdateInterval() {
        return getLong("check_update_interval", 12 * 60 * 60 * 1000L);
    }

    public void setBindPushTagVer(String tagver) {
        putString("bind_push_tag_ver", tagver);
    }

    public void setWebviewDebugging(boolean use) {
        putBoolean("webview_debugging", use);
    }

    public void setShowShareGuide(long time) {
        putLong("show_share_guide", time);
    }

    /**
     * Prefers front_app_version; only when that string is empty does it fall back to the int
     * app_version, turned into text, and -1 there maps to "". Example: front "" and app_version 57
     * gives "57"; front "" and app_version unset gives "".
     */
    public String getAppVersion() {
        String version = getStringOrEmpty("front_app_version");
        if (TextUtils.isEmpty(version)) {
            int appVersion = getInt("app_version", -1);
            version = appVersion == -1 ? "" : String.valueOf(appVersion);
        }
        return version;
    }

    public void setBindPushTagChn(String tagchannel) {
        putString("bind_push_tag_chn", tagchannel);
    }

    public void setTwitterLoggedIn(boolean twitterLoggedIn) {
        putBoolean("TWITTER_IS_LOGGED_IN", twitterLoggedIn);
    }

    /**
     * Falls back to null, so callers must handle null until setUpdateString has written a value.
     */
    public String getUpdateString() {
        return getString("update_string", null);
    }

    public void setBindPushApiCty(String application_type) {
        putString("bind_push_api_cty", application_type);
    }

    public void setUpdateAppsWhenClicked(boolean isUpdate) {
        putBoolean("update_apps_when_clicked", isUpdate);
    }

    /**
     * Returns the wrapper type Boolean; setCheckAdult also takes a Boolean for the same key.
     */
    public Boolean getCheckAdult() {
        return getBoolean("check_adult", false);
    }

    public void setBindPushAppId(String appid) {
        putString("bind_push_app_id", appid);
    }

    public void setKeyDelInstalledPackageDialogShowed(boolean showed) {
        putBoolean("key_del_installed_package_dialog_showed", showed);
    }

    public String getSelectedCountryIos() {
        return getStringOrEmpty("selected_country_ios");
    }

    public void setBindPushChannelId(String channelid) {
        putString("bind_push_channel_id", channelid);
    }

    public void setKeyUserHasUpdate(boolean have) {
        putBoolean("key_user_has_update", have);
    }

    /**
     * Falls back to "" and is written by setSelectedCountryLanguage.
     */
    public String getSelectedCountryLanguage() {
        return getString("selected_country_language", "");
    }

    public void setBindPushUserId(String userid) {
        putString("bind_push_user_id", userid);
    }

    public void setShowSuprise(boolean showSuprise) {
        putBoolean("show_suprise", showSuprise);
    }

    public boolean hasStatInstalledApps() {
        return getBooleanOrFalse("has_stat_installed_apps");
    }

    public void setLogCpuInfo(String cpuInfo) {
        putString("log_cpu_info", cpuInfo);
    }

    public void setSexSearchTipClick(boolean clk) {
        putBoolean("sex_search_tip_click", clk);
    }

    /**
     * Reads the key that markMustHavePopupShown sets to true, so it is false only until that
     * method runs.
     */
    public boolean isShowMustHavePopup() {
        return getBoolean("show_must_have_popup", false);
    }

    public void setLogFramworkName(String name) {
        putString("log_framwork_name", name);
    }

    public void setShowPermanentNotification(boolean showPermanent) {
        putBoolean("show_permanent_notification", showPermanent);
    }

    /**
     * Writes true to show_must_have_popup; no method in this class writes false back.
     */
    public void markMustHavePopupShown() {
        putBoolean("show_must_have_popup", true);
    }

    public void setUpgradeTaskVersion(String ver) {
        putString("upgrade_task_version", ver);
    }

    public void setS2sInstallReport(boolean open) {
        putBoolean("s2s_install_report", open);
    }

    public String getOriginChannel() {
        return getStringOrEmpty("origin_channel");
    }

    public void setUpgradeTaskOldVersion(String ver) {
        putString("upgrade_task_old_version", ver);
    }

    /**
     * Pairs with isOpenAlertWindow, which returns true until this stores false.
     */
    public void setOpenAlertWindow(boolean open) {
        putBoolean("open_alert_window", open);
    }
}
