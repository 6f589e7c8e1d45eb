/*
 * Shows the scan screen and runs the scan step. On view creation it builds a SpaceScanPresenter
 * over the layout and plays the groups' slide-in animation. It also queues message 1000, which
 * starts the scan 500 ms later. When the presenter signals the scan is over, message 1001 follows
 * 300 ms later and tells the host to move to step 1002. Scanned items are passed on to the host as
 * they arrive.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;

public class SpaceScanFragment extends SpaceBaseFragment implements SpaceScanCallback {

    private View rootView;

    private Context context;

    SpaceScanPresenter scanPresenter;

    /**
     * starts the scan and reports the step change once scanning is over.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    scanPresenter.startScan();
                    break;
                case 1001:
                    if (listener != null) {
                        listener.onStepChanged(1002, null);
                    }
                    break;
            }
        }
    };

    public void restartScan() {
        // Cancelling and then going straight to onScanFinished ends the scan step with whatever
        // was scanned so far.
        scanPresenter.cancelScan();
        onScanFinished();
    }

    @Override
    public void onScanFinished() {
        // Clearing the listener first keeps later scan callbacks from reaching this fragment.
        scanPresenter.clearListener();
        // The handler is null after onDestroy, so a late finish does not post a step change.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1001, 300L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trash_space_scan_fragment, container, false);
        scanPresenter = new SpaceScanPresenter(context, (ViewGroup) rootView);
        scanPresenter.setListener(this);
        scanPresenter.startSlideInAnimation();
        handler.sendEmptyMessageDelayed(1000, 500L);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onScanItem(String item, long itemSize) {
        if (listener != null) {
            listener.onItemScanned(item, itemSize);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Logger.d("SpaceScanFragment", "onDestroy");
        scanPresenter.cancelScan();
        scanPresenter.clearListener();
        if (handler != null) {
            // Removing both pending messages stops a queued scan start or step change from running
            // after destruction.
            handler.removeMessages(1000);
            handler.removeMessages(1001);
            handler = null;
        }
        super.onDestroy();
    }
}
