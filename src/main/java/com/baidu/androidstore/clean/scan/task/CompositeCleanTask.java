/*
 * Runs several scanners as one. It builds an app trash scanner, an uninstalled-app scanner and,
 * when app data is included, a special clean scanner. It then starts each on its own
 * background-priority thread with an equal slice of the progress budget. cancel passes on to every
 * sub-task, and isScanning and isFinished are answered from the sub-tasks' own states.
 */
package com.baidu.androidstore.clean.scan.task;

import android.content.Context;
import android.os.Process;

import com.baidu.androidstore.clean.cache.TrashScanHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite Clean Task running the sub tasks added in {@link #initSubTasks()}.
 */
public class CompositeCleanTask extends CleanTaskGroup {
    private List<BaseScanner> subTasks = new ArrayList<BaseScanner>();
    private boolean runInline;
    private boolean includeAppData;
    private boolean includeSystem;
    private boolean isForeground;

    protected CompositeCleanTask(Context context, TrashScanHandler listener, boolean includeAppData,
                                 boolean includeSystem, boolean isForeground) {
        super(context, listener);
        // Always false here, so scan starts a thread per sub-task instead of running them on the
        // caller's thread.
        this.runInline = false;
        this.includeAppData = includeAppData;
        this.includeSystem = includeSystem;
        this.isForeground = isForeground;
        initSubTasks();
    }

    private void initSubTasks() {
        subTasks.add(new AppTrashScanner(context, listener, includeAppData, includeSystem, isForeground));
        subTasks.add(new UninstalledAppScanner(context, listener, includeAppData, includeSystem, isForeground));
        if (includeAppData) {
            subTasks.add(new SpecialCleanScanner(context, listener, includeAppData));
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        for (BaseScanner scanner : subTasks) {
            scanner.cancel();
        }
    }

    @Override
    public void scan(final int totalProgress) {
        if (scanning) {
            return;
        }
        scanning = true;
        final int count = subTasks.size();
        if (count == 0) {
            listener.updateProgress(includeAppData, totalProgress, null);
        } else {
            // Integer division: with 100 and three sub-tasks, each gets 33, and the leftover 1 is
            // reported straight away below.
            final int sliceProgress = totalProgress / count;
            for (int i = 0; i < count; ++i) {
                final BaseScanner task = subTasks.get(i);
                if (runInline) {
                    task.scan(sliceProgress);
                } else {
                    Thread taskThread = new Thread() {
                        @Override
                        public void run() {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            task.scan(sliceProgress);
                        }
                    };
                    taskThread.start();
                }
            }
            listener.updateProgress(includeAppData, totalProgress - count * sliceProgress, null);
            // scan returns once the threads are started, not when the sub-tasks end, which is why
            // isScanning and isFinished ask the sub-tasks instead of reading these fields.
            scanning = false;
            finished = true;
        }
    }

    @Override
    public boolean isScanning() {
        for (BaseScanner task : subTasks) {
            if (task.isScanning()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFinished() {
        for (BaseScanner task : subTasks) {
            if (task.isFinished() == false) {
                return false;
            }
        }
        return true;
    }

}
