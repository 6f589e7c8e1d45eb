package com.baidu.androidstore.utils;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to an object
 */
public class DialogHolder<T> {
    private volatile WeakReference<T> ref;

    /**
     * Gets the referenced object
     * 
     * @return the object or NULL
     */
    public T get() {
        synchronized (this) {
            return ref != null ? ref.get() : null;
        }
    }

    /**
     * Replaces the reference with a weak reference to the object
     * 
     * @param obj
     *            the object
     */
    public void set(T obj) {
        synchronized (this) {
            if (ref != null) {
                ref.clear();
                ref = null;
            }
            // Only a weak reference is kept, so the object can still be collected, and get may
            // return null at any time.
            ref = new WeakReference<T>(obj);
        }
    }

    /**
     * Clears the reference if it points to the given object or its object
     * has already been collected
     * 
     * @param owner
     *            the object to release
     */
    public void remove(Object owner) {
        synchronized (this) {
            if (ref != null) {
                T obj = ref.get();
                // Matching by identity means an old owner releases only its own object, never one
                // set after it.
                if ((obj == owner) || (obj == null)) {
                    ref.clear();
                    ref = null;
                }
            }
        }
    }
}
