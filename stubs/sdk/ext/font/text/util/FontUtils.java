// Stand-in for the custom-font library's helper as AppCategoryListActivity names it
// (ext.font.text.util), which no registry serves: sets the configured font on a view. With
// deferred set, the font is set again once the view is attached, in case a style reset it.
package ext.font.text.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public final class FontUtils {
    private FontUtils() {
    }

    public static void applyFont(final Context context, final TextView view,
            final FontConfig config, boolean deferred) {
        lib.font.view.config.FontConfig.applyFont(context, view, config.getFontPath());
        if (deferred) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    lib.font.view.config.FontConfig.applyFont(context, view, config.getFontPath());
                    v.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }
}
