/*
 * Base result callback that passes each result to its registered listeners under a lock and notes
 * that a dispatch took place.
 */
package com.baidu.androidstore.clean.scan.model;

import java.util.ArrayList;
import java.util.Map;

public abstract class ListenerSet implements ResultListener {
    private ArrayList<ResultListener> listeners;
    private Object lock;
    private volatile boolean dispatched;

    public ListenerSet() {
        lock = new Object();
        dispatched = false;
        listeners = new ArrayList<ResultListener>();
    }

    @Override
    public void onResult(Map<String, CleanCategory> result) {
        // The lock is held while listeners run, so a listener that blocks holds up other
        // dispatches on this set.
        synchronized (lock) {
            dispatched = true;
            for (ResultListener l : listeners) {
                l.onResult(result);
            }
        }
    }
}
