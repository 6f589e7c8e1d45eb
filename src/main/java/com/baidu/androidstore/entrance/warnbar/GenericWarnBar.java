/*
 * One class serves three generic warnings, chosen by warnType: network, slow download and
 * uninstall suggestion. show picks the text and left icon for the type, and the uninstall case
 * also swaps the close icon. It then registers the bar under the shared GENERIC_WARN_TYPE key and
 * asks the manager to show it. All three share one key and addBar keeps the first entry. So a
 * later show with a different warnType still displays the bar registered first, until removeBar or
 * clearAll drops it.
 */
package com.baidu.androidstore.entrance.warnbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.WarnBar;

/**
 * 显示网络、下载速度慢或卸载提醒的通用提示栏
 */
public class GenericWarnBar extends WarnBarBase {

    private int warnType = -1;

    public GenericWarnBar(WarnBar warnBar, WarnBarConfig builder, int warnType) {
        super(warnBar, builder);
        this.warnType = warnType;
    }

    public static void show(Context context, WarnBar warnBar, int warnType) {
        WarnBarConfig builder = new WarnBarConfig();
        builder.setLayoutRes(R.layout.warn_bar);
        // An unknown warnType leaves the text resource at 0, and the getters fall back to the
        // default icons.
        if (warnType == WarnBarManager.GENERIC_WARN_NETWORK_CONNECT)  {
            builder.setTextRes(R.string.warn_bar_apps_waiting_network);
            builder.setBackgroundRes(R.drawable.icon_warning_dark);
        } else if (warnType == WarnBarManager.GENERIC_WARN_DOWNLOAD_SPPED_SLOW) {
            builder.setTextRes(R.string.download_speed_slow_tip);
            builder.setBackgroundRes(R.drawable.ic_download_speed_slow);
        } else if (warnType == WarnBarManager.GENERIC_WARN_SUGGEST_APP_UNINSTALL) {
            builder.setTextRes(R.string.remind_uninstalled_size_ok);
            builder.setBackgroundRes(R.drawable.icon_ram);
            builder.setCloseIconRes(R.drawable.icon_arrow);
        }
        GenericWarnBar genericWarnBar = new GenericWarnBar(warnBar, builder, warnType);
        WarnBarManager.getInstance().addBar(WarnBarManager.GENERIC_WARN_TYPE, genericWarnBar);
        WarnBarManager.getInstance().showBar(WarnBarManager.GENERIC_WARN_TYPE);
    }
    @Override
    public void onClick(View v) {
        // For the uninstall suggestion, any tap, close button included, finishes the hosting
        // Activity and records a stat. The bar itself is not hidden here.
        if (warnType == WarnBarManager.GENERIC_WARN_SUGGEST_APP_UNINSTALL) {
            Context context = warnBar.getContext();
            if (context instanceof  Activity) {
                Activity activity = (Activity) context;
                activity.finish();
                ActionDataManager.putInt(context, 82331521);
            }
            return;
        }
        int id = v.getId();
        // Close hides the bar for every other warning type.
        if (id == R.id.btn_close) {
            Logger.d(tag, "onClick close, warnBar:" + warnBar);
            if (warnBar != null) {
                warnBar.setVisibility(View.GONE);
            }
        } else {
            if (warnType == WarnBarManager.GENERIC_WARN_NETWORK_CONNECT) {   // 仅网络提示打开系统设置
                Intent intent= new Intent(Settings.ACTION_SETTINGS);
                warnBar.getContext().startActivity(intent);
            }
        }
    }
}
