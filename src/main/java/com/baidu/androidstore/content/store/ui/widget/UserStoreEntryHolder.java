/*
 * Shows a user-store entry from a ViewStub on demand and opens the store's detail page when it is
 * tapped. bind inflates the stub for the first non-null store, fills in the name and app count,
 * and keeps the store. A tap then passes that store's id and name to StoreDetailActivity.launch.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.store.cards.StoreInfo;
import com.baidu.androidstore.content.store.ui.StoreDetailActivity;

public class UserStoreEntryHolder implements View.OnClickListener {
    private static final String TAG = UserStoreEntryHolder.class.getSimpleName();

    private Context context;
    private ViewStub entryStub;
    private TextView nameView;
    private TextView countView;
    private StoreInfo store;
    private boolean inflated;

    public UserStoreEntryHolder(View root) {
        entryStub = (ViewStub) root.findViewById(R.id.user_store_entry);
        context = root.getContext();
    }

    private void openStore() {
        // Before any successful bind the store is null, so a tap does nothing.
        if (context == null || store == null) return;
        StoreDetailActivity.launch(context, String.valueOf(store.storeId),
                store.name);
    }

    public void bind(StoreInfo store) {
        // A null store leaves the shown entry and the kept store unchanged.
        if (store == null) {
            return;
        }
        // A ViewStub can be inflated only once, since it removes itself from its parent, so the
        // flag makes later binds reuse the views already found.
        if (!inflated) {
            View entryView = entryStub.inflate();
            nameView = (TextView) entryView.findViewById(R.id.store_name);
            countView = (TextView) entryView.findViewById(R.id.app_num);
            entryView.setOnClickListener(this);
            inflated = true;
        }
        nameView.setText(store.name);
        countView.setText(countView.getResources().getString(
                R.string.store_enter_view_apps, String.valueOf(store.appCount)));
        this.store = store;

    }

    @Override
    public void onClick(View v) {
        openStore();
    }
}
