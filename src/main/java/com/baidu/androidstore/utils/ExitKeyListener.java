/*
 * Dialog key listener for double-press-to-exit. A first back press shows a hint toast and records
 * its time. A second press within two seconds notifies the callback and then calls
 * UiUtils2.goToHome.
 */
package com.baidu.androidstore.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.androidstore.R;

public class ExitKeyListener implements DialogInterface.OnKeyListener {
    private final Activity activity;
    private final ExitCallback listener;
    /**
     * Time of the last hint toast. It starts at zero, so the first press always falls outside the
     * window.
     */
    private long lastBackTime;

    /**
     * Shows a hint on the first back press; a second back press within two seconds exits.
     */
    public ExitKeyListener(Activity activity, ExitCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts. Held-key repeats, key-ups and other keys
        // return false and are not consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - lastBackTime > 2000L) {
                Toast.makeText(activity, activity.getString(R.string.str_exit_app_txt), Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                if (listener != null) {
                    listener.onExit();
                }
                UiUtils2.goToHome(activity);
            }
            return true;
        } else {
            return false;
        }
    }
}
