package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builder class for creating customized StoreDialog
 */
public class StoreDialogBuilder {
    /**
     * Collects settings only; no dialog exists until create.
     */
    private final DialogParams params;

    /**
     * Constructor using a context for this builder and the StoreDialog it
     * creates.
     *
     * @param context
     */
    public StoreDialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    /**
     * Creates a StoreDialog with the arguments supplied to this builder.
     */
    public StoreDialog create() {
        // Every call builds a fresh dialog from the same params, so the builder can be reused.
        StoreDialog dialog = new StoreDialog(params.context);
        params.apply(dialog.controller);
        dialog.setCancelable(params.cancelable);
        // Cancelable dialogs also cancel on an outside touch unless setCanceledOnTouchOutside(false).
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(params.cancelableOnTouchOutside);
        }
        // A null listener here clears any earlier one.
        dialog.setOnCancelListener(params.cancelListener);
        dialog.setOnDismissListener(params.dismissListener);
        // Unlike the cancel and dismiss listeners, a null key listener is never applied.
        if (params.keyListener != null) {
            dialog.setOnKeyListener(params.keyListener);
        }
        return dialog;
    }

    /**
     * Set the Dialog title from resource
     *
     * @param titleId
     */
    public StoreDialogBuilder setTitle(int titleId) {
        // Text is resolved immediately from the builder's context, not at create time.
        params.title = params.context.getText(titleId);
        return this;
    }

    /**
     * Set the positive button resource and it's listener
     *
     * @param positiveButtonText
     * @param listener
     */
    public StoreDialogBuilder setPositiveButton(int positiveButtonText,
            DialogInterface.OnClickListener listener) {
        params.positiveText = params.context.getText(positiveButtonText);
        params.positiveListener = listener;
        return this;
    }

    /**
     * Set a listener to be invoked when the dialog is canceled.
     *
     * @param onCancelListener
     */
    public StoreDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        params.cancelListener = onCancelListener;
        return this;
    }

    /**
     * Sets the callback that will be called when the dialog is dismissed for
     * any reason.
     */
    public StoreDialogBuilder setOnDismissListener(
            DialogInterface.OnDismissListener onDismissListener) {
        params.dismissListener = onDismissListener;
        return this;
    }

    /**
     * Sets the callback that will be called if a key is dispatched to the
     * dialog.
     */
    public StoreDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener p) {
        params.keyListener = p;
        return this;
    }

    /**
     * Set a custom view without custom padding
     *
     * @param view
     */
    public StoreDialogBuilder setView(View view) {
        params.customView = view;
        // Replaces any view from setViewWithPadding and turns its padding off.
        params.hasCustomPadding = false;
        return this;
    }

    public StoreDialogBuilder setViewWithPadding(View view, int left, int top, int right,
            int bottom) {
        params.customView = view;
        params.hasCustomPadding = true;
        params.paddingLeft = left;
        params.paddingTop = top;
        params.paddingRight = right;
        params.paddingBottom = bottom;
        return this;
    }

    public StoreDialogBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }

    /**
     * The last call wins, whichever overload is used.
     */
    public StoreDialogBuilder setPositiveButton(CharSequence positiveText,
            DialogInterface.OnClickListener listener) {
        params.positiveText = positiveText;
        params.positiveListener = listener;
        return this;
    }

    /**
     * Sets the inverse background flag.
     *
     * @param flag
     * @return the builder
     */
    public StoreDialogBuilder setInverseBackground(boolean flag) {
        params.flagged = flag;
        return this;
    }

    /**
     * Creates an {@link StoreDialog} with the arguments supplied to this
     * builder and {@link android.app.Dialog#show()}'s the dialog.
     */
    public StoreDialog show() {
        // Returns the shown dialog so the caller can dismiss it later.
        StoreDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /**
     * Set the Dialog message from resource
     *
     * @param message
     */
    public StoreDialogBuilder setMessage(int message) {
        params.message = params.context.getText(message);
        return this;
    }

    public StoreDialogBuilder setNegativeButton(int negativeButtonText,
            DialogInterface.OnClickListener listener) {
        params.negativeText = params.context.getText(negativeButtonText);
        params.negativeListener = listener;
        return this;
    }

    public StoreDialogBuilder setHeaderView(View view) {
        params.headerView = view;
        return this;
    }

    public StoreDialogBuilder setCancelable(boolean c) {
        params.cancelable = c;
        return this;
    }

    public StoreDialogBuilder setNegativeButton(CharSequence negativeText,
            DialogInterface.OnClickListener listener) {
        params.negativeText = negativeText;
        params.negativeListener = listener;
        return this;
    }

    public StoreDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        params.cancelableOnTouchOutside = cancel;
        return this;
    }

    public StoreDialogBuilder setPositiveButtonTextColor(int color) {
        params.positiveTextColor = color;
        return this;
    }

    public StoreDialogBuilder setNegativeButtonTextColor(int color) {
        params.negativeTextColor = color;
        return this;
    }

    public StoreDialogBuilder setIcon(int icon) {
        params.iconId = icon;
        return this;
    }

    public StoreDialogBuilder setWidth(int width) {
        params.width = width;
        return this;
    }

    public StoreDialogBuilder setHeight(int height) {
        params.height = height;
        return this;
    }
}
