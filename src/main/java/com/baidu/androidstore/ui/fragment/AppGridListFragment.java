/*
 * Shows a grid of apps where a tap toggles an item in the adapter, and calls the reloadable hook
 * whenever the adapter reports that its data changed.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.adapter.AppGridAdapter;

import java.util.List;

public class AppGridListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private List<AppInfoItem> apps;
    private GridView gridView;
    private AppGridAdapter adapter;
    Reloadable reloadable;

    /**
     * Needs the inflated root view. It runs on each view creation, so a fresh adapter replaces any
     * earlier one, and the stored app list, when present, is pushed into it again.
     */
    private void initViews(View v) {
        gridView = (GridView) v.findViewById(R.id.gv_apps);
        gridView.setOnItemClickListener(this);
        adapter = new AppGridAdapter(getActivity()) {
            @Override
            public void onDataChanged() {
                // The reloadable hook is optional; when none is set, data changes are ignored
                // here.
                if (reloadable != null) {
                    reloadable.reload();
                }
            }
        };
        gridView.setAdapter(adapter);
        if (apps != null) {
            adapter.setItems(apps);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_grid_list, null);
        initViews(v);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("AppGridListFragment", "onItemClick pos:" + position);
        // A tap only toggles the item at that grid position in the adapter.
        adapter.toggleItem(position);
    }
}
