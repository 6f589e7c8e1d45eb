// Stand-in for the custom-font library's configuration (lib.font.view.config), which no registry
// serves under this name. It holds the one app-wide default font: the path of a font file in the
// app's assets, and the view attribute that may name another. The font is loaded from the assets
// once and shared.
package lib.font.view.config;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontConfig {
    private static FontConfig instance;
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    private final String fontPath;
    private final int fontAttr;

    FontConfig(String fontPath, int fontAttr) {
        this.fontPath = fontPath;
        this.fontAttr = fontAttr;
    }

    /** Sets the app-wide default; null clears it. */
    public static void setConfig(FontConfig config) {
        instance = config;
    }

    /** The app-wide default, or an empty one that names no font when none is set. */
    public static FontConfig getInstance() {
        FontConfig config = instance;
        return config != null ? config : new FontConfig(null, 0);
    }

    /** The asset path of the default font, or null when there is none. */
    public String getFont() {
        return TextUtils.isEmpty(fontPath) ? null : fontPath;
    }

    public int getFontAttr() {
        return fontAttr;
    }

    /** The typeface of the font file at assetPath, loaded once; null when it can't be loaded. */
    public static Typeface loadTypeface(Context context, String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        synchronized (TYPEFACES) {
            if (!TYPEFACES.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    // a missing or unreadable font leaves the view's own typeface
                }
                TYPEFACES.put(assetPath, typeface);
            }
            return TYPEFACES.get(assetPath);
        }
    }

    /** Sets the font at assetPath on the view; returns whether it could be loaded. */
    public static boolean applyFont(Context context, TextView view, String assetPath) {
        Typeface typeface = loadTypeface(context, assetPath);
        if (typeface == null) {
            return false;
        }
        view.setTypeface(typeface);
        return true;
    }
}
