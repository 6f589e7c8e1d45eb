package com.baidu.androidstore.ads.popupwindow.ov;

import com.baidu.androidstore.ads.popupwindow.PopupType;
import com.baidu.androidstore.model.AppInfoOv;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One app offer of the offer list (OfferTask): the app as the store's lists give it, and the
 * popup types it may be shown in ("scene", a mask of PopupType values).
 */
public class OfferOv extends AppInfoOv {
    private int scene;

    public void parseJson(JSONObject json) {
        populateFromJson(json);
        scene = json.optInt("scene", PopupType.COMMON.value);
    }

    /**
     * The popup types of the offer, from its scene mask.
     */
    public List<PopupType> refreshState() {
        List<PopupType> types = new ArrayList<PopupType>();
        for (PopupType type : PopupType.values()) {
            if (type != PopupType.LURK && (scene & type.value) != 0) {
                types.add(type);
            }
        }
        return types;
    }
}
