/*
 * Static helpers that read values from card JSON. isCompatible compares the "compatible" and
 * "minsdk" keys with the running SDK level. handleGpAction rewrites an app's summary into a GP
 * jump target and marks it ignored, or reports that the jump cannot be made. matchesFilter parses
 * a card action as a numeric type and asks IntentValidator whether that jump is allowed.
 */
package com.baidu.androidstore.cards.core.parser;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.json.JsonObject;

/**
 * 卡片辅助类。
 */
public class CardUtils {

    /**
     * 检查JSON对象对应卡片是否被标记为不兼容，或要求更高的系统版本。
     *
     * @param object JSON对象。
     * @return 返回true，表示compatible为0或minsdk高于当前系统版本。
     */
    public static boolean isCompatible(final JsonObject object) {
        // A missing "compatible" key reads as -1, and a missing "minsdk" reads as -1, which never
        // exceeds the SDK level. For example, minsdk 21 on SDK 19 returns true.
        final int compatible = object.getInt("compatible", -1);
        if (compatible == 0) {
            return true;
        }
        final int minsdk = object.getInt("minsdk", -1);
        return minsdk > Build.VERSION.SDK_INT;
    }

    /**
     * 将App转换为GP跳转模式。
     *
     * @param info       与App相关结构
     * @param object     与App对应的JSON对象。
     * @param jumpToInfo 标识是否跳转到APP详情
     * @return 返回true，表示需要GP跳转但设备上没有GP
     */
    public static boolean handleGpAction(final AppInfoOv info,
                                         final JsonObject object, boolean jumpToInfo) {
        if (info == null || object == null) {
            return false;
        }
        // Returns true as soon as jumpToInfo is set and hasVendingStore() is false. Otherwise the
        // summary is rewritten and the method returns false.
        if (object.getIntValue("full_type") == 2) {
            if (!jumpToInfo || AppManagerUtils.hasVendingStore()) {
                String gp_url = object.getStringValue("gp_url");
                if (TextUtils.isEmpty(gp_url)) {
                    info.setSummary("market://details?id="
                            + info.getPackageName());
                } else {
                    info.setSummary(gp_url);
                }
                info.setIgnored(true);
            } else {
                return true;
            }
        }
        // This check also runs after the full_type branch. If both apply, the package-based URI
        // overwrites any gp_url set above.
        if (object.getIntValue("offer_gogp") == 1) {
            if (!jumpToInfo || AppManagerUtils.hasVendingStore()) {
                info.setSummary("market://details?id="
                        + info.getPackageName());
                info.setIgnored(true);
            } else {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesFilter(String typeStr, String params) {
        // An empty action returns false. A non-numeric action such as "abc" throws inside the try,
        // is printed, and falls through to true. A numeric action returns false only when
        // canJumpByType rejects it.
        if (!TextUtils.isEmpty(typeStr)) {
            try {
                final int type = Integer.parseInt(typeStr);
                if (!IntentValidator.canJumpByType(type, params)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
}
