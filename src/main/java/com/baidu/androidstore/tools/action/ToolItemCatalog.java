/*
 * Builds the list of toolbox entries from two parallel static lists of title strings and icon
 * drawables. The lists are rebuilt on every buildItems call. Four entries are always present, then
 * "my apps" and "move to SD card" are added when their checks pass, then four more, giving 8 to 10
 * items. Red-dot flags are kept in PrefUtils under a prefix plus the resource id, and
 * removeStaleRedDots deletes any such key whose item is not in a given list.
 */
package com.baidu.androidstore.tools.action;

import android.content.Context;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanManager;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolItemCatalog {

    /**
     * These lists are shared static state; initItems clears and refills them, and addItem keeps
     * them the same length.
     */
    public static final List<Integer> titleResIds = new ArrayList<Integer>();

    public static final List<Integer> iconResIds = new ArrayList<Integer>();

    /**
     * 用 must_show_reddot_prefix_+Id 做工具项红点的唯一标示
     */
    public static String redDotKey(CardEntry card){

        // Example: a card with resource id "42" gives "must_show_reddot_prefix_42"; a null id
        // gives the text "null" after the prefix.
        return "must_show_reddot_prefix_" + card.getResourceId();

    }

    /**
     * 将{@link #titleResIds} 与 {@link #iconResIds} 组装为一个列表
     *
     * @return CardEntry, 其中name和imageUrl分别代表该工具项的标题与icon
     */
    public static List<CardEntry> buildItems(final Context ctx) {
        initItems(ctx);

        final List<CardEntry> items = new ArrayList<CardEntry>();
        final int iconCount = iconResIds.size();
        final int titleCount = titleResIds.size();
        // addItem always grows both lists together, so the counts match and the loop runs; a
        // mismatch would return an empty list.
        if (iconCount == titleCount) {
            for (int i = 0; i < iconCount; i++) {
                CardEntry entry = new CardEntry();

                entry.setName(ctx.getString(titleResIds.get(i)));
                // Both the image URL and the resource id hold the icon drawable id as text, which
                // MenuToolHandler parses back to pick its action.
                entry.setImageUrl(String.valueOf(iconResIds.get(i)));
                entry.setResourceId(String.valueOf(iconResIds.get(i)));
                entry.setRank(i);

                if (iconResIds.get(i) == R.drawable.tool_update_manager_icon) { // 如果是工具箱中应用更新的条目

                    // 可更新应用的个数
                    final int updatableApps = AppManager.getInstance(ctx).getUpdateCount();
                    // With no updatable apps, no red dot or count is set on this item.
                    if (0 != updatableApps) {
                        // 显示红点
                        entry.setRedot("must_show_reddot_num");
                        entry.setFlags(updatableApps); // 将可更新应用的个数存储在这一项
                    }
                }

                items.add(entry);
            }
        }

        return items;
    }

    /**
     * 简单封装 {@link List#add(Object)}
     */
    private static void addItem(final int title, final int icon) {
        titleResIds.add(title);
        iconResIds.add(icon);
    }

    /**
     * 负责清理设置信息中该工具项的强提醒所对应的数目<br>
     * 如果在本地信息中存在某项强提醒<br>
     * 但是在服务器配置中却无该项信息，则需要清除本地信息
     *
     * @param ctx
     * @param validDatas 为从服务器直接获取到的工具箱的数据列表，必须不为空，以免清掉所有缓存
     */
    public static void removeStaleRedDots(Context ctx, List<CardEntry> validDatas) {
        // An empty or null list returns early, because every prefixed key would otherwise be
        // treated as stale and removed.
        if (null == validDatas || validDatas.isEmpty()) return; // 没有有效数据

        final Map<String, ?> all = PrefUtils.getAll(ctx);
        final Set<String> keys = all.keySet();
        final Set<String> validKeys = new HashSet<String>();
        final int size = validDatas.size();
        for (int i = 0; i < size; i++) {
            validKeys.add(redDotKey(validDatas.get(i)));
        }

        for (final String key : keys) {
            // The prefix here has no trailing underscore, so any key starting with it is checked,
            // including one not built by redDotKey. Example: valid ids "5" and "9" keep the keys
            // ending in _5 and _9, and a stored _7 key is removed.
            if (key.startsWith("must_show_reddot_prefix")) {
                if (!validKeys.contains(key)) {
                    PrefUtils.remove(ctx, key);
                }
            }
        }

    }

    /**
     * 组装列表项
     *
     * 列表项排序,显示顺序顺序以当前顺序为主。
     * 如:   应用更新/空间清理/卸载应用/安装包清理/我的应用/移动到SD卡/反馈/设置/程序员平台/关于
     */
    private static void initItems(final Context ctx) {
        // Clearing first stops repeated calls from appending duplicate entries.
        titleResIds.clear();
        iconResIds.clear();

        /**
         * 应用更新
         */
        addItem(R.string.tools_update_manager, R.drawable.tool_update_manager_icon);
        /**
         * 空间清理
         */
        addItem(R.string.str_space_clean, R.drawable.tool_space_clean_icon);

        /**
         * 卸载应用
         */
        addItem(R.string.tools_uninstall_mnanager, R.drawable.tool_pkg_uninstall_icon);

        /**
         * 安装包清理
         */
        addItem(R.string.tools_package_clean, R.drawable.tool_pkg_clean_icon);

        // The entries added inside these two checks shift the index, and so the rank, of every
        // later item.
        if (UserManager.getInstance().isSupportedCountry()) {

            /**
             * 我的应用
             */
            addItem(R.string.tools_my_app, R.drawable.tool_myapp_icon);
        }

        if (FastCleanManager.isDeviceSupportMoveAppToSD(ctx)) {
            /**
             * 移动到SD卡
             */
            addItem(R.string.tools_move_to_SD_Card, R.drawable.tool_sim_card_icon);
        }

        /**
         * 反馈
         */
        addItem(R.string.str_feedback, R.drawable.tool_feedback_icon);

        /**
         * 设置
         */
        addItem(R.string.settings_title, R.drawable.tool_seting_icon);

        /**
         * 程序员平台
         */
        addItem(R.string.tools_developer_platform, R.drawable.tool_developer_icon);

        /**
         * 关于
         */
        addItem(R.string.str_about, R.drawable.tool_about_icon);
    }
}
