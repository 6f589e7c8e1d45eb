/*
 * Builds a playable video entry from JSON: an app parsed from the whole entry, plus a thumbnail,
 * time and source read from a nested video object.
 */
package com.baidu.androidstore.model;

import android.text.TextUtils;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonObject;

public class VideoItem {
    public PlayState playState;
    public AppInfoOv app;
    public String thumb;
    public String time;
    public String src;

    /**
     * Returns null unless isValid passes, so a missing video object or an empty src drops the
     * item. The thumbnail is normalized only when present.
     */
    public static VideoItem fromEntry(JsonObject args) {
        VideoItem item = new VideoItem();
        item.playState = PlayState.NORMAL;

        item.app = AppInfoOv.fromParser(args);

        JsonObject video = args.getObjectValue("video");
        if (video != null) {
            String thumb = video.getStringValue("thumb");
            if (!TextUtils.isEmpty(thumb)) {
                item.thumb = DeviceUtils.normalizeUrl(thumb);
            }
            item.time = video.getStringValue("time");
            item.src = video.getStringValue("src");
            item.playState = PlayState.NORMAL;
        }
        if (!item.isValid()) {
            item = null;
        }
        return item;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(this.src) && this.app != null;
    }
}
