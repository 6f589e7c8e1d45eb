package com.baidu.androidstore.data;

import java.util.ArrayList;

/**
 * Data source.
 *
 * @param <T> bean type
 */
public abstract class DataSource<T> {

    /**
     * Fills or refreshes the data that getItems returns.
     */
    public abstract void refresh();

    public abstract ArrayList<T> getItems();

    // get item count
    public abstract int getCount();

}
