package com.baidu.androidstore.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves a list snapshot of the map values, taken at refresh().
 */
public class MapDataSource<T> extends DataSource<T> {

    private ConcurrentHashMap<String, T> map;
    private ArrayList<T> snapshot;
    private boolean loaded = false;

    public MapDataSource() {
        map = new ConcurrentHashMap<String, T>();
    }

    public MapDataSource(ConcurrentHashMap<String, T> map) {
        this.map = map;
    }

    @Override
    public synchronized void refresh() {
        Collection<T> values = map.values();
        if (values != null) {
            // A copy, so changes to the map after refresh() are not seen until refresh() runs again.
            snapshot = new ArrayList<T>(values);
            loaded = true;
        }
    }

    @Override
    public ArrayList<T> getItems() {
        if (!loaded) {
            refresh();
        }
        // The same list instance on every call until the next refresh(). BaseDataList relies on this
        // to sort it in place.
        return snapshot;
    }

    @Override
    public int getCount() {
        // Counts the live map, so it can differ from the size of the current snapshot.
        return map == null ? 0 : map.size();
    }
}
