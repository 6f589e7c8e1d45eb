/*
 * Registers a network warn bar that shows the waiting-for-network text and warning icon. It
 * displays the bar right away only when NetworkManager reports no connection. If a bar of this
 * type is already registered, addBar drops the new one and showBar displays the earlier instance.
 * Close hides the bar; any other tap opens the system Settings screen.
 */
package com.baidu.androidstore.entrance.warnbar;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.WarnBar;

/**
 * 当没有网络时，显示一个通栏提示
 */
public class NetworkWarnBar extends WarnBarBase {

    public NetworkWarnBar(WarnBar warnBar, WarnBarConfig builder) {
        super(warnBar, builder);
    }

    public static void show(Context context, WarnBar warnBar) {
        WarnBarConfig warnBarConfig = new WarnBarConfig();
        warnBarConfig.setType(WarnBarManager.NETWORK_WARN_TYPE);
        warnBarConfig.setLayoutRes(R.layout.warn_bar);
        warnBarConfig.setTextRes(R.string.warn_bar_apps_waiting_network);
        warnBarConfig.setBackgroundRes(R.drawable.icon_warning_dark);
        NetworkWarnBar netWorkWarnBar = new NetworkWarnBar(warnBar, warnBarConfig);
        WarnBarManager.getInstance().addBar(WarnBarManager.NETWORK_WARN_TYPE, netWorkWarnBar);
        Logger.d(tag, "checkShowNetWrokWarnBar warnBar type = " + warnBarConfig.getType() + " background = "
                + warnBarConfig.getBackgroundRes() + " warnBar = " + warnBar);
        // When connected, the bar is still registered, so a later showBar for this type can
        // display it without another show call.
        if (!NetworkManager.getInstance(context).isNetworkConnected()) {
            WarnBarManager.getInstance().showBar(WarnBarManager.NETWORK_WARN_TYPE);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            if (warnBar != null) {
                warnBar.setVisibility(View.GONE);
            }
        } else {
            Intent intent= new Intent(Settings.ACTION_SETTINGS);
            warnBar.getContext().startActivity(intent);
        }
    }
}
