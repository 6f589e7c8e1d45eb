// Stand-in for the custom-font library's configuration as AppCategoryListActivity names it
// (ext.font.text.util), which no registry serves; it reads the app-wide default of
// lib.font.view.config.FontConfig.
package ext.font.text.util;

public final class FontConfig {
    private final String fontPath;

    private FontConfig(String fontPath) {
        this.fontPath = fontPath;
    }

    public static FontConfig get() {
        return new FontConfig(lib.font.view.config.FontConfig.getInstance().getFont());
    }

    public String getFontPath() {
        return fontPath;
    }
}
