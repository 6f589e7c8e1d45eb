/*
 * Runs dialog button callbacks and dismissals on the handler's looper. A button message carries
 * the listener in obj and the button id in what; a dismiss message carries the dialog itself.
 */
package com.baidu.androidstore.widget;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DialogHandler extends Handler {

    static final int MSG_DISMISS_DIALOG = 1;

    /**
     * Held weakly, so a listener may receive null once the dialog has been collected.
     */
    private WeakReference<DialogInterface> dialogRef;

    public DialogHandler(DialogInterface dialog) {
        dialogRef = new WeakReference<DialogInterface>(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

        case DialogInterface.BUTTON_POSITIVE:
        case DialogInterface.BUTTON_NEGATIVE:
        case DialogInterface.BUTTON_NEUTRAL:
            ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(),
                    msg.what);
            break;

        case MSG_DISMISS_DIALOG:
            // An IllegalArgumentException thrown by dismiss is dropped, and the message is treated
            // as handled.
            try {
                ((DialogInterface) msg.obj).dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
