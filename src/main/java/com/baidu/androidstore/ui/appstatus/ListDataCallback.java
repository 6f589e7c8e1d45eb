/*
 * Receives loaded items, whether more remain, and whether they came from cache.
 */
package com.baidu.androidstore.ui.appstatus;

import java.util.List;

public interface ListDataCallback<T> {

    void onDataLoaded(List<T> dataList, boolean hasMore, boolean isProvidedByCache);

}
