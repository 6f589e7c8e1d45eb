/*
 * Wraps the caller's item adapter in a RowAdapter, which is what the ListView really shows: each
 * row is a horizontal LinearLayout of equal-weight cells. rowToFirstItem and itemsInRow translate
 * ListView rows (headers, data rows, footers) into item positions for the scroll wrapper. Each
 * cell gets its own click listener. setAdapter releases the previous RowAdapter's observer before
 * wrapping a new adapter.
 */
package com.baidu.androidstore.widget.multilv;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.baidu.androidstore.Styleable;

/**
 * A list that lays its adapter's items out in columns (columnNumber, landscapeColumnNumber),
 * between its header and footer rows. Positions given to the listeners and to getAdapter() count
 * items, headers first; getAdapter() answers the item at such a position.
 */
public class MultiColumnListView extends MultiColumnAbsListView {

    /**
     * Marks filler cells so getView never hands one to the item adapter as a convertView.
     */
    private static final Object PLACEHOLDER = new Object();

    private int columnNumber = 2;
    private int columnPaddingLeft;
    private int columnPaddingRight;
    private ListAdapter itemAdapter;
    private RowAdapter rowAdapter;
    private final ItemPositionAdapter positionAdapter = new ItemPositionAdapter();
    private OnMultiColumnItemClickListener itemClickListener;
    private OnMultiColumnScrollListener scrollListener;

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MultiColumnListView);
            // The column count is read only here, so it does not follow later configuration
            // changes; landscape falls back to the portrait value.
            boolean landscape = getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            int portrait = a.getInt(Styleable.MultiColumnListView_columnNumber, 2);
            columnNumber = landscape
                    ? a.getInt(Styleable.MultiColumnListView_landscapeColumnNumber, portrait) : portrait;
            columnPaddingLeft = a.getDimensionPixelSize(Styleable.MultiColumnListView_columnPaddingLeft, 0);
            columnPaddingRight = a.getDimensionPixelSize(Styleable.MultiColumnListView_columnPaddingRight, 0);
            a.recycle();
        }
        // At least one column is kept because the row counts divide by columnNumber.
        if (columnNumber < 1) {
            columnNumber = 1;
        }
        setDivider(null);
        // This listener is installed once and converts row events to item events; the public
        // setOnScrollListener overload only stores the item-level listener.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(MultiColumnListView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstRow, int visibleRows, int totalRows) {
                if (scrollListener != null) {
                    // Example with 1 header, 2 columns and 5 items: data rows hold items 0-1, 2-3
                    // and 4. Visible rows 1 to 3 give a first position of 1 and an end of 5 + 1 =
                    // 6, so 5 items are reported visible.
                    int first = rowToFirstItem(firstRow);
                    int end = visibleRows > 0 ? rowToFirstItem(firstRow + visibleRows - 1)
                            + itemsInRow(firstRow + visibleRows - 1) : first;
                    scrollListener.onScroll(MultiColumnListView.this, first, end - first, getItemTotal());
                }
            }
        });
    }

    public int getColumnNumber() {
        return columnNumber;
    }

    public int getColumnPaddingLeft() {
        return columnPaddingLeft;
    }

    public int getColumnPaddingRight() {
        return columnPaddingRight;
    }

    public void setOnItemClickListener(OnMultiColumnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnScrollListener(OnMultiColumnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The raw adapter is kept for counts and item lookups; the ListView itself only sees the
        // RowAdapter.
        itemAdapter = adapter;
        if (rowAdapter != null) {
            rowAdapter.release();
        }
        rowAdapter = adapter == null ? null : new RowAdapter(adapter);
        super.setAdapter(rowAdapter);
    }

    @Override
    public ListAdapter getAdapter() {
        // Callers get the item-level adapter, indexed by item position; it serves only counts,
        // items and ids.
        return positionAdapter;
    }

    private int dataCount() {
        return itemAdapter == null ? 0 : itemAdapter.getCount();
    }

    private int dataRows() {
        return (dataCount() + columnNumber - 1) / columnNumber;
    }

    private int getItemTotal() {
        return getHeaderViewsCount() + dataCount() + getFooterViewsCount();
    }

    private int rowToFirstItem(int row) {
        int headers = getHeaderViewsCount();
        // Each header row is one item, so header rows map one to one.
        if (row < headers) {
            return row;
        }
        int dataRow = row - headers;
        if (dataRow < dataRows()) {
            return headers + dataRow * columnNumber;
        }
        // Rows past the data rows are footers, one position each after all data items.
        return headers + dataCount() + (dataRow - dataRows());
    }

    private int itemsInRow(int row) {
        int dataRow = row - getHeaderViewsCount();
        // The last data row may hold fewer than columnNumber items; 5 items in 2 columns leave 1.
        if (dataRow < 0 || dataRow >= dataRows()) {
            return 1;
        }
        return Math.min(columnNumber, dataCount() - dataRow * columnNumber);
    }

    /**
     * Item-level view of the adapter: headers first, then the items, then the footers (null).
     */
    private class ItemPositionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getItemTotal();
        }

        @Override
        public Object getItem(int position) {
            int index = position - getHeaderViewsCount();
            return index >= 0 && index < dataCount() ? itemAdapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = position - getHeaderViewsCount();
            return index >= 0 && index < dataCount() ? itemAdapter.getItemId(index) : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * One row of the list: up to columnNumber cells of the item adapter, side by side.
     */
    private class RowAdapter extends BaseAdapter {
        private final ListAdapter items;
        private final DataSetObserver observer;

        RowAdapter(ListAdapter items) {
            this.items = items;
            // Changes in the item adapter are relayed as row-adapter changes, so the ListView
            // recounts its rows.
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            items.registerDataSetObserver(observer);
        }

        private void release() {
            items.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return (items.getCount() + columnNumber - 1) / columnNumber;
        }

        @Override
        public Object getItem(int row) {
            return items.getItem(row * columnNumber);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            // A recycled row keeps its cells, and its tag records the view type each cell was made
            // with. The array is sized at creation, and columnNumber does not change after
            // construction.
            LinearLayout rowView = (LinearLayout) convertView;
            if (rowView == null) {
                rowView = new LinearLayout(getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                rowView.setPadding(columnPaddingLeft, 0, columnPaddingRight, 0);
                rowView.setTag(new int[columnNumber]);
            }
            int[] types = (int[]) rowView.getTag();
            for (int column = 0; column < columnNumber; column++) {
                final int index = row * columnNumber + column;
                View old = column < rowView.getChildCount() ? rowView.getChildAt(column) : null;
                // Past the last item a cell is only hidden: an old item view in this slot stays,
                // invisible, and a placeholder is added only when the slot is empty.
                if (index >= items.getCount()) {
                    // An empty cell keeps the row's last items at their column width.
                    if (old == null) {
                        old = new View(getContext());
                        old.setTag(PLACEHOLDER);
                        rowView.addView(old, column, new LinearLayout.LayoutParams(0, 0, 1));
                    }
                    old.setVisibility(View.INVISIBLE);
                    continue;
                }
                int type = items.getItemViewType(index);
                // The old cell is dropped rather than offered for reuse in three cases: it is a
                // placeholder, the adapter gives a negative type, or it was made for another type.
                if (old != null && (old.getTag() == PLACEHOLDER || type < 0 || types[column] != type)) {
                    rowView.removeViewAt(column);
                    old = null;
                }
                View cell = items.getView(index, old, rowView);
                types[column] = type;
                // A new view from the adapter replaces the old one at the same index; it keeps its
                // own height, but its width becomes an equal weight share.
                if (cell != old) {
                    if (old != null) {
                        rowView.removeViewAt(column);
                    }
                    ViewGroup.LayoutParams lp = cell.getLayoutParams();
                    int height = lp != null ? lp.height : LinearLayout.LayoutParams.WRAP_CONTENT;
                    rowView.addView(cell, column, new LinearLayout.LayoutParams(0, height, 1));
                }
                cell.setVisibility(View.VISIBLE);
                // A fresh listener is set on each bind so the click reports this cell's current
                // index with headers counted first; with 1 header, item 3 reports position 4.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(MultiColumnListView.this, v,
                                    getHeaderViewsCount() + index, items.getItemId(index));
                        }
                    }
                });
            }
            return rowView;
        }
    }
}
