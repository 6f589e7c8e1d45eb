/*
 * Describes one forced-upgrade entry: a position, an on/off flag and hint texts keyed by language
 * code. Sets of entries are kept in a SparseArray keyed by position and converted to and from a
 * JSON array through JsonHelper.
 */
package com.baidu.androidstore.upgrade;

import android.util.SparseArray;

import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpgradeForceInfo {

  public static final int INVALID = -1;

  public static final int DOWNLOAD = 0;
  public static final int DOWNLOAD_MANAGER = 1;
  public static final int USER_CENTER = 2;

  public static final int TOOLS = 3;
  public static final int SEARCH = 4;
  public static final int APPS = 5;
  public static final int GAMES = 6;
  public static final int COMMUNITY = 7;
  public static final int WALLPAPER = 8;
  public static final int EXCLUSIVE = 9;
  public static final int MUST_HAVE = 10;
  public static final int COLLECTIONS = 11;
  public static final int BANNER = 12;

  public int position;
  public boolean enable;
  public Map<String, String> hints;

  /**
   * Values are written in ascending key order; if conversion throws, null is returned.
   */
  public static String serialize(SparseArray<UpgradeForceInfo> forceInfos) {
    String strVal = null;
    System.nanoTime();
    JsonArray jsonArray = JsonHelper.newJsonArray();
    try {
      int len = forceInfos.size();
      for (int i = 0; i < len; i++) {
        jsonArray.add(forceInfos.valueAt(i));
      }
      strVal = jsonArray.toJsonString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return strVal;
  }

  /**
   * Entries are re-keyed by getPosition, so two entries with the same position keep the later one.
   * If parsing throws, the array built so far is returned, never null.
   */
  public static SparseArray<UpgradeForceInfo> deserialize(String json) {
    System.nanoTime();
    SparseArray<UpgradeForceInfo> result = new SparseArray<UpgradeForceInfo>();
    try {
      List<UpgradeForceInfo> list =
          JsonHelper.parseBeanList(json, UpgradeForceInfo.class);
      int len = list.size();
      for (int i = 0; i < len; i++) {
        UpgradeForceInfo forceInfo = list.get(i);
        result.put(forceInfo.getPosition(), forceInfo);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * enable is true only for flag 1. Hints are rebuilt on every call, and desc keys whose value is
   * null are left out.
   */
  public void parseFromJson(JsonObject json) {
    position = json.getIntValue("pos");
    enable = json.getIntValue("flag") == 1;
    JsonObject desc = json.getObjectValue("desc");
    hints = new HashMap<String, String>();
    if (desc != null) {
      Iterator<String> iter = desc.keys();
      while (iter.hasNext()) {
        String key = iter.next();
        String value = desc.getStringValue(key);
        if (value != null) {
          hints.put(key, value);
        }
      }
    }
  }

  /**
   * Looks up the language first, then the entry stored under the empty-string key. Returns null
   * when neither exists, and "" only when hints was never set.
   */
  public String getHint(String languageCode) {
    if (hints == null) {
      return "";
    }
    String hint = hints.get(languageCode);
    if (hint == null) {
      hint = hints.get("");
    }
    return hint;
  }

  public int getPosition() {
    return position;
  }

  public boolean isEnable() {
    return enable;
  }
}
