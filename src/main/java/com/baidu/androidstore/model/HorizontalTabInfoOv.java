/*
 * Describes one horizontal tab, extending the base tab with a type code, visibility and download
 * flags, content and pull URLs, a display style and a theme colour. Each JSON constructor reads
 * the type first and turns it into a fragment class name through resolveFragmentClassName, then
 * fills the remaining fields. For parcels, the base class writes and reads its own fields first
 * and this class appends seven more, so both sides must keep the same order. isSupportedType is a
 * separate static filter over type codes.
 */
package com.baidu.androidstore.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.content.gamestrategy.ui.StrategyCardFragment;
import com.baidu.androidstore.content.previewer.ArticlePreviewFragment;
import com.baidu.androidstore.content.wallpaper.WallpaperFragment;
import com.baidu.androidstore.ui.fragment.CommunityMainFragment;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.ui.fragment.RingPageFragment;
import com.baidu.androidstore.ui.fragment.ScoreWebViewFragment;
import com.baidu.androidstore.ui.fragment.WebViewFragment;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalTabInfoOv extends TabInfoOv {
    /**
     * Starts true, but both JSON constructors overwrite it with visible == 1, so a missing visible
     * key leaves the tab hidden.
     */
    private boolean visible = true;
    private boolean hasDownloadRelated = false;
    private int type;
    private int displayStyle;
    private String contentUrl;
    private String pullUrl;
    private int themeColor;

    public HorizontalTabInfoOv() {
    }

    public HorizontalTabInfoOv(JSONObject jsonObject) throws JSONException {
        // getInt throws JSONException when type is missing, and getInt for listId below does the
        // same. The opt* reads instead fall back to 0 or "".
        int type = jsonObject.getInt("type");
        setType(type);
        setFragmentClassName(resolveFragmentClassName(type));

        setTabId(jsonObject.getInt("listId"));
        setName(jsonObject.optString("name"));
        setContentUrl(jsonObject.optString("contentUrl", ""));
        setPullUrl(jsonObject.optString("pullUrl", ""));
        // The remind key supplies the initial selected index, which is stored in the base class.
        setSelectedIndex(jsonObject.optInt("remind"));
        setVisible(jsonObject.optInt("visible") == 1);
        setDownloadRelated(jsonObject.optInt("hasDownloadRelated") == 1);

        // Color.parseColor throws for text it cannot read, such as "blue-ish". The exception is
        // printed and themeColor keeps its default 0.
        String color = jsonObject.optString("themeColor");
        if (!TextUtils.isEmpty(color)) {
            try {
                setThemeColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public HorizontalTabInfoOv(JsonObject jsonObject) throws JsonException {
        // Same mapping as the org.json constructor, over the com.baidu.json JsonObject. Only type
        // is read with getIntOrThrow, while listId here goes through getIntValue.
        int type = jsonObject.getIntOrThrow("type");
        setType(type);
        setFragmentClassName(resolveFragmentClassName(type));

        setTabId(jsonObject.getIntValue("listId"));
        setName(jsonObject.getStringValue("name"));
        setContentUrl(jsonObject.getString("contentUrl", ""));
        setPullUrl(jsonObject.getString("pullUrl", ""));
        setSelectedIndex(jsonObject.getIntValue("remind"));
        setVisible(jsonObject.getIntValue("visible") == 1);
        setDownloadRelated(jsonObject.getIntValue("hasDownloadRelated") == 1);

        String color = jsonObject.getStringValue("themeColor");
        if (!TextUtils.isEmpty(color)) {
            try {
                setThemeColor(Color.parseColor(color));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public HorizontalTabInfoOv(Parcel src) {
        // The base fields come first because writeToParcel calls super.writeToParcel before
        // appending. The seven reads after it follow the write order exactly.
        super(src);
        type = src.readInt();
        visible = src.readInt() == 1;
        displayStyle = src.readInt();
        contentUrl = src.readString();
        pullUrl = src.readString();
        hasDownloadRelated = src.readInt() == 1;
        themeColor = src.readInt();
    }

    static final Parcelable.Creator<HorizontalTabInfoOv> HORIZONTAL_CREATOR = new Creator<HorizontalTabInfoOv>() {

        @Override
        public HorizontalTabInfoOv createFromParcel(Parcel source) {
            return createItem(source);
        }

        public HorizontalTabInfoOv createItem(Parcel src) {
            return new HorizontalTabInfoOv(src);
        }

        @Override
        public HorizontalTabInfoOv[] newArray(int i) {
            return createArray(i);
        }

        public HorizontalTabInfoOv[] createArray(int i) {
            return new HorizontalTabInfoOv[i];
        }
    };

    /**
     * Accepts only 1001, 1003, 1004, 1006 and 1007, which is the range 1001 to 1011 minus 1002,
     * 1005, 1008, 1009, 1010 and 1011.
     */
    public static boolean isSupportedType(int type) {
        return type >= 1001 && type <= 1011
                && type != 1002
                && type != 1010 && type != 1011 && type != 1005 && type != 1009 &&
                type != 1008;
    }

    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDownloadRelated() {
        return hasDownloadRelated;
    }

    public void setDownloadRelated(boolean hasDownloadRelated) {
        this.hasDownloadRelated = hasDownloadRelated;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(String pullUrl) {
        this.pullUrl = pullUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(type);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(displayStyle);
        dest.writeString(contentUrl);
        // avoid null
        if (pullUrl == null) {
            pullUrl = "";
        }
        // The null-to-"" substitution above changes the field itself, so after parcelling
        // getPullUrl returns "" rather than null. contentUrl gets no such substitution.
        dest.writeString(pullUrl);
        dest.writeInt(hasDownloadRelated ? 1 : 0);
        dest.writeInt(themeColor);
    }

    /**
     * Unknown codes fall through to the HomeCardListFragment default, so 1002 or 1010 yield the
     * same class name as 1001 and 1011. The returned string is the fully qualified name from
     * Class.getName.
     */
    public String resolveFragmentClassName(int type) {
        Class fragmentClass = HomeCardListFragment.class;
        switch (type) {
            case 1001:
            case 1011:

                fragmentClass = HomeCardListFragment.class;
                break;

            case 1003:

                fragmentClass = CommunityMainFragment.class;
                break;

            case 1004: {
                fragmentClass = WebViewFragment.class;
                break;
            }

            case 1005:
                fragmentClass = WallpaperFragment.class;

                break;
            case 1006:
                fragmentClass = RingPageFragment.class;
                break;
            case 1007: {
                fragmentClass = ScoreWebViewFragment.class;
                break;
            }
            case 1008: {
                fragmentClass = ArticlePreviewFragment.class;
                break;
            }
            case 1009: {
                fragmentClass = StrategyCardFragment.class;
                break;
            }

        }
        return fragmentClass.getName();
    }

}
