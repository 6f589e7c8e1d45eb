package com.baidu.androidstore.ui;

/**
 * One section of a sectioned list: its title, an optional summary line and a type the adapter
 * chooses the header by.
 */
public class SectionGroup {
    public final String title;
    public final String summary;
    public final int type;

    public SectionGroup() {
        this(null, null, 0);
    }

    public SectionGroup(String title) {
        this(title, null, 0);
    }

    public SectionGroup(String title, String summary) {
        this(title, summary, 0);
    }

    public SectionGroup(String title, String summary, int type) {
        this.title = title;
        this.summary = summary;
        this.type = type;
    }
}
