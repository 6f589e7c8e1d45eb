package com.baidu.androidstore.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads drawables from resources and puts them on views; a resource that can't be loaded (bad id,
 * out of memory) gives null instead of an exception.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Resources res, int resId) {
        try {
            return res.getDrawable(resId);
        } catch (Resources.NotFoundException | OutOfMemoryError e) {
            Logger.w("DrawableUtils", "can't load drawable " + resId + ": " + e);
            return null;
        }
    }

    public static void setImage(ImageView view, int resId) {
        view.setImageDrawable(getDrawable(view.getResources(), resId));
    }

    public static void setBackground(View view, int resId) {
        view.setBackgroundDrawable(getDrawable(view.getResources(), resId));
    }
}
