/*
 * Holds extra upgrade settings read from the server, including notification and dialog texts keyed
 * by language. parseFromJson builds an instance from a server object, and serialize and
 * deserialize convert it to and from a JSON string through JsonHelper for storage.
 */
package com.baidu.androidstore.upgrade;

import android.text.TextUtils;

import com.baidu.androidstore.ui.updatedialog.UpgradeInfo;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.NetworkUtils;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UpgradeExtInfo {

  public String packageId;
  public long laterInterval;
  public boolean hideSkipVersion;
  public boolean checkMd5;
  public int silentAllowNetType;
  /**
   * Keyed by each entry's lang value; null when the server object had no notification array.
   */
  public Map<String, NotificationInfo> notificationInfos;
  public Map<String, UpgradeInfo> dialogInfos;

  public static class NotificationInfo {
    public String language;
    public String title;
    public String content;
    public String bigContent;
  }

  /**
   * Any exception from JsonHelper is printed and yields null.
   */
  public static String serialize(UpgradeExtInfo upgradeExtInfo) {
    String strVal = null;
    System.nanoTime();
    try {
      strVal = JsonHelper.toJsonString(upgradeExtInfo);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return strVal;
  }

  /**
   * Follows the same rule: a failed parse returns null, so callers must handle a missing result.
   */
  public static UpgradeExtInfo deserialize(String json) {
    System.nanoTime();
    UpgradeExtInfo result = null;
    try {
      result = JsonHelper.parseBean(json, UpgradeExtInfo.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static UpgradeExtInfo parseFromJson(JsonObject info) {
    UpgradeExtInfo upgradeExt = new UpgradeExtInfo();
    upgradeExt.packageId = info.getStringValue("packageid");
    upgradeExt.laterInterval = info.getLongValue("later_interval");
    // Both flags are true only for the value 1; any other number leaves them false.
    upgradeExt.hideSkipVersion = info.getIntValue("hide_skip") == 1; // 0表示显示跳过; 1表示隐藏跳过
    upgradeExt.checkMd5 = info.getIntValue("check_md5") == 1; // 0表示直接下载, 1表示比对MD5值升级
    // The network type arrives as a string and is converted with 1 as the default.
    upgradeExt.silentAllowNetType =
        NetworkUtils.parseIntOrDefault(info.getStringValue("silent_net_type"), 1);
    upgradeExt.notificationInfos = parseNotificationInfos(info.getArray("notification"));
    upgradeExt.dialogInfos = parseDialogInfos(info.getArray("dialog"));
    return upgradeExt;
  }

  /**
   * A null array gives a null map and an empty array an empty map. Entries with the same lang
   * value overwrite each other, so the last one in the array wins.
   */
  public static Map<String, NotificationInfo> parseNotificationInfos(JsonArray notifications) {
    if (notifications != null) {
      Map<String, NotificationInfo> infos = new HashMap<String, NotificationInfo>();
      int len = notifications.length();
      for (int i = 0; i < len; i++) {
        NotificationInfo notifiInfo = new NotificationInfo();
        JsonObject obj = notifications.getObject(i);
        notifiInfo.language = obj.getStringValue("lang");
        notifiInfo.title = obj.getStringValue("title");
        notifiInfo.content = obj.getStringValue("content");
        notifiInfo.bigContent = obj.getStringValue("big_content");
        infos.put(notifiInfo.language, notifiInfo);
      }
      return infos;
    }
    return null;
  }

  /**
   * Builds one UpgradeInfo per dialog entry, keyed by lang, with the same null, empty and
   * duplicate rules as the notification map. The img value is normalized as a URL before it is
   * stored in description.
   */
  public static Map<String, UpgradeInfo> parseDialogInfos(JsonArray dialogs) {
    if (dialogs != null) {
      Map<String, UpgradeInfo> infos = new HashMap<String, UpgradeInfo>();
      int len = dialogs.length();
      for (int i = 0; i < len; i++) {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        JsonObject obj = dialogs.getObject(i);
        upgradeInfo.name = obj.getStringValue("lang");
        upgradeInfo.description = obj.getStringValue("img");
        upgradeInfo.description = DeviceUtils.normalizeUrl(upgradeInfo.description);
        JsonArray features = obj.getArray("features");
        // Empty feature strings are dropped. Without a features array, the field keeps whatever
        // the UpgradeInfo constructor set.
        if (features != null) {
          int size = features.length();
          List<String> featureList = new ArrayList<String>();
          for (int j = 0; j < size; j++) {
            String feature = features.getString(j);
            if (!TextUtils.isEmpty(feature)) {
              featureList.add(feature);
            }
          }
          upgradeInfo.features = featureList;

        }
        upgradeInfo.downloadUrl = obj.getStringValue("later_bt_text");
        upgradeInfo.iconUrl = obj.getStringValue("update_bt_text");
        upgradeInfo.sizeBytes = obj.getIntValue("update_point");
        infos.put(upgradeInfo.name, upgradeInfo);
      }

      return infos;
    }
    return null;
  }
}
