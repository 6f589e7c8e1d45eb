/*
 * Hosts the grouped list of installed apps. Groups can be added before or after the view exists,
 * because the adapter is created lazily by whichever runs first, addGroup or initView. App clicks
 * from the adapter are passed on to the hosting activity when it implements OnAppClickListener.
 */
package com.baidu.androidstore.clean.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.SmoothListView;

import java.util.List;

public class MoveToSdcardFragment extends Fragment {

    private MoveAppAdapter adapter;
    /**
     * Set in onAttach only when the activity implements the interface; otherwise clicks are not
     * passed on.
     */
    OnAppClickListener listener;

    private SmoothListView listView;

    public MoveToSdcardFragment() {
    }

    public void clearGroups() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_move_to_sdcard_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnAppClickListener) {
            listener = (OnAppClickListener) activity;
        }
    }

    public void initAdapter(Context context) {
        adapter = new MoveAppAdapter(context);
        // The field is read at click time, so an activity attached after the adapter was built
        // still receives clicks.
        adapter.setListener(new OnAppClickListener() {
            @Override
            public void onAppClicked(InstalledAppInfo info) {
                if (listener != null) {
                    listener.onAppClicked(info);
                }
            }
        });
    }

    /**
     * With notify false the data changes without a list refresh until a later call passes true.
     */
    public void addGroup(Context context, String title, String summary,
                         List<InstalledAppInfo> list, boolean notify) {
        // The given context is used only when no adapter exists yet.
        if (adapter == null) {
            initAdapter(context);
        }
        adapter.addGroup(title, summary, list);
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    public void initView(View rootView) {
        // The inflated root must itself be the SmoothListView, or this cast throws
        // ClassCastException.
        listView = (SmoothListView) rootView;

        if (adapter == null) {
            initAdapter(getActivity());
        }

        listView.setAdapter(adapter);
        UiUtils2.enableOverScroll(listView);
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.listview_install_group_item,
                listView, false));
        // The adapter is also the scroll listener so it can keep the pinned header in step with
        // scrolling.
        listView.setOnScrollListener(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
