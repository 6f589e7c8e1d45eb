package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.graphics.drawable.Drawable;

/**
 * 空间清理ListView条目项
 */
public class SpaceCleanItem {
    // 图标
    public Drawable icon;
    // 标题
    public String title;
    // 大小
    public String size;
    // 标识
    public int type;
    // 路径
    public String path;
    // 包名
    public String packageName;
}
