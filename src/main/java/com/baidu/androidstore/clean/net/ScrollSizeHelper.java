package com.baidu.androidstore.clean.net;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size of one step when the window's content height changes, as it does when the system
 * navigation bar is shown or hidden.
 */
public class ScrollSizeHelper {

    /**
     * The height of the system navigation bar in pixels, or 0 when the system defines none.
     */
    public static int getScrollStep(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
