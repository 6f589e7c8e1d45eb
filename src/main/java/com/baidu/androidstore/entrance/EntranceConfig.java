/*
 * Plain holder for an entrance's group name and three stat ids.
 */
package com.baidu.androidstore.entrance;

public class EntranceConfig {

    public String groupName;

    public int imageShowStatId;

    public int showStatId;

    public int clickStatId;
}
