/*
 * Loads one page of wallpapers from AppConfig.wallpaperUrl as a cached GET request. onSetup builds
 * the URL from the constructor values, the stream mode and the paging state. parseResult reads the
 * JSON reply, writes the server's positions and hasmore flag back into the same PagingConfig, and
 * refills the three lists that the getters return. setMode and setPageInfo must be called before
 * setup, because the URL is built only there. The returned lists belong to this task and are
 * cleared on every parse.
 */
package com.baidu.androidstore.content.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of wallpapers from the wallpaper host: the home list (type 1, with banners and
 * categories) or one category (type 2). The screen size asks for fitting images; the paging state
 * comes and goes like the image lists' (default_pos, manual_pos, limit, hasmore).
 */
public class WallpaperLoadTask extends JsonHttpTask {

    private final int width;
    private final int height;
    private final String cateId;
    private final int type;
    private int mode;
    private PagingConfig pageInfo;
    private final List<WallpaperOv> wallpapers = new ArrayList<WallpaperOv>();
    private final ArrayList<WallpaperOv> banners = new ArrayList<WallpaperOv>();
    private final List<WallpaperOv> categories = new ArrayList<WallpaperOv>();

    public WallpaperLoadTask(Context context, int width, int height, String cateId, int type) {
        super(context);
        this.width = width;
        this.height = height;
        this.cateId = cateId;
        this.type = type;
        // Both cache flags are set, so a cached reply can be parsed, with fromCache set, as well
        // as a fresh one.
        setReadCache(true);
        setWriteCache(true);
    }

    /**
     * The list stream asked for (sent as "stream").
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPageInfo(PagingConfig pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PagingConfig getPageInfo() {
        return pageInfo;
    }

    public List<WallpaperOv> getWallpapers() {
        return wallpapers;
    }

    public ArrayList<WallpaperOv> getBanners() {
        return banners;
    }

    public List<WallpaperOv> getCategories() {
        return categories;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuilder url = new StringBuilder(AppConfig.wallpaperUrl);
        url.append("list?type=").append(type);
        if (!TextUtils.isEmpty(cateId)) {
            url.append("&cate_id=").append(cateId);
        }
        url.append("&width=").append(width).append("&height=").append(height);
        // mode is always sent, as 0 when setMode was never called.
        url.append("&stream=").append(mode);
        if (pageInfo != null) {
            // A zero position is left out, so a first page with both positions at 0 sends only
            // limit.
            if (pageInfo.getDefaultPos() != 0) {
                url.append("&default_pos=").append(pageInfo.getDefaultPos());
            }
            if (pageInfo.getManualPos() != 0) {
                url.append("&manual_pos=").append(pageInfo.getManualPos());
            }
            url.append("&limit=").append(pageInfo.getPageSize());
        }
        setUrl(url.toString());
    }

    private static void parseList(JSONArray array, List<WallpaperOv> into) throws JSONException {
        // Clearing first means an array missing from the reply empties that list rather than
        // keeping the last page's items.
        into.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                into.add(WallpaperOv.parse(array.getJSONObject(i)));
            }
        }
    }

    /**
     * Succeeds on retCode 0 with at least one wallpaper; banners and categories come with the
     * page when the server sends them.
     */
    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            // A missing retCode reads as -1, so it fails like any non-zero code.
            if (json.optInt("retCode", -1) != 0) {
                return false;
            }
            // A PagingConfig is created when none was given, so getPageInfo can seed the next
            // request.
            if (pageInfo == null) {
                pageInfo = new PagingConfig();
            }
            // Missing keys read as 0 and false, so the next request omits that position and
            // reports no more pages.
            pageInfo.setDefaultPos(json.optInt("default_pos"));
            pageInfo.setManualPos(json.optInt("manual_pos"));
            pageInfo.setHasMore(json.optBoolean("hasmore"));
            parseList(json.optJSONArray("data"), wallpapers);
            parseList(json.optJSONArray("banner"), banners);
            parseList(json.optJSONArray("category"), categories);
            // The paging state and any lists parsed before a JSONException stay as written, even
            // though the method then returns false.
            return wallpapers.size() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
