/*
 * Builds an expanded notification that shows a row of icons, with an optional count in its
 * summary. Each addIcon redraws the whole row into the big picture. setSummary and setShowCount
 * store their input so updateSummary can rebuild the text whatever the call order.
 */
package com.baidu.androidstore.ui.notification;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Expanded notification that shows a row of app icons (the apps with updates). The icons are drawn
 * side by side into the big picture; with setShowCount(true) the summary ends with their count.
 */
public class IconListStyle extends BigPictureStyle {

    private final List<Bitmap> icons = new ArrayList<Bitmap>();
    /**
     * Kept without the count, so the count is never appended twice.
     */
    private CharSequence summary;
    private boolean showCount;

    public void addIcon(Bitmap icon) {
        if (icon != null) {
            icons.add(icon);
            // Runs only after an add, so drawRow never sees an empty list here.
            bigPicture(drawRow());
            updateSummary();
        }
    }

    @Override
    public IconListStyle setSummary(CharSequence summary) {
        this.summary = summary;
        updateSummary();
        return this;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
        updateSummary();
    }

    private void updateSummary() {
        if (showCount && !icons.isEmpty()) {
            // A summary of "Updates" with 3 icons gives "Updates (3)". A null summary gives "(3)".
            setSummaryText((summary == null ? "" : summary + " ") + "(" + icons.size() + ")");
        } else {
            setSummaryText(summary);
        }
    }

    private Bitmap drawRow() {
        int size = 0;
        for (Bitmap icon : icons) {
            // The cell size is the largest side of any icon. Icons of 48x48 and 64x32 give 64 and
            // a 128x64 row.
            size = Math.max(size, Math.max(icon.getWidth(), icon.getHeight()));
        }
        Bitmap row = Bitmap.createBitmap(size * icons.size(), size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(row);
        for (int i = 0; i < icons.size(); i++) {
            // Each icon is scaled into its square cell, so non-square icons are stretched.
            canvas.drawBitmap(icons.get(i), null, new Rect(i * size, 0, (i + 1) * size, size), null);
        }
        return row;
    }
}
