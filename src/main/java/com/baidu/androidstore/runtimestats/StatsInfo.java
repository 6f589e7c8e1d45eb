package com.baidu.androidstore.runtimestats;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Mutable record that a StatsItem fills on each collection: display text, percent and JSON
 * fragment, plus colours, visibility, gravity and expansion for showing it.
 */
public class StatsInfo {
    public String name = "";
    public String displayText = "";
    public String jsonValue = "";
    public int percent;
    public int okColor = Color.GREEN;
    public int errorColor = Color.RED;
    public int textColor = Color.WHITE;
    public int backgroundColor = Color.BLACK;
    public boolean visible = true;
    public int gravity = Gravity.BOTTOM;
    public boolean expanded = false;
}
