package com.baidu.androidstore.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the today-recommend list: its header fields and its apps.
 */
public class TodayRecommendList {
    public String groupName;
    public String name;
    public String icon;
    public String img;
    public String desc;
    public int type;
    public String params;
    public final List<AppInfoOv> apps = new ArrayList<AppInfoOv>();
}
