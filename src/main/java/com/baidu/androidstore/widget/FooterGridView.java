/*
 * Adds footer rows to a GridView by wrapping the caller's adapter in FooterAdapter. Positions
 * first cover the real items, padded with invisible filler cells to the end of their row. Each
 * footer then gets one row of columns() cells: its container in the first cell and fillers after
 * it. FullWidthLayout measures a footer at the grid's inner width, and FillerView copies the
 * height of a view beside it so the cells of a row match. The wrapper observes the real adapter
 * and re-notifies the grid, and adding or removing a footer notifies it directly.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with footer views: each footer takes a whole row below the adapter's items (the
 * adapter is wrapped, and empty cells fill the last item row and the rest of each footer row).
 */
public class FooterGridView extends GridView {

    /**
     * Kept in the order added; a footer's index here is its footer row.
     */
    private final ArrayList<Footer> footers = new ArrayList<Footer>();
    /**
     * Remembered so columns() has a value when getNumColumns() is not yet positive.
     */
    private int requestedColumns;
    private ListAdapter realAdapter;
    private FooterAdapter wrapper;

    private static class Footer {
        View view;
        FullWidthLayout container;
        Object data;
        boolean selectable;
    }

    public FooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view goes into a new FullWidthLayout, so it must not already have a parent, or addView
     * throws. With an adapter set, the grid is told so the new row appears.
     */
    public void addFooterView(View view, Object data, boolean selectable) {
        Footer footer = new Footer();
        footer.view = view;
        footer.container = new FullWidthLayout(getContext());
        footer.container.addView(view);
        footer.data = data;
        footer.selectable = selectable;
        footers.add(footer);
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /**
     * Matches by identity and removes only the first matching footer; false means none matched.
     */
    public boolean removeFooterView(View view) {
        for (int i = 0; i < footers.size(); i++) {
            if (footers.get(i).view == view) {
                footers.remove(i);
                if (wrapper != null) {
                    wrapper.notifyDataSetChanged();
                }
                return true;
            }
        }
        return false;
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper's observer is detached so the old adapter no longer drives this grid. A
        // null adapter leaves both the grid and the wrapper empty.
        if (realAdapter != null && wrapper != null) {
            realAdapter.unregisterDataSetObserver(wrapper.observer);
        }
        realAdapter = adapter;
        wrapper = adapter == null ? null : new FooterAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(wrapper.observer);
        }
        super.setAdapter(wrapper);
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /** The laid-out column count, else (before the first layout) the requested one, else 1. */
    private int columns() {
        int n = getNumColumns();
        if (n <= 0) {
            n = requestedColumns;
        }
        return n > 0 ? n : 1;
    }

    /**
     * Measured as wide as the grid, so a footer in the first cell spans the row.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's inner width (its padding removed) is forced on the footer; the height
            // spec is kept.
            int width = FooterGridView.this.getMeasuredWidth() - FooterGridView.this.getPaddingLeft()
                    - FooterGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    /**
     * An empty cell, as high as the view it stands beside.
     */
    private static class FillerView extends View {
        View model;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height 0 while there is no model; the width is whatever the grid offers.
            int height = model == null ? 0 : model.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class FooterAdapter extends BaseAdapter {

        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * The item count rounded up to whole rows: 7 items in 3 columns leave rest 1, so 7 + 3 - 1
         * = 9 cells; 6 items stay 6.
         */
        private int itemCells() {
            int count = realAdapter.getCount();
            int rest = count % columns();
            return rest == 0 ? count : count + columns() - rest;
        }

        @Override
        public int getCount() {
            // Example: 7 items, 3 columns and 2 footers give 9 + 2*3 = 15 positions.
            return itemCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            if (position < realAdapter.getCount()) {
                return realAdapter.getItem(position);
            }
            // With 9 item cells and 3 columns, position 12 has offset 3, footer 1, remainder 0, so
            // it returns footer 1's data. Fillers return null, including the item row's fillers at
            // positions 7 and 8, whose offsets -2 and -1 truncate to footer 0 but leave a non-zero
            // remainder.
            int footer = (position - itemCells()) / columns();
            return footer >= 0 && (position - itemCells()) % columns() == 0
                    ? footers.get(footer).data : null;
        }

        @Override
        public long getItemId(int position) {
            // -1 for footer and filler cells.
            return position < realAdapter.getCount() ? realAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < realAdapter.getCount()) {
                return realAdapter.isEnabled(position);
            }
            // Only a footer's first cell can be enabled, and only when it was added as selectable;
            // fillers never are.
            int offset = position - itemCells();
            return offset >= 0 && offset % columns() == 0 && footers.get(offset / columns()).selectable;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Some positions, the fillers and any non-selectable footer, are disabled.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // One type past the real adapter's, numbered realAdapter.getViewTypeCount(), is given
            // to fillers so they recycle only among themselves.
            return realAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < realAdapter.getCount()) {
                return realAdapter.getItemViewType(position);
            }
            int offset = position - itemCells();
            // Footer cells use IGNORE_ITEM_VIEW_TYPE, so their containers are never handed to
            // another position as convertView.
            return offset >= 0 && offset % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE
                    : realAdapter.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = realAdapter.getCount();
            if (position < count) {
                return realAdapter.getView(position, convertView, parent);
            }
            int offset = position - itemCells();
            if (offset >= 0 && offset % columns() == 0) {
                // The same container is returned every time for this footer.
                return footers.get(offset / columns()).container;
            }
            // A recycled filler is reused; fillers share one type, so convertView is normally a
            // filler here.
            FillerView filler = convertView instanceof FillerView ? (FillerView) convertView
                    : new FillerView(parent.getContext());
            // Invisible rather than gone, so the cell keeps its space in the row.
            filler.setVisibility(INVISIBLE);
            if (offset < 0) {
                // A negative offset is a filler completing the last item row; it takes the height
                // of the grid's first child on screen, which can belong to any visible row.
                filler.model = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
            } else {
                // Fillers of a footer row take the footer's height, so the row is one height.
                filler.model = footers.get(offset / columns()).container;
            }
            return filler;
        }
    }
}
