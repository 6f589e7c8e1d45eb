/*
 * A warn bar with no view and no config. The constructor passes nulls, so init returns before
 * inflating anything, and the static show does nothing.
 */
package com.baidu.androidstore.entrance.warnbar;

import android.content.Context;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.WarnBar;

/**
 * 空的警告信息条
 */
public class NoOpWarnBar extends WarnBarBase{

    protected NoOpWarnBar() {
        super(null, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close && warnBar != null) {
            warnBar.setVisibility(View.GONE);
        }
    }

    public static void show(Context context, WarnBar warnBar) {
    }
}
