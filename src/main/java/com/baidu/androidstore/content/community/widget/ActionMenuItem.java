package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One row of an ActionMenu: an icon and a title; a tap goes to the listener with this view, so
 * the listener tells the rows apart by their id.
 */
public class ActionMenuItem extends TextView {

    public ActionMenuItem(Context context, String title, View.OnClickListener listener, int iconRes) {
        super(context);
        setText(title);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding);
        if (iconRes != 0) {
            setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        setOnClickListener(listener);
    }
}
