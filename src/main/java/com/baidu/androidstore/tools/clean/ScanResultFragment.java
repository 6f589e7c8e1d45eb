/*
 * Cleaning starts in onViewCreated, so setHandler, setResults and setHeaderBackground have to be
 * called before the view is created. After that, progress arrives only through the CleanListener
 * methods, with onCleanStarted first, then one onItemCleaned per item, then onCleanFinished, which
 * reports the totals.
 */
package com.baidu.androidstore.tools.clean;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The cleaning step of the package clean: deletes the files chosen on PackageScanResultFragment through
 * TrashCleaner, shows the freed size as it grows, and sends message 1002 with {cleaned items, freed
 * bytes} to the activity's handler when done.
 */
public class ScanResultFragment extends Fragment implements CleanListener {

    /**
     * When left null, onCleanFinished sends no message.
     */
    private Handler handler;
    /**
     * setResults keeps the caller's list itself, not a copy; if it is never called, an empty list
     * is cleaned.
     */
    private List<TrashItem> results = new ArrayList<TrashItem>();
    /**
     * Filled in callback order; this same list object goes out in the 1002 message.
     */
    private final List<TrashItem> cleanedItems = new ArrayList<TrashItem>();
    private int headerBackgroundRes;
    /**
     * Running byte total, for example items of 300 and 700 bytes give 1000.
     */
    private long cleanedSize;
    private TextView cleanedSizeText;
    private ThreadSafeCleanCallback callback;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setResults(List<TrashItem> results) {
        this.results = results;
    }

    public void setHeaderBackground(int background) {
        this.headerBackgroundRes = background;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_cleaning, container, false);
        View header = rootView.findViewById(R.id.scan_size_header_bg);
        // Zero means no resource was set, so the layout's own background stays.
        if (headerBackgroundRes != 0) {
            header.setBackgroundResource(headerBackgroundRes);
        }
        cleanedSizeText = (TextView) rootView.findViewById(R.id.scan_package_num);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callback = new ThreadSafeCleanCallback();
        // The callback gets a Handler on the main looper, since the listener methods update
        // cleanedSizeText.
        callback.setHandler(new Handler(Looper.getMainLooper()));
        callback.setListener(this);
        new TrashCleaner(getActivity()).cleanItems(results, callback);
    }

    @Override
    public void onItemCleaned(TrashItem item) {
        cleanedItems.add(item);
        cleanedSize += item.size;
        cleanedSizeText.setText(SizeFormatter.format(cleanedSize));
    }

    @Override
    public void onCleanStarted() {
        cleanedSizeText.setText(SizeFormatter.format(0));
    }

    @Override
    public void onCleanFinished() {
        if (handler != null) {
            // The Object array holds the cleanedItems list and cleanedSize boxed as a Long.
            handler.obtainMessage(1002, new Object[]{cleanedItems, cleanedSize})
                    .sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // callback is null when the view was never created; stopping it ends delivery to this
        // fragment.
        if (callback != null) {
            callback.stop();
        }
    }
}
