/*
 * Reacts to an operation dialog's events. Showing stores a last show time and a show count per
 * type, which OperationDialogHelper.shouldShow later reads to throttle the dialog; a click goes to
 * OperationDialogHelper.handleClick; show, click and cancel each log their own action id with the
 * type as value.
 */
package com.baidu.androidstore.ui.dialog;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.PrefUtils;

public class OperationDialogHandler implements OperationDialogCallback {

    private DialogLauncher listener;

    @Override
    public void onAttach(DialogController controller, OperationDialogInfo info) {
        // nothing
    }

    @Override
    public void onDetach(DialogController controller, OperationDialogInfo info) {
        // nothing
    }

    @Override
    public void onDismiss(DialogController controller, OperationDialogInfo info) {
        // The launcher is optional: without setListener nothing happens here, otherwise the
        // launcher's current field is cleared.
        if (listener != null) {
            listener.current = null;
        }
    }

    @Override
    public void setListener(DialogLauncher callback) {
        this.listener = callback;
    }

    @Override
    public void onShow(DialogController controller, OperationDialogInfo info) {
        // Type 0 still gets the statistics below but stores no show time or count; the key names
        // must match those read in OperationDialogHelper.shouldShow.
        if (info.type != 0) {
            // record show time and show count
            PrefUtils.putLongAsString(controller.getContext(),
                    "op_dialog_" + info.type,
                    System.currentTimeMillis());
            PrefUtils.incrementCount(controller.getContext(),
                    "op_dialog_show_times_" + info.type);
        }

        // statistics
        ActionDataManager.addInt(controller.getContext(),
                68131281,
                info.type);
    }

    @Override
    public void onClick(DialogController controller, OperationDialogInfo info) {
        // dispatch click to specific handler
        OperationDialogHelper.handleClick(controller.getContext(), info);

        // statistics
        ActionDataManager.addInt(controller.getContext(),
                68131283,
                info.type);
    }

    @Override
    public void onCancel(DialogController controller, OperationDialogInfo info) {
        // statistics
        ActionDataManager.addInt(controller.getContext(),
                68131282,
                info.type);
    }
}
