/*
 * Holds one page of search results with its keyword, tip, hint, has-more flag and loaded flag, and
 * its setters do no checking. items starts as an empty list, but setItems can replace it with
 * null. getItems returns the live list, so a caller that adds to it changes the page.
 */
package com.baidu.androidstore.appsearch.model;

import java.util.ArrayList;
import java.util.List;

public class SearchResultPage {
    private int pageIndex;
    private String keyword;
    private String tip;
    private String hint;

    private boolean hasMore;
    private List<Object> items = new ArrayList<Object>();
    private boolean loaded = false;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTip() {
        return tip;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getHint() {
        return hint;
    }
}
