/*
 * Describes a home-screen tab built from JSON. Every tab reports view type 1001 and the
 * HomeCardListFragment class name. The constructor reads the group name, icon, name and background
 * color, and extras are attached afterwards through setExtras.
 */
package com.baidu.androidstore.model;

import android.os.Bundle;

import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTab {
    private final int viewType = 1001;
    private final String fragmentName = HomeCardListFragment.class.getName();
    private int groupName;
    private String icon;
    private String name;
    private String bgColor;
    private Bundle extras;

    /**
     * group_name, icon and name are required, so a missing or mistyped key throws JSONException.
     * bgcolor is optional and becomes an empty string when absent. The icon passes through
     * DeviceUtils.normalizeUrl before it is stored.
     */
    public FragmentTab(JSONObject jsonObject) throws JSONException {
        setGroupName(jsonObject.getInt("group_name"));
        setIcon(DeviceUtils.normalizeUrl(jsonObject.getString("icon")));
        setName(jsonObject.getString("name"));
        setBgColor(jsonObject.optString("bgcolor"));
    }

    public int getGroupName() {
        return groupName;
    }

    public void setGroupName(int groupName) {
        this.groupName = groupName;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getViewType() {
        return viewType;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public Bundle getExtras() {
        return extras;
    }
}
