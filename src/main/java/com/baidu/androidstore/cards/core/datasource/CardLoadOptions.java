package com.baidu.androidstore.cards.core.datasource;

import android.util.SparseArray;

import com.baidu.androidstore.cards.core.parser.CardMerger;

/**
 * Options for loading a card list.
 */
public class CardLoadOptions {

    // read the cache while no home result is loaded yet
    public boolean hasMore;

    // write the cache while no home result is loaded yet
    public boolean isLocal;

    // default cache file
    public String label;

    // cache expire time
    public long expireTime;

    // passed to the parser's setIncludeHidden
    public boolean isRefresh;

    // passed to the status filter's setIncludeInstalled
    public boolean fromNetwork;

    // passed to the status filter's setIncludeUpdatable
    public boolean skipCache;

    // use the shared filter to drop duplicated apps
    public boolean useImageCache;

    // mergers by card type; when set they replace the default ones
    public SparseArray<CardMerger> extraParams;

    // passed to the parser's setRequireValid
    public boolean enabled = true;
}
