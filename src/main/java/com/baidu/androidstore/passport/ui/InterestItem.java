/*
 * Holds one interest entry: an id, its display text and a selected flag, which InterestViewHolder
 * reads to choose the entry's background and text color.
 */
package com.baidu.androidstore.passport.ui;

class InterestItem {
    private String itemId;
    private String text;
    boolean selected;


    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }


}
