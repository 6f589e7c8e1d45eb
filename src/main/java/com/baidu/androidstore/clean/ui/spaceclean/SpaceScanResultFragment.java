/*
 * Shows the scan result as an expandable list and passes the chosen clean size on to the next
 * step. onCreateView wires up the list, the adapter and the clean button. It then calls
 * loadGroups, which builds the groups through ScanResultBuilder and queues a message to expand the
 * first group that has items. The adapter reports the selected total through onSizeComputed, which
 * stores cleanSize and enables or greys out the button. Pressing the button passes cleanSize and
 * the all-selected flag to the base fragment's listener and records statistics.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.TrashCategory;
import com.baidu.androidstore.clean.ui.spaceclean.adapter.ExpandableSpaceCleanAdapter;
import com.baidu.androidstore.clean.ui.spaceclean.callback.SizeListener;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.util.List;

public class SpaceScanResultFragment extends SpaceBaseFragment implements SizeListener {
    View rootView;
    ExpandableListView expandableList;
    List<TrashCategory> groups;
    private ExpandableSpaceCleanAdapter adapter;
    private Button cleanButton;
    /**
     * The last total from onSizeComputed; it is sent along with the clean step.
     */
    long cleanSize;
    ScanResultBuilder resultBuilder;
    /**
     * The handler sets this just before its own expandGroup call, so GroupExpandTracker skips the
     * statistics event for that expansion and then clears the flag.
     */
    boolean ignoreNextExpand = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (expandableList != null) {
                ignoreNextExpand = true;
                expandableList.expandGroup((Integer) msg.obj);
            }
        }
    };

    /**
     * When there is no scan result or no groups, it returns early and leaves the adapter empty.
     */
    private void loadGroups() {
        resultBuilder = new ScanResultBuilder(getActivity());
        groups = resultBuilder.buildGroups();
        if (null == groups || groups.isEmpty())
            return;
        adapter.setGroups(groups);
        adapter.updateTotalSize();
        //默认展开第一个有记录的分组
        int groupsSize = groups.size();
        for (int i = 0; i < groupsSize; i++) {
            if (groups.get(i).getItemCount() > 0) {
                // The expansion is queued instead of done directly, so it runs after onCreateView
                // returns and the adapter is attached.
                handler.sendMessage(handler.obtainMessage(0, i));
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trash_space_scan_result_fragment, container, false);
        expandableList = (ExpandableListView) rootView.findViewById(R.id.expandablelistView);
        expandableList.setOnGroupExpandListener(new GroupExpandTracker(this));
        expandableList.setGroupIndicator(null);

        adapter = new ExpandableSpaceCleanAdapter(getActivity());
        adapter.setSizeListener(this);
        expandableList.setAdapter(adapter);
        expandableList.setOnChildClickListener(adapter);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // The height change is queued as a one-shot layout listener, so it applies after the
            // first layout pass.
            adjustHeight(false, 0);
        }

        cleanButton = (Button) rootView.findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    boolean isAllSelected = false;
                    if (resultBuilder != null) {
                        isAllSelected = resultBuilder.isAllSelected();
                    }
                    // The bundle carries the size under cleanSize and the flag under
                    // isAllSelected.
                    Bundle bundle = new Bundle();
                    bundle.putLong("cleanSize", cleanSize);
                    bundle.putBoolean("isAllSelected", isAllSelected);
                    listener.onStepChanged(1003, bundle);
                }
                if (resultBuilder != null) {
                    // Statistics are reported on every press, even when no listener is set.
                    resultBuilder.reportStatistics(getActivity(), groups);
                }
            }
        });
        loadGroups();

        return rootView;
    }


    @Override
    public void onSizeComputed(long size) {
        cleanSize = size;
        cleanButton.setText(getString(R.string.trash_space_clean_btn_with_size, SizeFormatter.format(size)));
        // A zero total makes the button unclickable and grey; any positive total restores the
        // clickable blue style.
        if (size == 0) {
            cleanButton.setClickable(false);
            cleanButton.setBackgroundResource(R.drawable.btn_gray_round_corner_radius30_normal);
        } else {
            cleanButton.setClickable(true);
            cleanButton.setBackgroundResource(R.drawable.selector_blue_btn_radius_30);
        }
    }
    /**
     * Resizes the root view once, at its next global layout. With shouldExpand, the height grows
     * by offset. Otherwise it becomes the current height plus the tab height minus the top area
     * height, for example 1000 + 48 − 200 = 848 pixels.
     */
    public void adjustHeight(final boolean
                                     shouldExpand, final int offset) {

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each adjustHeight call resizes
                // only once.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);

                int height = (int) getResources().getDimension(R.dimen.strategy_detail_tab_height);
                int top = (int) getResources().getDimension(R.dimen.space_scan_result_top_fragment_height);

                // The cast expects the root view to sit in a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                if (shouldExpand) {
                    layoutParams.height = rootView.getHeight() + offset;
                } else {
                    layoutParams.height = rootView.getHeight() + height - top;
                }

                rootView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
