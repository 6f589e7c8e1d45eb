// Stand-in for the custom-font library's configuration as FeedbackAddActivity names it
// (font.text.view.util), which no registry serves; it reads the app-wide default of
// lib.font.view.config.FontConfig.
package font.text.view.util;

public final class FontConfig {
    private static final FontConfig INSTANCE = new FontConfig();

    private FontConfig() {
    }

    public static FontConfig getInstance() {
        return INSTANCE;
    }

    /** The asset path of the default font, or null when there is none. */
    public String getFontName() {
        return lib.font.view.config.FontConfig.getInstance().getFont();
    }
}
