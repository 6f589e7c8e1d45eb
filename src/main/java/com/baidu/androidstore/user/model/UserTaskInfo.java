/*
 * Holds one user task as read from a server JSON object: identity, status, point rewards, step
 * progress, share-link fields and an optional list of apps to install. parseJson fills the fields
 * and, through addApp, works out allAppsInstalled by looking each app up in AppManager and
 * AppInstallManager. appendToJson and the Parcel pair write the fields back out, and the Parcel
 * constructor and writeToParcel must handle fields in the same order. copyFrom overlays display
 * and app fields from another task while keeping this task's id, name, type, status and points.
 */
package com.baidu.androidstore.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户任务信息
 *
 */
public class UserTaskInfo extends BaseInfo {
    private int type;
    private String taskName;
    private String id;
    private TaskStatus status = TaskStatus.UNKNOWN;
    private String icon;
    private int points;
    private int pointsVip;
    private int pointsCom;
    private int curStep;
    private int totalStep;
    private String desc;
    private String tag;
    private String fbDesc;
    private String linkUrl;
    private String linkImg;
    private String linkTitle;
    private String linkDesc;
    private int shareStyle;
    /**
     * Only 1 means visible, as isVisible checks; parseJson defaults to 1.
     */
    private int visible;
    private long updateTime;
    /**
     * Keyed by the package-name-plus-version key from AppManagerUtils.buildPackageKey.
     */
    private Map<String, TaskAppInfo> apps;
    private String apkUrl;
    private String oldVer;
    /**
     * -1 means no app list; parseJson builds apps only when list_id is present.
     */
    private int listId = -1;
    /**
     * Starts true and stays true when there are no apps; addApp can set it to false but never back
     * to true.
     */
    private boolean allAppsInstalled = true;
    private boolean isVip = false;
    /**
     * In this class only the Parcel constructor assigns it; parseJson leaves it false.
     */
    private boolean enabled;

    public int getListId() {
        return listId;
    }

    public String getOldVer() {
        return oldVer;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static final Parcelable.Creator<UserTaskInfo> CREATOR =
            new Parcelable.Creator<UserTaskInfo>() {
                @Override
                public UserTaskInfo createFromParcel(Parcel in) {
                    return new UserTaskInfo(in);
                }

                @Override
                public UserTaskInfo[] newArray(int size) {
                    return new UserTaskInfo[size];
                }
            };

    public UserTaskInfo() {
    }

    /**
     * Reads in the order writeToParcel writes. Apps, updateTime, listId and allAppsInstalled are
     * not parcelled, so a restored task has apps null, listId -1 and allAppsInstalled true.
     */
    public UserTaskInfo(Parcel in) {
        super(in);
        this.id = in.readString();
        this.taskName = in.readString();
        this.type = in.readInt();
        // Status travels as its ordinal, written by writeToParcel.
        this.status = TaskStatus.values()[in.readInt()];
        this.icon = in.readString();
        this.points = in.readInt();
        this.pointsVip = in.readInt();
        this.pointsCom = in.readInt();
        this.curStep = in.readInt();
        this.totalStep = in.readInt();
        this.desc = in.readString();
        this.tag = in.readString();
        this.visible = in.readInt();
        this.fbDesc = in.readString();
        this.apkUrl = in.readString();
        this.oldVer = in.readString();
        this.linkImg = in.readString();
        this.linkDesc = in.readString();
        this.linkUrl = in.readString();
        this.linkTitle = in.readString();
        this.shareStyle = in.readInt();
        this.isVip = in.readInt() != 0;
        this.enabled = in.readInt() != 0;
    }

    public UserTaskInfo(String userName) {
        super(userName);
    }

    /**
     * Type is required: getInt throws if it is missing or not numeric, and types for which
     * UserTaskHandler.isUnlistedId returns true are rejected.
     */
    public static boolean isSupported(JSONObject taskJson) throws JSONException {
        int type = taskJson.getInt("type");
        return !UserTaskHandler.isUnlistedId(type);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVisible(boolean visible) {
        // Stores 1 or 0, the encoding isVisible checks.
        this.visible = visible ? 1 : 0;
    }

    /**
     * Copies references, so both tasks share the same apps map afterwards; allAppsInstalled is not
     * copied and may disagree with the shared apps.
     */
    public void copyFrom(UserTaskInfo taskInfo) {
        if (taskInfo == null) return;
        this.icon = taskInfo.icon;
        this.desc = taskInfo.desc;
        this.tag = taskInfo.tag;
        this.visible = taskInfo.visible;
        this.fbDesc = taskInfo.fbDesc;
        this.apps = taskInfo.apps;
        this.listId = taskInfo.listId;
        this.apkUrl = taskInfo.apkUrl;
        this.oldVer = taskInfo.oldVer;
        this.fbDesc = taskInfo.fbDesc;
        this.linkImg = taskInfo.linkImg;
        this.linkDesc = taskInfo.linkDesc;
        this.linkUrl = taskInfo.linkUrl;
        this.linkTitle = taskInfo.linkTitle;
        this.shareStyle = taskInfo.shareStyle;
        this.isVip = taskInfo.isVip;
    }

    /**
     * Drops an entry with no package name or a versionCode of 0 or less without notice, though the
     * map is still created. An app counts as present when AppManager has update info or
     * AppInstallManager has an install record for its key. Example: package A known to AppManager
     * and package B in neither leave the flag false.
     */
    public void addApp(TaskAppInfo appInfo) {
        if (apps == null) {
            apps = new HashMap<String, TaskAppInfo>();
        }
        // 只要存在一项在两个管理器中都找不到，就为false
        final AppInstallManager installManager = AppInstallManager.getInstance(StoreApplication.getAppContext());
        final AppManager appManager = AppManager.getInstance(StoreApplication.getAppContext());
        if (!TextUtils.isEmpty(appInfo.packageName) && appInfo.versionCode > 0) {
            // 用包名+版本号作键
            final String key = AppManagerUtils.buildPackageKey(appInfo.packageName, appInfo.versionCode);
            // With allAppsInstalled in the middle of the condition, AppInstallManager is no longer
            // queried once the flag is false.
            if (appManager.getUpdateInfo(key) == null
                    && allAppsInstalled && installManager.getAppInstall(key) == null) {
                allAppsInstalled = false;
            }
            // A duplicate package and version key replaces the earlier entry.
            apps.put(key, appInfo);
        }
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public void setShareStyle(int shareStyle) {
        this.shareStyle = shareStyle;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * Writes status as its ordinal, matching parseJson. The link fields, share_style and enabled
     * are not written, and applist appears only when apps is not null.
     */
    @Override
    public void appendToJson(JSONObject json) throws JSONException {
        json.put("id", this.id);
        json.put("name", this.taskName);
        json.put("type", this.type);
        json.put("status", this.status.ordinal());
        json.put("icon", this.icon);
        json.put("points", this.points);
        json.put("points_vip", this.pointsVip);
        json.put("points_com", this.pointsCom);
        json.put("cur_step", this.curStep);
        json.put("total_step", this.totalStep);
        json.put("desc", this.desc);
        json.put("tag", this.tag);
        json.put("visible", this.visible);
        json.put("update_time", this.updateTime);
        json.put("fbdesc", this.fbDesc);
        json.put("apk_url",this.apkUrl);
        json.put("old_ver", this.oldVer);
        json.put("isVip", this.isVip ? 1 : 0);
        final JSONArray appList = new JSONArray();
        if (apps != null) {
            for (TaskAppInfo taskApp : apps.values()) {
                final JSONObject appInfo = new JSONObject();
                appInfo.put("packageid", taskApp.packageId);
                appInfo.put("package", taskApp.packageName);
                appInfo.put("versioncode", taskApp.versionCode);

                appList.put(appInfo);
            }
            json.put("applist", appList);
        }
        json.put("list_id", this.listId);
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void parseJson(JSONObject json) throws JSONException {
        // required:
        this.id = json.getString("id");
        this.taskName = json.getString("name");
        this.type = json.getInt("type");
        final int status = json.getInt("status");
        // A status outside the enum's range, such as 9 or -1, falls back to UNKNOWN.
        try {
            this.status = TaskStatus.values()[status];
        } catch (Exception ex) {
            this.status = TaskStatus.UNKNOWN;
        }
        // icon is passed through DeviceUtils.normalizeUrl before it is stored.
        this.icon = DeviceUtils.normalizeUrl(json.optString("icon"));
        this.points = json.getInt("points");
        pointsVip = json.optInt("points_vip");
        pointsCom = json.optInt("points_com");
        Logger.log("UserTaskInfo", "parse point, points:" + points + " pointVip:" + pointsVip + " pointCom:" + pointsCom);
        this.curStep = json.optInt("cur_step");
        this.totalStep = json.optInt("total_step");
        this.desc = json.optString("desc");
        // tag and oldVer default to null when absent; the other optString fields default to an
        // empty string.
        this.tag = json.optString("tag", null);
        this.visible = json.optInt("visible", 1);
        // A missing update_time takes the parse time in milliseconds.
        this.updateTime = json.optLong("update_time", System.currentTimeMillis());
        this.fbDesc = json.optString("fbdesc");
        this.linkImg = json.optString("linkImg");
        this.linkDesc = json.optString("linkDesc");
        this.linkUrl = json.optString("linkUrl");
        this.linkTitle = json.optString("linkTitle");
        // -1 when share_style is absent.
        this.shareStyle = json.optInt("share_style", -1);
        this.apkUrl = json.optString("apk_url");
        this.oldVer = json.optString("old_ver",null);
        // isVip arrives as an int; any nonzero value means VIP.
        this.isVip = json.optInt("isVip",0) != 0;
        // 应用列表
        final JSONArray appList = json.optJSONArray("applist");
        listId = json.optInt("list_id", -1);
        // Apps are read only when both applist and list_id are present; otherwise apps and
        // allAppsInstalled keep their earlier values.
        if (appList != null && listId != -1) {
            this.apps = new HashMap<String, TaskAppInfo>();
            // Reset so a re-parse does not keep a false result from an earlier list.
            allAppsInstalled = true;
            TaskAppInfo taskApp;
            JSONObject appInfo;
            final int length = appList.length();
            for (int i = 0; i < length; i++) {
                taskApp = new TaskAppInfo();
                appInfo = appList.optJSONObject(i);
                taskApp.packageId = appInfo.optString("packageid");
                taskApp.packageName = appInfo.optString("package");
                taskApp.versionCode = appInfo.optInt("versioncode");
                addApp(taskApp);
            }
        }
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setFbDesc(String fbDesc) {
        this.fbDesc = fbDesc;
    }

    public int getType() {
        return type;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getId() {
        return id;
    }

    public void setLinkImg(String linkImg) {
        this.linkImg = linkImg;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setLinkDesc(String linkDesc) {
        this.linkDesc = linkDesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPoints() {
        return points;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public int getPointsCom() {
        return pointsCom;
    }

    public void setOldVer(String oldVer) {
        this.oldVer = oldVer;
    }

    public int getCurStep() {
        return curStep;
    }

    /**
     * Clamps to at least 1 and stores the result, so callers never get 0; a parsed total_step of 0
     * or a missing one becomes 1.
     */
    public int getTotalStep() {
        if (this.totalStep <= 0)
            this.totalStep = 1;
        return totalStep;
    }

    public String getDesc() {
        return desc;
    }

    public String getFbDesc() {
        return fbDesc;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkImg() {
        return linkImg;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkDesc() {
        return linkDesc;
    }

    public int getShareStyle() {
        return shareStyle;
    }

    public String getTag() {
        return tag;
    }

    public boolean isVisible() {
        // Values other than 1, such as 2, count as hidden.
        return this.visible == 1;
    }

    public int getVisible() {
        return visible;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order must match the Parcel constructor exactly.
        super.writeToParcel(out, flags);
        out.writeString(this.id);
        out.writeString(this.taskName);
        out.writeInt(this.type);
        out.writeInt(this.status.ordinal());
        out.writeString(this.icon);
        out.writeInt(this.points);
        out.writeInt(this.pointsVip);
        out.writeInt(this.pointsCom);
        out.writeInt(this.curStep);
        out.writeInt(this.totalStep);
        out.writeString(this.desc);
        out.writeString(this.tag);
        out.writeInt(this.visible);
        out.writeString(this.fbDesc);
        out.writeString(this.apkUrl);
        out.writeString(this.oldVer);
        out.writeString(this.linkImg);
        out.writeString(this.linkDesc);
        out.writeString(this.linkUrl);
        out.writeString(this.linkTitle);
        out.writeInt(this.shareStyle);
        out.writeInt(this.isVip ? 1 : 0);
        out.writeInt(this.enabled ? 1 : 0);
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public Map<String, TaskAppInfo> getApps() {
        return apps;
    }

    /**
     * True when no app list was parsed or every added app was found.
     */
    public boolean isAllAppsInstalled() {
        return allAppsInstalled;
    }
}
