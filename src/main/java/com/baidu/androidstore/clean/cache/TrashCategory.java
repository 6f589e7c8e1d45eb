/*
 * Groups TrashItems for display under a title, summary and icon, with a selection flag and a
 * ViewType. The item list may be left null, and getItem and getItemCount then act as if it were
 * empty.
 */
package com.baidu.androidstore.clean.cache;

import android.graphics.drawable.Drawable;

import java.util.List;

public class TrashCategory {
    private Drawable icon;
    private boolean selected;
    public List<TrashItem> items;
    private String title;
    private String summary;

    public ViewType info;

    public TrashCategory() {

    }

    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * Returns null when no list is set; with a list, an index out of range throws from List.get.
     */
    public TrashItem getItem(int index) {
        return items != null ? items.get(index) : null;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given list reference, so later changes made through it show up here.
     */
    public void setItems(List<TrashItem> items) {
        this.items = items;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public List<TrashItem> getItems() {
        return items;
    }

    /**
     * Returns 0 when items is null.
     */
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }
}
