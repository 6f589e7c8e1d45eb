/*
 * Contract a registry uses to show, dismiss and query a dialog; tryShow returns whether it
 * actually showed.
 */
package com.baidu.androidstore.ui.updatedialog;

public interface ManagedDialog {
    public boolean tryShow();

    public void dismiss();

    public boolean isShowing();
}
