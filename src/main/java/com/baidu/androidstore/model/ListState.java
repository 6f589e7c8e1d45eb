/*
 * Result of a list load: paging flags, an error code and the items. Success means errorCode is 0.
 */
package com.baidu.androidstore.model;

import java.util.ArrayList;
import java.util.List;

public class ListState {
    public boolean hasMore;
    public int total;
    public int page;
    public int errorCode;

    public List<Object> items = new ArrayList<>(32);

    public boolean isSuccess() {
        return (errorCode == 0);
    }
}
