/*
 * Keeps one process-wide registry that maps a Condition to NextAction entries and runs their
 * callbacks when that condition is signalled. Callers add entries with register, which files each
 * entry under its own condition. notifyListeners runs every entry stored under a key, passing the
 * application context and the entry itself, and then drops the entries that are not persistent.
 * notifyLater posts that same notification to the main handler instead of running it right away.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;

import com.baidu.androidstore.data.M2MHashMap;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginListenerRegistry {
    public static final Condition accountLoginKey = new Condition("account_login");

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile LoginListenerRegistry instance;
    private M2MHashMap<Condition, NextAction> listeners;
    private Context context;

    private LoginListenerRegistry(Context context) {
        this.context = context;
        listeners = new M2MHashMap<Condition, NextAction>();
    }

    public static LoginListenerRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginListenerRegistry.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and it is reduced to the
                    // application context so the singleton does not hold on to an Activity.
                    instance = new LoginListenerRegistry(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void notifyListeners(Condition key) {
        // non-persistent entries are removed after they have run once
        List<NextAction> toRemove = new ArrayList<NextAction>();
        Collection<NextAction> values = listeners.getValueSet(key);
        if (values != null) {
            for (NextAction entry : values) {
                if (!entry.persistent) {
                    toRemove.add(entry);
                }
                // Each callback receives the entry itself, so it can read that entry's fields or
                // unregister it.
                entry.getAction().onAction(context, entry);
            }
            // Unregistering after the walk, not inside it, keeps the loop from changing the
            // collection it is iterating.
            for (NextAction entry : toRemove) {
                unregister(entry);
            }
        }
    }

    public void register(NextAction entry) {
        if (entry != null) {
            listeners.put(entry.condition, entry);
        }
    }

    /**
     * Removes every entry filed under this condition; a null condition is ignored.
     */
    public void unregisterKey(Condition condition) {
        if (condition != null) {
            listeners.remove(condition);
        }
    }

    /**
     * Removes only this entry, looked up under its own condition, and leaves other entries for the
     * same condition in place.
     */
    public void unregister(NextAction entry) {
        if (entry != null) {
            listeners.remove(entry.condition, entry);
        }
    }

    /**
     * The notification runs on a later pass of the main thread's message loop, not on the calling
     * thread; a null key posts nothing.
     */
    public void notifyLater(final Condition key) {
        if (key != null) {
            UiUtils2.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(key);
                }
            });
        }
    }
}
