/*
 * Checks whether free external storage is too low for a download, shows one non-cancelable cleanup
 * dialog that leads to the fast-clean screen, and remembers the app whose download was held back.
 * A lazily built singleton keeps the shown dialog in a DialogHolder so that at most one is up at a
 * time. The dismiss listener empties the holder so a later request can show another dialog.
 * requestDownload stores pendingApp, the cancel button drops it, and handleDownloadRequest
 * re-checks storage after cleaning before startPendingDownload starts the download. Each started
 * package name goes into a queue, and removePendingPackage records an event when a queued name is
 * removed.
 */
package com.baidu.androidstore.appmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanActivity;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DialogHolder;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.ToastUtils;
import com.baidu.androidstore.utils.UiHandler;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.concurrent.ConcurrentLinkedQueue;

public class StorageDialogManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile StorageDialogManager instance;

    /**
     * Holds the application context from getInstance, so statistics, toasts and downloads do not
     * keep an Activity alive.
     */
    Context context;

    /**
     * Set in requestDownload and cleared by the cancel button or startPendingDownload; access is
     * not synchronized.
     */
    AppInfoOv pendingApp;

    /**
     * An empty holder means no cleanup dialog is showing; request methods check it before building
     * a new one.
     */
    DialogHolder<Dialog> dialogHolder;

    /**
     * Created on first use and set back to null once emptied.
     */
    private ConcurrentLinkedQueue<String> pendingPackages;

    private StorageDialogManager(Context context) {
        this.context = context;
        this.dialogHolder = new DialogHolder<Dialog>();
    }

    public static StorageDialogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageDialogManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed on later calls are
                    // ignored.
                    instance = new StorageDialogManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Returns true only when the size is positive, external storage is mounted and size plus
     * margin reaches free bytes: a 100 MB file with a 20 MB margin and 110 MB free gives 120 >=
     * 110, so true. It returns false when storage is unmounted.
     */
    public static boolean isLowStorage(long fileSize, long threshold) {
        if (fileSize <= 0) {
            return false;
        } else if (StorageUtil.isExternalMounted()) {
            long availableSize = StorageUtil.getExternalAvailableBytes();
            if ((fileSize + threshold) >= availableSize) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean isBelowDefaultThreshold(long fileSize) {
        // 20971520 bytes is a 20 MiB margin.
        return isLowStorage(fileSize, 20971520L);
    }

    public void reportStorageSize(long availableBytes) {
        ActionDataManager.putLong(context, 68131347,
                availableBytes);
    }

    /**
     * 请求清理内存的对话框
     */
    public boolean requestCleanDialog(final Context context, final long size) {
        // Returns true if a dialog is already up or one was scheduled. It returns false only for a
        // non-Activity context, because a dialog needs an Activity window.
        if (dialogHolder.get() == null) {
            if (context instanceof Activity) {
                UiUtils2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because two posted runnables could both
                        // pass the outer check.
                        if (dialogHolder.get() == null) {
                            Dialog dialog = createCleanDialog(context, size);
                            dialog.show();
                            dialogHolder.set(dialog);
                        }
                    }
                });
                // True means the dialog was queued, not that it is already visible.
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 记录待下载的应用，并给出存储空间清理提示
     */
    public boolean requestDownload(final Context context, final AppInfoOv info) {
        if (dialogHolder.get() == null) {
            if (context instanceof Activity) {
                if (info == null) {
                    return false;
                } else {
                    // 存储该请求事件，在询问框点击确认后，重新发起下载请求
                    this.pendingApp = info;
                    UiUtils2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogHolder.get() == null) {
                                Dialog dialog = createCleanDialog(context, info.getSize());
                                dialog.show();
                                dialogHolder.set(dialog);
                            }
                        }
                    });
                    return true;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 内存不足对话框
     */
    final Dialog createCleanDialog(final Context context, long size) {
        ActionDataManager.putInt(context,
                82331523);
        String content = context.getString(R.string.alert_dialog_clean_message,
                SizeFormatter.format(size));
        // Not cancelable, so only the buttons or code can close it, and each close passes through
        // the dismiss listener.
        Dialog dialog = new StoreDialogBuilder(context).setIcon(R.drawable.dialog_green_icon)
                .setTitle(R.string.alert_dialog_clean_title).setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_clean_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActionDataManager.putInt(context,
                                        82331524);
                                Intent intent = new Intent();
                                intent.putExtra("from",
                                        "from_download_storage_not_enough");
                                IntentLauncher.startActivityForIntent(context,
                                        FastCleanActivity.class, intent);
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_cancel_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingApp = null;
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Frees the single dialog slot for later requests.
                        dialogHolder.remove(dialog);
                    }
                }).create();
        return dialog;
    }

    /**
     * A false selectClean leaves pendingApp in place. The re-check uses a 5 MiB margin instead of
     * 20 MiB: for a 100 MB app, 104 MB free is still low (105 >= 104), while 106 MB free lets the
     * download start.
     */
    public void handleDownloadRequest(boolean selectClean) {
        if (pendingApp != null) {
            if (selectClean) {
                if (StorageDialogManager.isLowStorage(pendingApp.getSize(),
                        5242880L)) {
                    // 存储空间依旧不足，不能下载，同时给出提示
                    ActionDataManager.putInt(context,
                            82331526);
                    ToastUtils.show(context, R.string.toast_can_not_download, Toast.LENGTH_LONG);
                } else {
                    ActionDataManager.putInt(context,
                            82331525);
                    startPendingDownload();
                }
            }
        }
    }

    /**
     * 执行APP下载，并且将该APP的包名加入到待安装的列表之中
     */
    private void startPendingDownload() {
        if (pendingApp != null) {
            final AppInfoOv app = pendingApp;
            // Cleared before posting, so a second call cannot start the same download twice.
            pendingApp = null;
            // The download and queue update run 200 ms later on the UI handler, after the toast
            // below is shown.
            UiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    DownloadUtils.downloadApp(context, app);
                    String packageName = app.getPackageName();
                    addPendingPackage(packageName);
                }
            }, 200L);
            String content = context.getString(R.string.toast_can_download, app.getName());
            ToastUtils.show(context, content, Toast.LENGTH_LONG);
        }
    }

    private void addPendingPackage(String packageName) {
        if (pendingPackages == null) {
            pendingPackages = new ConcurrentLinkedQueue<String>();
        }
        // The contains check keeps each package name in the queue only once.
        if (!pendingPackages.contains(packageName)) {
            pendingPackages.add(packageName);
        }

    }

    public void removePendingPackage(String packageName) {
        // Nothing to do when no download was started through this class or all were already
        // removed.
        if (pendingPackages == null || pendingPackages.isEmpty()) {
            return;
        }
        // The events are recorded only for packages whose downloads were started by
        // startPendingDownload.
        if (pendingPackages.contains(packageName)) {
            ActionDataManager.putInt(context,
                    82331527);
            ActionDataManager.putString(context, 68131348,
                    packageName);
            pendingPackages.remove(packageName);
            if (pendingPackages.isEmpty()) {
                pendingPackages = null;
            }
        }
    }
}
