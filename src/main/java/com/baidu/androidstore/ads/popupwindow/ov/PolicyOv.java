package com.baidu.androidstore.ads.popupwindow.ov;

import com.baidu.androidstore.ads.popupwindow.PopupType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's policy for one popup type (store_offer_scene): its event (ad_floating,
 * unlock_screen, lightup_screen, ad_notif), state (1 = on), least interval between two popups,
 * lurk (quiet time after the first start, ms) and scene data (for ad_floating, the apps in front
 * of which the popup may show). A new PolicyOv is an unknown, switched-off policy.
 */
public class PolicyOv {
    private PopupType type;
    private int status;
    private long interval;
    private long lurk;
    private List<String> sceneData = new ArrayList<String>();
    private String json;

    /**
     * Null when the event is not one of the four popup types.
     */
    public static PolicyOv fromJson(JSONObject json) {
        PopupType type = toType(json.optString("event"));
        if (type == null) {
            return null;
        }
        PolicyOv ov = new PolicyOv();
        ov.type = type;
        ov.status = json.optInt("state");
        ov.interval = json.optLong("interval");
        ov.lurk = json.optLong("lurk");
        JSONArray scenes = json.optJSONArray("scene_data");
        if (scenes != null) {
            for (int i = 0; i < scenes.length(); i++) {
                ov.sceneData.add(scenes.optString(i));
            }
        }
        ov.json = json.toString();
        return ov;
    }

    private static PopupType toType(String event) {
        if ("ad_floating".equals(event)) {
            return PopupType.FLOATING_VIEW;
        } else if ("unlock_screen".equals(event)) {
            return PopupType.UNLOCK_SCREEN;
        } else if ("lightup_screen".equals(event)) {
            return PopupType.LIGHTUP_SCREEN;
        } else if ("ad_notif".equals(event)) {
            return PopupType.NOTIFICATION;
        }
        return null;
    }

    public PopupType getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getInterval() {
        return interval;
    }

    public long getLurk() {
        return lurk;
    }

    public List<String> getSceneData() {
        return sceneData;
    }

    /** The policy as the server gave it, for PolicyStore. */
    public String toJson() {
        return json;
    }
}
