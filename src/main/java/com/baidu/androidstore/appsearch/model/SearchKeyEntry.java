/*
 * A searched keyword with its time, count and cost; cost starts at -1.
 */
package com.baidu.androidstore.appsearch.model;

public class SearchKeyEntry {
    public String keyword;
    public long timeMillis;
    public int count;
    public long cost = -1L;

    public SearchKeyEntry() {
    }

    public SearchKeyEntry(String keyword) {
        this.keyword = keyword;
    }

}
