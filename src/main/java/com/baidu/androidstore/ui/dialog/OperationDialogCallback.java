/*
 * Lifecycle hooks for an operation dialog: each receives the DialogController showing it and the
 * OperationDialogInfo it displays, and setListener hands over the DialogLauncher to update on
 * dismiss.
 */
package com.baidu.androidstore.ui.dialog;

public interface OperationDialogCallback {

    void onAttach(DialogController controller, OperationDialogInfo info);

    void onDetach(DialogController controller, OperationDialogInfo info);

    void onDismiss(DialogController controller, OperationDialogInfo info);

    void setListener(DialogLauncher listener);

    void onShow(DialogController controller, OperationDialogInfo info);

    void onClick(DialogController controller, OperationDialogInfo info);

    void onCancel(DialogController controller, OperationDialogInfo info);
}
