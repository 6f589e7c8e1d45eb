/*
 * Builds a rank-ordered list of AlertWindowInfo entries from the data array of a JSON response and
 * lets another holder copy that list. fromJson parses each element, sorts the entries by ascending
 * rank with AlertWindowRankComparator and stores them. When there is nothing to parse, getItems
 * returns null.
 */
package com.baidu.androidstore.entrance.alertwindow;

import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertWindowList {

    private List<AlertWindowInfo> items;

    AlertWindowList() {
    }

    /**
     * A null json, or a missing or empty data array, yields a list whose items are null rather
     * than empty. An element without resource_id or type makes AlertWindowInfo.fromJson throw,
     * which ends the whole parse.
     */
    public final static AlertWindowList fromJson(JsonObject json) {
        AlertWindowList list = null;
        if (json == null) {
            list = new AlertWindowList();
        } else {
            list = new AlertWindowList();

            JsonArray objects = json.getArray("data");
            if (objects != null && !objects.isEmpty()) {
                List<AlertWindowInfo> tempList = new ArrayList<AlertWindowInfo>();
                AlertWindowInfo item;
                int count = objects.length();
                for (int i = 0; i < count; i++) {
                    item = AlertWindowInfo.fromJson(objects.getObject(i));
                    if (item != null) {
                        tempList.add(item);
                    }
                }

                if (!tempList.isEmpty()) {
                    // For example, ranks 5, 2 and 9 end up in the order 2, 5, 9.
                    Collections.sort(tempList, new AlertWindowRankComparator());
                }

                if (list.items == null) {
                    list.items = new ArrayList<AlertWindowInfo>();
                }
                list.items.clear();
                list.items.addAll(tempList);
            }
        }
        return list;
    }

    public List<AlertWindowInfo> getItems() {
        return items;
    }

    /**
     * Replaces this list's contents with the other list's entries, sharing the same
     * AlertWindowInfo objects. A null other leaves everything unchanged; an other with null items
     * leaves this list empty but non-null.
     */
    public void copyFrom(AlertWindowList other) {
        if (other != null) {
            if (items == null) {
                items = new ArrayList<AlertWindowInfo>();
            } else {
                items.clear();
            }
            List<AlertWindowInfo> list = other.getItems();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
        }
    }
}
