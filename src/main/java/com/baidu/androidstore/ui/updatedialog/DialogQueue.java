/*
 * Keeps a list of registered dialogs and lets a dialog show only while none of them is showing.
 * add ignores null and entries already present, remove drops one, and release empties the list.
 */
package com.baidu.androidstore.ui.updatedialog;

import java.util.ArrayList;
import java.util.List;

import com.baidu.androidstore.lifecycle.Releasable;

public class DialogQueue implements Releasable, DialogRegistry {
    private List<ManagedDialog> dialogs = new ArrayList<ManagedDialog>();

    @Override
    public void add(ManagedDialog dialog) {
        if (dialog != null && !dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    @Override
    public void remove(ManagedDialog dialog) {
        if (dialog != null && dialogs.remove(dialog)) {
        }
    }

    @Override
    public boolean canShow(ManagedDialog dialog) {
        // The dialog being asked about counts too if it is registered, so an instance that is
        // itself showing gets false; an empty list gives true.
        if (dialog != null) {
            // We can't show the dialog until all the registered dialog are
            // dismissed.
            for (ManagedDialog temp : dialogs) {
                if (temp.isShowing()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        dialogs.clear();
    }
}
