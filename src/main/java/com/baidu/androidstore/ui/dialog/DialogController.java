/*
 * Contract shared by operation dialogs: a managed dialog that accepts a callback listener and
 * exposes its Context.
 */
package com.baidu.androidstore.ui.dialog;

import android.content.Context;

import com.baidu.androidstore.ui.updatedialog.ManagedDialog;

public interface DialogController extends ManagedDialog {

	void setListener(OperationDialogCallback listener);

	Context getContext();
}
