/*
 * Shows a bottom-anchored warning when data storage is short and keeps the keys of requests
 * waiting on it. showNotEnoughDialog turns ServiceHelper.autoInstallEnabled off, and
 * dismissDialog, called by both buttons, turns it back on. Auto-install therefore stays off while
 * the dialog is up. isStorageNotEnough is a separate static size check that needs no instance.
 */
package com.baidu.androidstore.appmanager;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.androidstore.R;
import com.baidu.androidstore.service.ServiceHelper;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppInstalledActivity;
import com.baidu.androidstore.utils.StorageUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class StorageWarningDialog {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile StorageWarningDialog instance;

    private Dialog dialog;

    /**
     * Keys of requests held back by a warning. The queue is created lazily, kept free of
     * duplicates, and reset to null once it is emptied.
     */
    private ConcurrentLinkedQueue<String> pendingKeys;

    Context context;

    private StorageWarningDialog(Context context) {
        this.context = context;
    }

    /**
     * The first caller's application context is kept for the singleton's lifetime; contexts passed
     * later are ignored and no activity is held.
     */
    public static StorageWarningDialog getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageWarningDialog.class) {
                if (instance == null) {
                    instance = new StorageWarningDialog(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /*
     * dismiss storage not enough dialog, when external storage is ready, but not enough;
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        ServiceHelper.autoInstallEnabled = true;
    }

    /**
     * Requires a fixed floor of 20971520 available, then a multiple of needSize that shrinks as
     * needSize grows: 5x up to 20971520, 4x up to 44040192, 3x above that. For example, a needSize
     * of 10000000 needs 50000000 available, and 30000000 needs 120000000. Zero or negative sizes
     * never count as short.
     */
    public static boolean isStorageNotEnough(long needSize) {
        if(needSize <= 0){
            return false;
        }
        boolean isStorageNotEnough = false;
        long availableSize = StorageUtil.getDataAvailable();

        if (availableSize < 20971520L)
            isStorageNotEnough = true;
        else if (needSize <= 4194304L) {
            if (availableSize < 20971520L)
                isStorageNotEnough = true;
        } else if (needSize <= 20971520L) {
            if (availableSize < 5 * needSize)
                isStorageNotEnough = true;
        } else if (needSize <= 44040192L) {
            if (availableSize < 4 * needSize)
                isStorageNotEnough = true;
        } else {
            if (availableSize < 3 * needSize)
                isStorageNotEnough = true;
        }
        return isStorageNotEnough;
    }

    private Dialog createDialog(final long needSize){
        View view = View.inflate(context, R.layout.remind_storage_not_enough_view, null);

        ((Button) view.findViewById(R.id.btn_remind_storage_cancal)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        ((Button) view.findViewById(R.id.btn_remind_storage_ok)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Opens AppInstalledActivity with the needed size and 5, after the dialog is
                // already closed.
                AppInstalledActivity.startWithApkSize(context, needSize, 5);
                
                ActionDataManager.putInt(context, 82331519);
            }
        });

        Dialog dialog = new Dialog(context, R.style.style_store_dialog);
        dialog.setContentView(view);
        // The dialog is not cancelable, so back does not close it; only the two buttons dismiss it
        // and restore auto-install.
        dialog.setCancelable(false);

        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The context is the application context, not an activity, so the window is given the
        // system alert type in order to be shown.
        wl.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        wl.windowAnimations = R.style.anim_slide_in_out;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        return dialog;
    }

    private void addPendingKey(String key){
        if(pendingKeys == null){
            pendingKeys = new ConcurrentLinkedQueue<String>();
        }
        if(!pendingKeys.contains(key)){
            pendingKeys.add(key);
        }
    }

    /*
     * show storage not enough warning dialog;
     */
    public void showNotEnoughDialog(long needSize, String pendingKey) {
        // A zero or negative size shows nothing and records no pendingKey. An existing dialog is
        // replaced rather than stacked.
        if(needSize > 0){
            ServiceHelper.autoInstallEnabled = false;

            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }
            dialog = createDialog(needSize);
            dialog.show();
            
            ActionDataManager.putInt(context, 82331518);
            
            long availableSize = StorageUtil.getDataAvailable();
            // Logged as available-needed, for example "1000-500".
            String message = availableSize + "-" + needSize;
            ActionDataManager.setString(context, 68131349, message);

            if(!TextUtils.isEmpty(pendingKey)){
                addPendingKey(pendingKey);
            }
        }
    }

    /**
     * Only a key present in the queue is removed and logged; an unknown key does nothing.
     */
    public void removePendingKey(String pendingKey){
        if(pendingKeys!=null && !pendingKeys.isEmpty() && pendingKeys.contains(pendingKey)){
            pendingKeys.remove(pendingKey);
            
            ActionDataManager.setString(context, 68131346, pendingKey);
            
            if(pendingKeys.isEmpty()) {
                pendingKeys = null;
            }
        }
    }
}
