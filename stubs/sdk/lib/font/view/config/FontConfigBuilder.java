// Stand-in for the custom-font library's configuration builder (lib.font.view.config), which no
// registry serves under this name.
package lib.font.view.config;

public class FontConfigBuilder {
    private String assetPath;
    private int fontAttr;

    public FontConfigBuilder setAssetPath(String assetPath) {
        this.assetPath = assetPath;
        return this;
    }

    public FontConfigBuilder setFontAttr(int fontAttr) {
        this.fontAttr = fontAttr;
        return this;
    }

    public FontConfig build() {
        return new FontConfig(assetPath, fontAttr);
    }
}
