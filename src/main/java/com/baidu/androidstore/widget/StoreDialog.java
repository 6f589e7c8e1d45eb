package com.baidu.androidstore.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.androidstore.R;

/**
 * A Dialog in the store's dialog style whose title, buttons and custom views
 * are handled by a {@link DialogController}.
 */

public class StoreDialog extends Dialog implements DialogInterface {
    /**
     * Package-private so StoreDialogBuilder can apply its settings to it before the dialog is
     * shown.
     */
    DialogController controller;

    /**
     * Creates a dialog window that uses the store dialog style.
     * <p>
     * The supplied {@code context} is used to obtain the window manager and
     * base theme used to present the dialog.
     *
     * @param context the context in which the dialog should run
     */
    protected StoreDialog(Context context) {
        // The theme is fixed to style_store_dialog; callers cannot choose another.
        super(context, R.style.style_store_dialog);
        // The window exists once super returns, so the controller can bind to it here.
        controller = new DialogController(context, this, getWindow());
    }

    /**
     * Set a button for this dialog. The button will have the click listener
     * supplied.
     *
     * @param whichButton which button to set
     * @param text the text to set
     * @param listener the DialogInterface.OnClickListener to use.
     */
    public void setButton(int whichButton, CharSequence text, OnClickListener listener) {
        controller.setButton(whichButton, text, listener, null);
    }

    public Button getButton(int whichButton) {
        return controller.getButton(whichButton);
    }

    /**
     * Set customized content view without padding
     *
     * @param v
     */
    public void setCustomView(View v) {
        controller.setCustomViewWithoutPadding(v);
    }

    /**
     * Set customized title view
     *
     * @param v
     */
    public void setTitleView(View v) {
        controller.setHeaderView(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings applied to the controller before show take effect when the dialog is first
        // created.
        controller.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees keys first. Returning true skips the default dialog handling.
        if (controller.dispatchKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.dispatchKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Sets both the window title and the controller's own title view.
        controller.setTitle(title);
    }
}
