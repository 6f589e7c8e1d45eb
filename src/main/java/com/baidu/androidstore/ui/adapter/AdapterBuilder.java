/*
 * Collects two layout resource ids, a section key provider and a selection listener through
 * chained setters, then copies them into a new SectionedListAdapter in build. The setters can be
 * called in any order before build. An id left unset stays 0, and the adapter then throws the
 * first time it inflates a row of that type.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;

public class AdapterBuilder {

    private int headerResId;
    private int itemResId;
    private SectionKeyProvider keyProvider;
    private ItemSelectionListener selectionListener;

    /**
     * Each call returns a new adapter with the values held at that moment, so setter calls made
     * later do not reach adapters that were already built.
     */
    public SectionedListAdapter build(Context context) {
        SectionedListAdapter adapter = new SectionedListAdapter(
                context);
        adapter.itemResId = itemResId;
        adapter.headerResId = headerResId;
        adapter.keyProvider = keyProvider;
        adapter.selectionListener = selectionListener;
        return adapter;

    }

    public AdapterBuilder setHeaderResId(int headerResId) {
        this.headerResId = headerResId;
        return this;
    }

    public AdapterBuilder setSelectionListener(
            ItemSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        return this;
    }

    public AdapterBuilder setKeyProvider(SectionKeyProvider keyProvider) {
        this.keyProvider = keyProvider;
        return this;
    }

    public AdapterBuilder setItemResId(int resId) {
        this.itemResId = resId;
        return this;
    }
}
