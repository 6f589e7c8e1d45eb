package com.baidu.androidstore.data;

import java.util.ArrayList;

/**
 * Data source.
 *
 * @param <T> bean type
 */
public abstract class DataSource<T> {

    /**
     * Fills or refreshes the data that getData returns.
     */
    public abstract void load();

    public abstract ArrayList<T> getData();

    // get item count
    public abstract int getCount();

}
