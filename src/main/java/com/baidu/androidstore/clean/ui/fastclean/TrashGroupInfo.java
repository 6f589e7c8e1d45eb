/*
 * Mutable state of one trash group: labels, running byte total, view, map key and array position.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.graphics.drawable.Drawable;

import com.baidu.androidstore.clean.cache.ViewType;

class TrashGroupInfo {
    public String title;
    /**
     * Kept at zero or above by updateGroupSize.
     */
    public long size = 0;
    public ViewType trashType;
    public Drawable icon;
    public FastScanCleanGroupView groupView;
    public int index;
}
