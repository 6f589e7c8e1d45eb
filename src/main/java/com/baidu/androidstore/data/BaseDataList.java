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
                insertionSort(data);
            } catch (Throwable t) {
                // keep the list unsorted
            }
        }
        // Set even if both sorts failed, so getItems will not trigger another sort.
        sorted = true;
    }

    // Simple sort that does not check the comparator's contract.
    @SuppressWarnings("unchecked")
    private void insertionSort(ArrayList<T> data) {
        for (int i = 1; i < data.size(); i++) {
            T item = data.get(i);
            int j = i - 1;
            while (j >= 0 && (comparator != null ? comparator.compare(data.get(j), item)
                    : ((Comparable<T>) data.get(j)).compareTo(item)) > 0) {
                data.set(j + 1, data.get(j));
                j--;
            }
            data.set(j + 1, item);
        }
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
