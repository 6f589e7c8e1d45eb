/*
 * Chooses a concrete dialog for the current info and shows it, keeping the last one as current.
 * The constructor makes an OperationDialogHandler the callback and hands this launcher to it, and
 * every dialog created here gets that same callback. setInfo must be called before tryShow;
 * tryShow refuses while current is showing or shouldShow is false, maps the info type to a dialog,
 * and returns that dialog's own tryShow result.
 */
package com.baidu.androidstore.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.baidu.androidstore.ui.updatedialog.ManagedDialog;

public class DialogLauncher implements ManagedDialog {

	private Context context;
	private OperationDialogInfo info;
	private OperationDialogCallback listener;
	DialogController current;

	public DialogLauncher(Activity activity) {
		context = activity;
		listener = new OperationDialogHandler();
		listener.setListener(this);
	}

	private DialogController createDialog(OperationDialogInfo info) {
		DialogController dialog = null;
		if (info != null) {
			// Only types 2, 5, 6 and 7 map to a dialog; others give null and tryShow returns false.
			switch (info.type) {
			case 2:
				dialog = new OperationDialog(context, info);
				break;
			case 5:
				dialog = new ImageDialog(context, info);
				break;
			case 6:
			case 7:
				dialog = ActivityDialog.create(context, info);
				break;
			}
		}
		return dialog;
	}

	public void setInfo(OperationDialogInfo info) {
		this.info = info;
	}

	@Override
	public boolean tryShow() {
		// For an ActivityDialog this includes the time between starting its Activity and the
		// Activity attaching.
		if (current != null && current.isShowing()) {
			return false;
		}

		if (!canShow()) {
			return false;
		}

		DialogController dialog = createDialog(info);
		if (dialog == null) {
			return false;
		}

		if (current != null && current.isShowing()) {
			current.dismiss();
			current = null;
		}
		current = dialog;
		current.setListener(listener);
		return current.tryShow();
	}

	public boolean canShow() {
		return OperationDialogHelper.shouldShow(context, info);
	}

	@Override
	public void dismiss() {
		if (current != null) {
			current.dismiss();
		}
	}

	@Override
	public boolean isShowing() {
		return current != null ? current.isShowing() : false;
	}
}
