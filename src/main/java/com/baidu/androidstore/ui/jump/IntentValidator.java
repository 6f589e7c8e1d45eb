/*
 * Decides whether a jump, described by a type and an argument, can be handled, and turns jump URI
 * strings into launchable intents. parseJumpUri parses the string and strips the selector and the
 * URI permission grant flags. It accepts the intent only if some activity resolves it, either
 * directly or after LegacyActivityRouter renames an old component class. canJumpByType and canJump
 * return true when the jump cannot be handled, using PageJumper's page range and pageNames
 * registry.
 */
package com.baidu.androidstore.ui.jump;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

public class IntentValidator {
    public static Intent parseJumpUri(String uri) {
        Intent intent = null;
        try {
            // Strings starting with intent: are parsed in the intent scheme format, and any other
            // string goes through Intent.parseUri with no flags.
            if (uri.startsWith("intent:")) {
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } else {
                intent = Intent.parseUri(uri, 0);
            }
            // A plain URI parsed with no flags comes back with ACTION_VIEW, so the action is
            // dropped unless the string explicitly contained an action= part.
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && !uri.contains("action=")) {
                intent.setAction(null);
            }
            // After the selector and the grant flags are cleared, the intent can target only what
            // its own fields describe and carries no URI permission grants.
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            if (!canResolveActivity(intent)
                    && !LegacyActivityRouter.routeLegacyIntent(intent)) {
                // When legacy routing succeeds it changes the intent's component in place, so the
                // returned intent may name a different class than the URI did.
                intent = null;
            }

        } catch (Exception e) {
            // A parse failure leaves intent null, and null is returned.
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * 判断页面编号是否在客户端内部页面范围之外
     * <pre>
     * 	编号	说明
     * 	1000	系统积分商城
     * 	1001	首页
     * 	1002	分类
     * 	1003	更新
     * 	1004	专业清理页面
     * 	1005	清理页面
     * </pre>
     */
    public static boolean isExternalPage(int page) {
        // The range 1000..1008 is inclusive: 1005 returns false, while 999 or 1009 return true.
        return (page < PageJumper.EXCHANGE_PAGE || page > PageJumper.FEEDBACK_PAGE);
    }

    /**
     * 跳转某一类型的页面时，根据type判断客户端能否处理该次跳转
     *
     * @param type 跳转类型
     * @param args 跳转参数
     * @return true 无法处理（类型未知、页面编号超出范围或uri无法解析），false 可以处理
     */
    public static boolean canJumpByType(int type, Object args) {
        // Starts at true (cannot jump), and only a recognised type with an argument that checks
        // out sets it to false.
        boolean canJump = true;
        if (type == 8) {
            try {
                // For type 8, args must be a numeric String, and a non-String or non-numeric value
                // lands in the catch and counts as unhandled.
                canJump = isExternalPage(Integer.parseInt((String) args));
            } catch (Exception e) {
                canJump = true;
            }
        } else if (type == 13) {
            try {
                canJump = (parseJumpUri((String) args) == null) ? true : false;
            } catch (Exception e) {
                canJump = true;
            }
        } else {
            // Any other type counts as handled only when PageJumper registers a name for it: 331
            // gives false, 5 gives true.
            if (PageJumper.pageNames.get(type) != null) {
                canJump = false;
            }
        }
        return canJump;
    }

    public static boolean canResolveActivity(Intent intent) {
        try {
            // Uses StoreApplication's application context, so callers need not supply one.
            PackageManager packageManager = StoreApplication.getAppContext().getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list != null && !list.isEmpty()) {
                Logger.debug("JumpFilter", "is valid activity intent");
                return true;
            }
            Logger.debug("JumpFilter", "do not support intent: " + intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断客户端能否处理该JumpInfo描述的页面跳转
     *
     * @param info JumpInfo
     * @return true 无法处理（info为空时也返回true），false 可以处理
     */
    public static boolean canJump(JumpInfo info) {
        return (info == null) ? true : canJumpByType(info.type, info.params);
    }
}
