/*
 * Turns a flat list into sectioned rows. Items are grouped by the key from keyProvider, the keys
 * are sorted with that same provider, and each group becomes one header row followed by its item
 * rows. Rows are built once per setData call and then read by position. getView inflates
 * headerResId or itemResId depending on the row type and binds the row value to any view that
 * implements ItemBindable. The fields that AdapterBuilder sets must be in place before setData and
 * getView are called.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SectionedListAdapter<T> extends BaseAdapter {
    int headerResId;
    int itemResId;
    SectionKeyProvider keyProvider;
    ItemSelectionListener selectionListener;
    private Context context;
    private List<ListRow> rows = new ArrayList<ListRow>();
    /**
     * Maps each key to its items and is rebuilt on each buildRows. Within a group, items keep
     * their input order.
     */
    private HashMap<String, List<T>> groups = new HashMap<String, List<T>>();
    private List<ListRow> headers = new ArrayList<ListRow>();
    /**
     * setSectionKeys can replace this list, but buildRows clears it and refills it with the keys
     * found in the data, so a list passed in by the caller gets overwritten.
     */
    private List<String> sectionKeys;

    SectionedListAdapter(Context context) {
        this.context = context;
    }

    private void buildRows(List<T> data) {
        List<ListRow> rows = new ArrayList<ListRow>();
        // Null or empty data returns before anything is cleared, so the old rows stay on screen.
        if (data == null || data.isEmpty()) {
            return;
        }
        groups.clear();
        String key = null;
        for (T item : data) {
            if (item == null) {
                continue;
            }
            // Null items are skipped. Items with no provider or with a null key all go into a
            // single section keyed "default_key".
            key = keyProvider == null ? null : keyProvider.getKey(item);
            if (key == null) {
                key = "default_key";
            }
            List<T> groupList = groups.get(key);
            if (groupList == null) {
                groupList = new ArrayList<T>();
                groups.put(key, groupList);
            }
            groupList.add(item);
        }
        groups.entrySet();
        if (this.sectionKeys == null) {
            // HashMap key order is unspecified, so without a keyProvider the section order is
            // arbitrary.
            this.sectionKeys = new ArrayList<String>(groups.keySet());
        } else {
            this.sectionKeys.clear();
            this.sectionKeys.addAll(groups.keySet());
        }
        if (this.sectionKeys != null && keyProvider != null) {
            Collections.sort(this.sectionKeys, keyProvider);
        }
        // position counts flattened rows. For example, key A with 2 items and key B with 1 item
        // give header A at 0, its items at 1 and 2, header B at 3 and its item at 4. groupIndex is
        // 0 for A's rows and 1 for B's.
        int position = 0;
        int headerIndex = 0;
        this.headers.clear();
        for (String k : this.sectionKeys) {
            List<T> list = groups.get(k);
            ListRow headerRow = new ListRow(ListRow.ROW_TYPE_HEADER, k);
            headerRow.position = position;
            headerRow.groupIndex = headerIndex;
            this.headers.add(headerRow);
            rows.add(headerRow);
            for (T kv : list) {
                ListRow r = new ListRow(ListRow.ROW_TYPE_ITEM, kv);
                r.groupIndex = headerIndex;
                r.position = ++position;
                rows.add(r);
            }
            ++position;
            ++headerIndex;
        }
        // The new rows are built in a local list and swapped in only at the end.
        this.rows.clear();
        this.rows.addAll(rows);
    }

    /**
     * Scans the headers in order and returns the flattened row index of the matching header, or -1
     * when the key is null or not found.
     */
    public int positionOfSection(String sectionKey) {
        if (sectionKey != null) {
            for (ListRow r : this.headers) {
                if (sectionKey.equals(r.value)) {
                    return r.position;
                }
            }
        }
        return -1;
    }

    public View getViewAndNotify(int position,
            View convertView,
            ViewGroup parent,
            boolean notify) {
        View view = getView(position, convertView, parent);
        if (notify && selectionListener != null) {
            // Reports the row's value, which is the section key for a header row and the element
            // for an item row.
            selectionListener.onItemSelected(getRow(position).value);
        }
        return view;
    }

    public void setData(List<T> data) {
        buildRows(data);
        this.notifyDataSetChanged();
    }

    public boolean isHeaderPosition(int position) {
        return getItemViewType(position) == ListRow.ROW_TYPE_HEADER;
    }

    public ListRow getRow(int position) {
        // Returns null when there are no rows. An out-of-range position on a non-empty list throws
        // from List.get.
        return this.rows == null || this.rows.isEmpty() ? null
                : this.rows.get(position);
    }

    public void setSectionKeys(List<String> keys) {
        this.sectionKeys = keys;
    }

    public Object getRowItem(int position) {
        // Throws a NullPointerException when there are no rows, because getRow then returns null.
        return getRow(position).value;
    }

    @Override
    public int getCount() {
        return this.rows == null || this.rows.isEmpty() ?
                0 : this.rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching ROW_TYPE_ITEM (0) and ROW_TYPE_HEADER (1).
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ListRow row = getRow(position);
        return row == null ? ListRow.ROW_TYPE_ITEM
                : row.type;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ListRow row = getRow(position);
        int rowType = row.type;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (rowType == ListRow.ROW_TYPE_ITEM) {
                if (itemResId == 0) {
                    throw new IllegalStateException("mItemResId is 0");
                }
                // Inflating with a null root means layout parameters on the row layout's root
                // element are not applied.
                view = inflater.inflate(itemResId, null);
            } else if (rowType == ListRow.ROW_TYPE_HEADER) {
                if (headerResId == 0) {
                    throw new IllegalStateException("mItemResId is 0");
                }
                view = inflater.inflate(headerResId, null);
            }
        }
        // A view that does not implement ItemBindable is returned without being bound.
        if (rowType == ListRow.ROW_TYPE_HEADER) {
            if (view instanceof ItemBindable) {
                ((ItemBindable) view).bind(getRow(position).value);
            }
        } else if (rowType == ListRow.ROW_TYPE_ITEM) {
            if (view instanceof ItemBindable) {
                ((ItemBindable) view).bind(getRow(position).value);
            }
        }
        return view;
    }
}
