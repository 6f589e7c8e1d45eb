/*
 * Models one event's ad placement config and builds those objects from the server's JSON.
 * parsePlacements and createPushPlacement both store their result in PlacementRegistry.placements
 * under the event name, replacing any earlier entry. The instance getters then read item positions
 * and view types by index.
 */
package com.baidu.androidstore.ads.fb.config;

import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Placement implements Serializable{

    private String event;

    private String placementId;

    private boolean cache;

    private List<PlacementItem> items = new ArrayList<>();

    /**
     * Builds a fixed "push" placement with one item at position 0 and no interval or trigger, then
     * registers and returns it.
     */
    public static Placement createPushPlacement(String placementId) {
        Placement placement = new Placement();
        placement.event = "push";
        placement.placementId = placementId;
        placement.cache = false;
        PlacementItem item = new PlacementItem();
        item.position = 0;
        item.interval = -1;
        item.trigger = -1;
        item.viewType = 0;
        placement.items.add(item);
        PlacementRegistry.placements.put("push", placement);
        return placement;
    }

    /**
     * placement obj
     * <p/>
     * 广告配置示例:
     * retCode 返回结果
     * data    返回广告配置数组
     * {
     * "event": "list",
     * "placement_id": "",
     * "is_cache": 0,
     * "list":[
     * {
     * "position":0,
     * "interval":2,
     * "trigger":-1
     * },
     * {
     * "position":20,
     * "interval":3,
     * "trigger":20
     * }
     * ]
     * }
     *
     * @param array ads placement objs
     */
    public static void parsePlacements(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return;
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String event = object.optString("event");
                // Entries missing an event or placement_id are skipped, and parsing continues with
                // later entries.
                if (TextUtils.isEmpty(event)) {
                    continue;
                }
                String placeId = object.optString("placement_id");
                if (TextUtils.isEmpty(placeId)) {
                    continue;
                }
                Placement placement = new Placement();
                placement.event = event;
                placement.placementId = placeId;
                // Only the value 1 turns caching on; a missing or different value means false.
                placement.cache = object.optInt("is_cache", 0) == 1;
                // getJSONArray throws when "list" is absent, which jumps to the outer catch and
                // stops parsing all remaining entries; entries already registered stay. An empty
                // list skips only this entry.
                JSONArray itemArray = object.getJSONArray("list");
                if (itemArray == null || itemArray.length() == 0) {
                    continue;
                }
                for (int j = 0; j < itemArray.length(); j++) {
                    JSONObject itemObj = itemArray.getJSONObject(j);
                    PlacementItem item = new PlacementItem();
                    int position = itemObj.optInt("position", -1);
                    // Items without a non-negative position are dropped; for example, positions -1
                    // and 10 yield one item at 10. If every item is dropped, the placement is
                    // still registered with no items, and isValid returns false.
                    if (position < 0) {
                        continue;
                    }
                    item.position = position;
                    item.interval = itemObj.optLong("interval", -1);
                    item.trigger = itemObj.optLong("trigger", -1);
                    item.viewType = itemObj.optInt("view_type", 0);
                    placement.items.add(item);
                }
                // A repeated event name overwrites the earlier placement.
                PlacementRegistry.placements.put(event, placement);
            }
        } catch (Exception e) {
            Logger.debug("ads_tag", "parseObj exception:" + e.getMessage());
        }
    }

    /**
     * Returns null for an index at or past the end of the list.
     */
    private PlacementItem getItem(int idx) {
        return items != null && items.size() > idx ? items.get(idx) : null;
    }

    public int getViewType(int idx) {
        PlacementItem item = getItem(idx);
        return item != null ? item.viewType : 0;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(event) && !TextUtils.isEmpty(placementId) && items != null && items.size() > 0;
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The argument is an item index, not a slot. With items at positions 0 and 10, getPosition(1)
     * returns 10 and getPosition(2) returns 0.
     */
    public int getPosition(int position) {
        return items != null && items.size() > position ? items.get(position).position : 0;
    }

    public String getEvent() {
        return event;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isCache() {
        return cache;
    }

    public List<PlacementItem> getItems() {
        return items;
    }
}
