/*
 * Null-tolerant wrappers for common view and resource calls. Each setter does nothing when the
 * view is null.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

public class UiUtils {

    /**
     * Returns an empty string when context is null or when getString throws anything, such as for
     * a missing resource id.
     */
    public static String getStringSafe(Context context, int resId) {
        if (context != null) {
            try {
                return context.getString(resId);
            } catch (Throwable t) {

            }
        }
        return "";
    }

    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setTextSafe(final TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setImageSafe(final RecyclingImageView view, String url) {
        if (view != null) {
            view.setImageUrl(url);
        }
    }
}
