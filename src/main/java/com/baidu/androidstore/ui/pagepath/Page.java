/*
 * A named entry in the page path. PagePathManager compares pages by identity and searches them by
 * name, and an optional PageInfo carries the title used as a referer.
 */
package com.baidu.androidstore.ui.pagepath;

public class Page {

    private PageInfo info;
    private String name;

    public Page(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInfo(PageInfo info) {
        this.info = info;
    }

    public PageInfo getInfo() {
        return info;
    }
}
