/*
 * A dialog with no title whose window sits at the bottom of the screen, spans its full width and
 * wraps its height. Rows added through addItem stack top to bottom in one vertical LinearLayout,
 * in call order.
 */
package com.baidu.androidstore.content.community.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Menu of actions that slides in at the bottom of the screen, one ActionMenuItem a row.
 */
public class ActionMenu extends Dialog {

    private final LinearLayout container;

    public ActionMenu(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);
        // A tap outside the rows dismisses the menu.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The size is set on the window, so the dialog takes the full screen width whatever
            // its default width is.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addItem(ActionMenuItem item) {
        container.addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
