/*
 * Requests a paged list of images and turns each returned entry into an ImageOv. onSetup builds
 * the GET URL from the country code, a positive list id and the paging values in pageInfo. On
 * retCode 0, parseResult writes the server's positions and hasmore flag into pageInfo, creating it
 * if needed, and appends the parsed images. images is only ever appended to here, so a task that
 * parses more than once accumulates entries.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Obtain image list
 */
public class ImageListTask extends JsonHttpTask {
    private final String path = "/Applist/GetImgList";
    private final List<ImageOv> images;
    private PagingConfig pageInfo;
    /**
     * Sent as list_id only when positive.
     */
    private int listId;

    public ImageListTask(Context context, int listId) {
        super(context);
        this.listId = listId;
        images = new ArrayList<ImageOv>();
    }

    public PagingConfig getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PagingConfig pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Parse image list info
     * 
     * @param jsonArray {@link JSONArray} instance
     * @return boolean
     * @throws JSONException if an entry is not a JSON object
     */
    private boolean parseImages(JSONArray jsonArray) throws JSONException {
        JSONObject json;
        ImageOv image;
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            json = jsonArray.getJSONObject(i);
            image = new ImageOv();
            image.setImageId(json.optInt("pic_id"));
            image.setUrl(json.optString("img"));
            image.setThumbnailUrl(json.optString("originImg"));
            images.add(image);
        }
        return images.size() > 0;
    }

    public List<ImageOv> getImages() {
        return images;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        // Add common task headers
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuffer url = new StringBuffer();
        url.append(AppConfig.androidAppUrl + path);
        url.append('?');
        url.append("_branch=" + LocaleManager.getCountryCode(getContext()));
        if (listId > 0) {
            url.append("&");
            url.append("list_id=" + listId);
        }
        // default_pos and manual_pos are sent when nonzero, but limit is sent when the page size
        // differs from 10; a page size of 10 omits limit, while 20 adds "&limit=20".
        if (pageInfo != null) {
            int manualPos = pageInfo.getDefaultPos();
            if (manualPos != 0) {
                url.append('&');
                url.append("default_pos=" + manualPos);
            }
            manualPos = pageInfo.getManualPos();
            if (manualPos != 0) {
                url.append('&');
                url.append("manual_pos=" + manualPos);
            }
            manualPos = pageInfo.getPageSize();
            if (manualPos != 10) {
                url.append('&');
                url.append("limit=" + manualPos);
            }

        }
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        boolean ret = false;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getInt("retCode") == 0) {
                    // Paging state is written before data is checked, so retCode 0 with an empty
                    // data array still updates pageInfo but returns false.
                    if (pageInfo == null) {
                        pageInfo = new PagingConfig();
                    }
                    pageInfo.setManualPos(json.optInt("manual_pos"));
                    pageInfo.setDefaultPos(json.optInt("default_pos"));
                    pageInfo.setHasMore(json.optBoolean("hasmore"));
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ret = parseImages(jsonArray);
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is handled here, which covers a missing retCode or malformed
                // text; ret then stays false.
                e.printStackTrace();
            }
        }
        return ret;
    }

}
