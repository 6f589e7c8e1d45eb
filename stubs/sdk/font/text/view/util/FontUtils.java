// Stand-in for the custom-font library's helper as FeedbackAddActivity names it
// (font.text.view.util), which no registry serves: sets a font from the app's assets on a view.
package font.text.view.util;

import android.content.Context;
import android.widget.TextView;

public final class FontUtils {
    private FontUtils() {
    }

    public static boolean applyFont(Context context, TextView view, String assetPath) {
        return lib.font.view.config.FontConfig.applyFont(context, view, assetPath);
    }
}
