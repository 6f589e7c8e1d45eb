/*
 * Per-category scan state: icon, title, view type, row view, index and running trash size.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.graphics.drawable.Drawable;

import com.baidu.androidstore.clean.cache.ViewType;

class ScanGroup {
    public Drawable icon;
    public String title;
    public ViewType trashType;
    public SpaceScanGroupView groupView;
    public long trashSize = 0;
    public int index;
}
