/*
 * Describes a page for the page path with name, title, referer, source and extra strings, and its
 * setters return this so calls can be chained. PageUtils uses the title of the previous page as
 * the Referer value. The card constructor holds the CardStatInfo only through a WeakReference, so
 * this object does not keep the card alive.
 */
package com.baidu.androidstore.ui.pagepath;

import com.baidu.androidstore.cards.core.datasource.CardStatInfo;

import java.lang.ref.WeakReference;

public class PageInfo {
    private String name;
    private String title;
    private String referer;
    private String source;
    private String extra;
    public WeakReference<CardStatInfo> cardRef;

    public PageInfo() {
    }

    public PageInfo(String name, String title, String referer) {
        this.name = name;
        this.title = title;
        this.referer = referer;
    }

    public PageInfo(String name, CardStatInfo card) {
        this.name = name;
        // A null card leaves cardRef null.
        if (card != null) {
            cardRef = new WeakReference<CardStatInfo>(card);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null name never matches, not even a null argument.
     */
    public boolean matchesName(String compareWith) {
        return name == null ? false : name.equals(compareWith);
    }

    public PageInfo setSource(String source) {
        this.source = source;
        return this;
    }

    public String getReferer() {
        return referer;
    }

    public PageInfo setName(String name) {
        this.name = name;
        return this;
    }

    public PageInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public PageInfo setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public PageInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Only the name appears in the text.
     */
    @Override
    public String toString() {
        return "[" + name + "]";
    }
}
