/*
 * Contract for tracking dialogs that compete for the screen and for deciding whether one may show
 * now.
 */
package com.baidu.androidstore.ui.updatedialog;

/**
 * Dialog manager.
 * 
 */
public interface DialogRegistry {
    public void add(ManagedDialog dialog);

    public void remove(ManagedDialog dialog);

    public boolean canShow(ManagedDialog dialog);
}
