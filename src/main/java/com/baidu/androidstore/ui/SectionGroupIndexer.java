/*
 * Sections and sizes accumulate in two parallel lists; buildIndex copies the sizes into counts and
 * writes each section's first position into starts, and the position lookups read only those
 * arrays. A section added after the last buildIndex shows in getSections and the title, summary
 * and type getters, but not in position lookups until buildIndex runs again.
 */
package com.baidu.androidstore.ui;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps list positions to sections. Sections are added in list order with their item counts, then
 * buildIndex computes where each one starts.
 */
public class SectionGroupIndexer implements SectionIndexer {
    private final List<SectionGroup> groups = new ArrayList<SectionGroup>();
    private final List<Integer> sizes = new ArrayList<Integer>();
    private int[] counts = new int[0];
    private int[] starts = new int[0];

    public SectionGroupIndexer() {
    }

    /**
     * counts needs at least as many entries as groups; extra counts are ignored.
     */
    public SectionGroupIndexer(SectionGroup[] groups, int[] counts) {
        for (int i = 0; i < groups.length; i++) {
            addSection(groups[i], counts[i]);
        }
        buildIndex();
    }

    public void addSection(SectionGroup group, int count) {
        groups.add(group);
        sizes.add(count);
    }

    public void buildIndex() {
        counts = new int[sizes.size()];
        starts = new int[sizes.size()];
        int position = 0;
        // Counts 3, 0, 2 give starts 0, 3, 3.
        for (int i = 0; i < counts.length; i++) {
            counts[i] = sizes.get(i);
            starts[i] = position;
            position += counts[i];
        }
    }

    @Override
    public Object[] getSections() {
        return groups.toArray();
    }

    /**
     * -1 for a section past the last one.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= starts.length) {
            return -1;
        }
        return starts[section];
    }

    /**
     * The section holding the position; positions past the end belong to the last section.
     */
    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // The scan keeps the last section whose start is at or before position. With starts 0, 3,
        // 3, position 3 maps to section 2, past the empty section 1. A negative position or an
        // empty index yields 0.
        for (int i = 0; i < starts.length; i++) {
            if (position >= starts[i]) {
                section = i;
            }
        }
        return section;
    }

    /**
     * This is the array itself, replaced on each buildIndex.
     */
    public int[] getCounts() {
        return counts;
    }

    public String getTitle(int section) {
        return section >= 0 && section < groups.size() ? groups.get(section).title : null;
    }

    public String getSummary(int section) {
        return section >= 0 && section < groups.size() ? groups.get(section).summary : null;
    }

    public int getType(int section) {
        return section >= 0 && section < groups.size() ? groups.get(section).type : 0;
    }
}
