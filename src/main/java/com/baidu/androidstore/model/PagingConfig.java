/*
 * Holds paging settings for a list: manual and default positions, item count, page size, column
 * count and a has-more flag. The defaults are 15 per page, 12 columns and hasMore true, and the
 * constructors and fromEntry override only some of these.
 */
package com.baidu.androidstore.model;

import com.baidu.json.JsonObject;

public class PagingConfig {
    public int manualPos = 0;
    public int defaultPos = 0;
    public boolean hasMore = true;
    public int count = 0;
    public int pageSize = 15;
    public int columnCount = 12;

    public PagingConfig() {
    }

    /**
     * Sets the positions, page size and flag; count and columnCount keep their defaults of 0 and
     * 12.
     */
    public PagingConfig(int manual_pos, int default_pos, int size, boolean hasmore) {
        this.manualPos = manual_pos;
        this.defaultPos = default_pos;
        this.pageSize = size;
        this.hasMore = hasmore;
    }

    /**
     * Sets the count, page size and flag; both positions stay 0.
     */
    public PagingConfig(int count, int size, boolean hasmore) {
        this.count = count;
        this.pageSize = size;
        this.hasMore = hasmore;
    }

    /**
     * Reads only manual_pos, default_pos and hasmore, so pageSize stays 15 and count stays 0.
     */
    public static PagingConfig fromEntry(JsonObject jsonObject) {
        PagingConfig pagingConfig = new PagingConfig();
        pagingConfig.manualPos = jsonObject.getIntValue("manual_pos");
        pagingConfig.defaultPos = jsonObject.getIntValue("default_pos");
        pagingConfig.hasMore = jsonObject.getBoolean("hasmore");
        return pagingConfig;
    }

    public int getManualPos() {
        return manualPos;
    }

    public void setManualPos(int manualPos) {
        this.manualPos = manualPos;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getDefaultPos() {
        return defaultPos;
    }

    public void setDefaultPos(int defaultPos) {
        this.defaultPos = defaultPos;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public int getColumnCount() {
        return columnCount;
    }
}
