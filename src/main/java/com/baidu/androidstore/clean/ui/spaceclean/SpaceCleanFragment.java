/*
 * Shows the list of items chosen for cleaning and drives the clean step. It builds a
 * SpaceCleanPresenter over the list and fills the adapter from the presenter's clean list. As soon
 * as the view is created it starts both the background clean and the row fade-out. Each row the
 * presenter removes is forwarded to the host as a cleaned item. When the presenter reports the
 * whole clean finished, the host is told to move to step 1004 with the cleaned total.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.ui.spaceclean.adapter.SpaceCleanListAdapter;
import com.baidu.androidstore.utils.UiUtils2;

public class SpaceCleanFragment extends SpaceBaseFragment implements SpaceCleanCallback {
    private Context context;
    SpaceCleanPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trash_space_clean_fragment, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.space_clean_listview);
        SpaceCleanListAdapter adapter = new SpaceCleanListAdapter(context);
        listView.setAdapter(adapter);
        // Consuming every touch keeps the user from scrolling or tapping the list while rows are
        // animated away.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        presenter = new SpaceCleanPresenter(context, listView, adapter);
        presenter.setCallback(this);
        // The adapter and the presenter hold the same list object, which the presenter later
        // shrinks row by row.
        adapter.setItems(presenter.getCleanList());
        startCleaning();
        return rootView;
    }

    private void startCleaning() {
        presenter.startClean();
        // The clean starts at once in the background, and the fade-out starts 500 ms later. If the
        // list has no laid-out first row by then, the fade-out tries again shortly after.
        UiUtils2.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.startFadeOutAnimator();
            }
        }, 500L);
    }

    @Override
    public void onCleanItem(String filePath, long size) {
        if (listener != null) {
            listener.onItemCleaned(filePath, size);
        }
    }

    @Override
    public void onCleanFinished(final long cleanSize) {
        // The callback is cleared first so no further presenter callbacks reach this fragment. The
        // step change is posted because this can be called from the clean worker thread.
        presenter.clearCallback();
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Bundle params = new Bundle();
                    params.putLong("cleanSize", cleanSize);
                    listener.onStepChanged(1004, params);
                }
            }
        });
    }
}
