/*
 * Runs a scan-then-clean sequence on one screen and reports description, size, percent and state
 * updates to the host activity through CleanEventListener. After the view is created, a delayed
 * handler message starts a scan through FastScanCleanPresenter, and suggested items from the scan
 * go into the group views. When the scan reports onCancel with isDeepScan false, a second delayed
 * message starts cleaning, with this fragment as the ProgressListener. onFinished then plays the
 * exit animation and reports the total after a delay. onDestroyView clears the presenter and
 * pending messages, so late callbacks do nothing.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.ProgressListener;
import com.baidu.androidstore.clean.cache.TrashCallback;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.Logger;

public class FastScanCleanFragment extends BaseFragment implements ProgressListener {

    private static final String TAG = "FastScanCleanFragment";

    /**
     * How handleMessage maps these codes: MSG_SHOW_GROUP starts the scan, MSG_CHECK_VISIVLE starts
     * cleaning, MSG_FINISH_ANIM reports 0 and MSG_CLEAN_DELAY reports cleanedSize.
     */
    private static final int MSG_SHOW_GROUP = 1000;
    private static final int MSG_CHECK_VISIVLE = 1001;
    private static final int MSG_FINISH_ANIM = 1002;
    private static final int MSG_CLEAN_DELAY = 1003;

    protected CleanEventListener listener;

    /**
     * Created in onCreateView and cleared in onDestroyView; the other methods check it for null,
     * so callbacks that arrive after the view is gone skip presenter work.
     */
    FastScanCleanPresenter resultPresenter;

    /**
     * Set by onFinished and read when MSG_CLEAN_DELAY fires, so the delayed report carries the
     * cleaned total.
     */
    long cleanedSize;

    /**
     * Created without a Looper, so it runs messages on the looper of the thread that constructs
     * the fragment, even when a scan or clean callback sent them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_GROUP) {
                onBackExhausted();
            } else if (msg.what == MSG_CHECK_VISIVLE) {
                startCleaning();
            } else if (msg.what == MSG_FINISH_ANIM) {
                notifyCleanedSize(0L);
            } else if (msg.what == MSG_CLEAN_DELAY) {
                notifyCleanedSize(cleanedSize);
            }
        }
    };

    private TrashCallback scanCallback = new TrashCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onTypeFound(TrashType type) {

        }

        @Override
        public void onResult(boolean notCancelled) {

        }

        @Override
        public void onItem(boolean appStart, TrashType type, long size) {

        }

        @Override
        public void onEntry(boolean isDeepScan, String desc, int status, long size) {
            Logger.log(TAG, "onProgressUpdate isDeep=" + isDeepScan + " desc=" + desc + " size=" + size);
            // Only non-null descriptions are forwarded to the host.
            if (listener != null && desc != null) {
                listener.setDesc(desc);
            }
        }

        @Override
        public void onDetail(boolean success, String path, long size, TrashType trashType, int cleanSuggest) {
            Logger.log(TAG, "onProgressUpdateByType type=" + trashType + " path=" + path + " size=" + size + " cleanSuggest=" + cleanSuggest);

            // Only entries with cleanSuggest 1 are shown and counted; others are only logged. For
            // example, two 4096-byte entries of which one has suggestion 1 add 4096 to the host's
            // size.
            if (cleanSuggest == 1) {
                if (resultPresenter != null) {
                    resultPresenter.onItemScanned(trashType, path, size);
                }
                if (listener != null) {
                    listener.addSize(size);
                }
            }
        }

        @Override
        public void onEnd() {
            Logger.log(TAG, "onScanFinish =");

        }

        @Override
        public void onPause(boolean requested) {
        }

        @Override
        public void onCancel(boolean isDeepScan) {
            Logger.log(TAG, "onScanFinish isDeep=" + isDeepScan);
            // The end of the non-deep scan is handled here rather than in onEnd: groups are marked
            // expanded and the cleaning step is scheduled.
            if (!isDeepScan) {
                if (resultPresenter != null) {
                    resultPresenter.finishGroupsScan();
                }
                checkVisibility();
            }
        }
    };

    /**
     * First step, run from onViewCreated: reports percent 2 and schedules the scan 100 ms later.
     */
    private void onShow() {
        if (listener != null) {
            listener.setPercent(2);
        }
        sendDelayedMessage(MSG_SHOW_GROUP, 100);
    }

    /**
     * Reports percent 3 and schedules startCleaning two seconds later.
     */
    final void checkVisibility() {
        if (listener != null) {
            listener.setPercent(3);
        }
        sendDelayedMessage(MSG_CHECK_VISIVLE, 2000);
    }

    final void onBackExhausted() {
        Logger.log(TAG, "startScanning");
        // When isCleanedRecently is true no scan runs, and a cleaned size of 0 is reported after
        // two seconds instead.
        if (isCleanedRecently()) {
            sendDelayedMessage(MSG_FINISH_ANIM, 2000);
        } else if (resultPresenter != null) {
            resultPresenter.startScan(scanCallback);
        }
    }

    private boolean isCleanedRecently() {
        long currentTimeMillis = System.currentTimeMillis();
        long lastCleanTime = AppConfig.getInstance(context).getTrashCleanCleanTime();
        boolean recent = false;
        // A stored time of zero or below leaves the result false.
        if (lastCleanTime != 0 && lastCleanTime >= 0) {
            long cleanTimeGap = Math.abs(currentTimeMillis - lastCleanTime);
            Logger.log(TAG, "isGoToCleanCompletePage currentTimeMillis = " + currentTimeMillis + " lastCleanTime = " + lastCleanTime + " cleanTimeGap = " + cleanTimeGap);
            if (cleanTimeGap < 0)
                recent = true;
        }
        return recent;
    }

    /**
     * Hands this fragment to the presenter as the ProgressListener, so onProgress and onFinished
     * follow, then updates the user task state.
     */
    final void startCleaning() {
        Logger.log(TAG, "startCleaning=");
        if (resultPresenter != null) {
            resultPresenter.startScanTask(FastScanCleanFragment.this);
        }
        updateCleanTask();
    }

    private void updateCleanTask() {
        UserTaskInfo cleanTrashTask = UserManager.getInstance().getTask(9);
        // getCleanText runs only for a task that exists and is visible; the FastCleanManager flag
        // is cleared either way.
        if (cleanTrashTask != null && cleanTrashTask.isVisible()) {
            UserTaskHandler.getInstance(context).getCleanText(1);
        }
        FastCleanManager.setCleanTrashTaskVisible(false);
    }

    private void sendDelayedMessage(int msgWhat, long time) {
        Message message = new Message();
        message.what = msgWhat;
        // Once onDestroyView has cleared the handler, the message is dropped.
        if (handler != null) {
            handler.sendMessageDelayed(message, time);
        }
    }


    private void notifyCleanedSize(long size) {
        if (listener != null) {
            // Reports state 1002 with a byte count: 0 on the skipped-scan path, otherwise the
            // cleaned total.
            listener.onStateChanged(1002, size);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        View layoutView = inflater.inflate(R.layout.fragment_trash_clean_scan_result, container, false);
        ViewGroup groupContainer = (ViewGroup) layoutView.findViewById(R.id.result_list_container);
        // Building the presenter fills the result container with one group view per configured
        // group and sets the enter layout animation before the view is shown.
        resultPresenter = new FastScanCleanPresenter(context, groupContainer);
        resultPresenter.playEnterAnimation();
        return layoutView;
    }

    /**
     * Called per cleaned item: the bytes are subtracted from that item's group and passed to the
     * host.
     */
    @Override
    public void onProgress(int percent, long cleanedBytes, TrashType trashType) {
        Logger.log(TAG, "onCleaned type=" + trashType + " sizeCleaned=" + cleanedBytes);
        if (resultPresenter != null) {
            resultPresenter.onItemCleaned(trashType, cleanedBytes);
        }
        if (listener != null) {
            listener.updateSize(cleanedBytes);
        }

    }

    /**
     * Stores the total and starts the group slide-out, then reports the total 1300 ms later while
     * the slide-outs are under way.
     */
    @Override
    public void onFinished(long sizeCleaned, boolean isLow) {
        Logger.log(TAG, "onCleaned sizeCleaned=" + sizeCleaned);
        cleanedSize = sizeCleaned;
        if (resultPresenter != null) {
            resultPresenter.startExitAnimation();
        }
        sendDelayedMessage(MSG_CLEAN_DELAY, 1300);
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CleanEventListener; otherwise attaching throws
        // ClassCastException.
        try {
            listener = (CleanEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onShow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any scan or clean task, then removes all four pending message kinds and clears
        // the handler so no step runs afterwards.
        resultPresenter.cancelCleaning();
        resultPresenter = null;
        if (handler != null) {
            handler.removeMessages(MSG_SHOW_GROUP);
            handler.removeMessages(MSG_CHECK_VISIVLE);
            handler.removeMessages(MSG_FINISH_ANIM);
            handler.removeMessages(MSG_CLEAN_DELAY);
            handler = null;
        }
    }

}
