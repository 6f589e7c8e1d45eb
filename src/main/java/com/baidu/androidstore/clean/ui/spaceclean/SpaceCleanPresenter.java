/*
 * Runs the trash clean in the background while animating the rows to be cleaned off a ListView one
 * at a time, and reports completion only when both are over. getCleanList fills the list the
 * adapter shows. startClean hands the work to TaskExecutor, and the scan handler reports back
 * through onFinished. startFadeOutAnimator slides the first row away, drops it from the list and
 * repeats until the list is empty. The flags cleanFinished and fadeOutFinished are set and checked
 * under the presenter's lock, so whichever side finishes second calls onCleanFinished with the
 * summed total.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.baidu.androidstore.clean.cache.ProgressListener;
import com.baidu.androidstore.clean.cache.TrashCollector;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.stat.TaskExecutor;
import com.baidu.androidstore.clean.ui.spaceclean.adapter.SpaceCleanListAdapter;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SpaceCleanPresenter implements ProgressListener {
    Context context;
    SpaceCleanListAdapter adapter;
    private ListView listView;
    /**
     * Shared with the adapter; cleanListSize is decremented together with each removal, so the two
     * stay equal.
     */
    List<TrashItem> cleanList = new ArrayList<TrashItem>();
    int cleanListSize = 0;
    SpaceCleanCallback callback = null;
    private boolean cleanFinished = false;
    private boolean fadeOutFinished = false;
    /**
     * Sum of sizeCleaned over every onFinished call, including the follow-up selected-only pass.
     */
    private long totalCleaned;

    public SpaceCleanPresenter(Context context, ListView listView, SpaceCleanListAdapter adapter) {
        this.context = context;
        this.listView = listView;
        this.adapter = adapter;
    }

    /**
     * Runs on TaskExecutor. With no scan result nothing is cleaned and onFinished reports the clean
     * as finished at once.
     */
    private void runClean(final boolean selectedOnly) {
        Runnable cleanRunnable = new Runnable() {
            @Override
            public void run() {
                TrashScanHandler handler = TrashManager.getInstance(context).getScanResult();
                if (handler != null) {
                    handler.cleanTrash(selectedOnly, SpaceCleanPresenter.this);
                } else {
                    SpaceCleanPresenter.this.onFinished(0, true);
                }
            }
        };
        TaskExecutor.execute(cleanRunnable);
    }

    @Override
    public void onProgress(int statusCode, long sizeCleaned, TrashType type) {
    }

    @Override
    public void onFinished(long sizeCleaned, boolean isCleanFinish) {
        synchronized (this) {
            if (isCleanFinish) {
                cleanFinished = true;
            } else {
                // A pass that reports itself unfinished starts a second pass limited to selected
                // items, and its size is still added to the total below.
                runClean(true);
            }
            totalCleaned += sizeCleaned;
            Logger.d("SpaceCleanPresenter", "onCleanFinish sizeCleaned=" + sizeCleaned + " isCleanFinish=" + cleanFinished + " isFadeOutFinish=" + fadeOutFinished);
            if (fadeOutFinished && cleanFinished && callback != null) {
                callback.onCleanFinished(totalCleaned);
            }
        }
    }

    public void setCallback(SpaceCleanCallback callback) {
        this.callback = callback;
    }

    public void startClean() {
        runClean(false);
    }

    public List<TrashItem> getCleanList() {
        TrashScanHandler handler = TrashManager.getInstance(context).getScanResult();
        if (handler != null) {
            TrashCollector collector = handler.getTrashManager();
            // Selected items come first, then those from collectSelected(true). With no scan
            // result the list stays empty and the fade-out ends at once.
            cleanList.addAll(collector.getSelectedItems());
            cleanList.addAll(collector.collectSelected(true));
        }
        cleanListSize = cleanList.size();
        return cleanList;
    }

    public void startFadeOutAnimator() {
        Logger.d("SpaceCleanPresenter", "startFadeOutAnimator onAnimationEnd=" + SystemClock.currentThreadTimeMillis() + "mCleanListSize==" + cleanListSize);
        // Each call handles only the first row, and the end listener calls back here. With 3 items
        // the rows leave in three 300 ms slides before a final call finds the count at zero.
        if (cleanListSize > 0) {
            final View view = listView.getChildAt(0);
            Logger.d("SpaceCleanPresenter", "view=" + view + " device=" + Build.DEVICE);
            // A freshly reset adapter may not have laid out row 0 yet, in which case the else
            // branch retries every 100 ms.
            if (view != null) {
                com.nineoldandroids.animation.ObjectAnimator animator = null;
                // This device gets no horizontal slide.
                if ("GT-I9100G".equalsIgnoreCase(Build.DEVICE)) {
                    animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationX", new float[]{0, 0});

                } else {
                    // Slides the row 1000 pixels to the left over 300 ms at constant speed.
                    animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "translationX", new float[]{0, -1000});
                }
                animator.setDuration(300L);
                animator.setInterpolator(new LinearInterpolator());
                com.nineoldandroids.animation.Animator.AnimatorListener listener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        // The item is reported as cleaned when its row finishes leaving, not when
                        // the background clean reaches it.
                        if (!cleanList.isEmpty()) {
                            TrashItem item = cleanList.get(0);
                            if (callback != null) {
                                callback.onCleanItem(item.filePath, item.size);
                            }
                            cleanList.remove(0);
                            cleanListSize -= 1;
                            // Resetting the same list and notifying redraws the rows shifted up,
                            // so the next row becomes child 0.
                            adapter.setItems(cleanList);
                            adapter.notifyDataSetChanged();

                            startFadeOutAnimator();

                        }
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                    }
                };
                animator.addListener(listener);
                animator.start();
            } else {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFadeOutAnimator();
                    }
                }, 100L);
            }
        } else {
            // The end of the fade-out can race with onFinished on the worker thread; the shared
            // lock means the side that finishes second sees both flags set and reports.
            synchronized (this) {
                fadeOutFinished = true;
                Logger.d("SpaceCleanPresenter", "startFadeOutAnim isCleanFinish=" + cleanFinished);
                if (cleanFinished && callback != null) {
                    callback.onCleanFinished(totalCleaned);
                }
            }
        }
    }

    @Override
    public void onDone() {

    }

    public void clearCallback() {
        callback = null;
    }
}
