package com.baidu.androidstore.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Data source sorted with a comparator.
 *
 * @param <T> bean type
 */
public abstract class BaseDataList<T> extends DataSource<T> {

    private DataSource<T> source = null;
    /**
     * Set by subclass constructors. If left null, Collections.sort uses natural ordering.
     */
    protected Comparator<T> comparator = null;
    private boolean sorted = false;

    public BaseDataList(DataSource<T> source) {
        this.source = source;
    }

    /**
     * Sort the source.
     */
    @Override
    public synchronized void refresh() {
        // The source is reloaded first, so the sort works on a fresh snapshot.
        source.refresh();
        ArrayList<T> data = source.getItems();
        try {
            // Sorts the source's list in place; getItems returns it by asking the source again.
            Collections.sort(data, comparator);
        } catch (IllegalArgumentException e) {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(data, comparator);
            } catch (Throwable t) {
                // keep the list unsorted
            }
        }
        // Set even if both sorts failed, so getItems will not trigger another sort.
        sorted = true;
    }

    // get sorted data
    @Override
    public ArrayList<T> getItems() {
        if (!sorted) {
            refresh();
        }

        return source.getItems();
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

}
