/*
 * Plain mutable holder: the owner reference is fixed at construction and package-visible, while
 * label and count change only through their setters, with no validation.
 */
package com.baidu.androidstore.model;

/**
 * A label with a count, held for an {@link AppInfoDetailOv}.
 */
public class AppInfoDetailRefOv {
    final AppInfoDetailOv owner;
    private String label;
    private int count;

    public AppInfoDetailRefOv(AppInfoDetailOv owner) {
        this.owner = owner;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
