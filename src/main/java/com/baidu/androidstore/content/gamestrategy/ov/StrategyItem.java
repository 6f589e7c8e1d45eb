/*
 * Holds one entry of a game strategy list, filled from a JSON item. parse copies the display
 * fields and the page-jump target (action, serial, params) without validating them, and the icon
 * URL is normalized only when present. Callers read the getters and the public jump fields, and
 * use the type checks to tell the item kinds apart.
 */
package com.baidu.androidstore.content.gamestrategy.ov;

import android.text.TextUtils;

import com.baidu.json.JsonObject;
import com.baidu.androidstore.utils.DeviceUtils;

public class StrategyItem {

    private String resourceId;
    private String name;
    private String iconUrl;
    private int type;

    // Target page information, passed to
    // PageJumper.jumpToPageWithArgs.
    public int action;
    public String serial;
    public String params;

    /**
     * Returns null only for a null input; otherwise every field is copied as returned by the JSON
     * accessors, so absent keys are not rejected here.
     */
    public static StrategyItem parse(JsonObject jsonItem) {
        if (jsonItem == null) {
            return null;
        }
        StrategyItem resource = new StrategyItem();
        resource.resourceId = jsonItem.getStringValue("resource_id");
        resource.name = jsonItem.getStringValue("name");
        resource.type = jsonItem.getIntValue("type");
        resource.setIconUrl(jsonItem.getStringValue("icon"));
        resource.action = jsonItem.getIntValue("action");
        resource.serial = jsonItem.getStringValue("serial");
        resource.params = jsonItem.getStringValue("params");
        
        return resource;
    }
    
    /**
     * An empty or null icon leaves iconUrl unset (null) rather than normalizing an empty string.
     */
    private void setIconUrl(String iconUrl){
    	if(!TextUtils.isEmpty(iconUrl)){
            this.iconUrl = DeviceUtils.normalizeUrl(iconUrl);
    	}
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Compares the raw type code copied by parse; isType56 works the same way for its code.
     */
    public boolean isType57() {
        if (type == 57) {
            return true;
        }
        return false;
    }

    public boolean isType56() {
    	if (type == 56) {
    		return true;
    	}
    	return false;
    }
}
