/*
 * Counts repeated items and reports them to a CountListener. add raises a per-item tally and
 * reports an item early once its tally reaches ten. flush reports the number of distinct items,
 * then every item with its current tally, and then empties the map.
 */
package com.baidu.androidstore.content.gamestrategy.batch;

import java.util.HashMap;
import java.util.Set;

public class CountingBatcher<T> implements Collector<T> {

    /**
     * Maps each distinct item to its tally since it was last reported; keys rely on equals and
     * hashCode.
     */
    private HashMap<T, Integer> counts = new HashMap<>();

    private final CountListener listener;

    public CountingBatcher(CountListener<? extends T> listener) {
        this.listener = listener;
    }

    private int size() {
        return counts.keySet().size();
    }

    private int countOf(T feedId) {
        Integer count = counts.get(feedId);
        return count == null ? 0 : count.intValue();
    }

    @Override
    public void flush() {
        // With no listener, flush does nothing and the tallies are kept.
        if (listener != null) {
            listener.onTotal(size());
            Set<T> feedIds = counts.keySet();
            for (T feedId : feedIds) {
                int count = countOf(feedId);
                listener.onItem(feedId, count);
            }
            counts.clear();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void add(T item) {
        final int BATCH_COUNT = 10;
        Integer count = counts.get(item);
        // report the item and restart its count once it reaches the batch size
        if (count != null && count >= BATCH_COUNT) {
            if (listener != null) {
                listener.onItem(item, count);
            }
            count = 0;
        }
        if (count == null) {
            count = 1;
        } else {
            count++;
        }
        counts.put(item, count);
    }
}
