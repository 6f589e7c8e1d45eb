/*
 * Collects Releasable objects under one lock and releases them together. add and remove ignore
 * anything that is not Releasable. Once released is true, later adds and removes do nothing.
 */
package com.baidu.androidstore.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class ReleaseManager implements Registrar, Releasable {

    private List<Releasable> items;

    private volatile boolean released;

    private final Object lock = new Object();

    private void addItem(Releasable item) {
        if (item == null) {
            return;
        }

        synchronized (lock) {
            if (!released) {
                if (items == null) {
                    items = new ArrayList<>();
                }
                // contains uses equals, so an object equal to one already held is not added twice.
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
        }
    }

    private void removeItem(Releasable item) {
        if (item == null) {
            return;
        }
        synchronized (lock) {
            if (!released && items != null) {
                items.remove(item);
            }
        }
    }

    @Override
    public void add(Object obj) {
        if (obj instanceof Releasable) {
            addItem((Releasable) obj);
        }
    }

    @Override
    public void remove(Object obj) {
        if (obj instanceof Releasable) {
            removeItem((Releasable) obj);
        }
    }

    @Override
    public void release() {
        synchronized (lock) {
            if (released) {
                return;
            }
            if (null != items) {
                Releasable item;
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    item = items.get(i);
                    // Each item's exception is caught and printed, so one failure does not stop
                    // the remaining items from being released.
                    try {
                        item.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dropping the list frees the references, and the released flag makes a second
                // release call return at once.
                items.clear();
                items = null;
                released = true;
            }
        }
    }
}
