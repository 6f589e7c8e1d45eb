/*
 * Keeps a duplicate-free list of observers and broadcasts a result to them on the main thread.
 * notifyObservers copies the list under the hub's lock, then posts one main-looper task that calls
 * each copied observer in turn. Observers added or removed after the copy do not affect that
 * delivery.
 */
package com.baidu.androidstore.user.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ObserverHub {
    List<Observer> observers = new ArrayList<Observer>();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addObserver(Observer observer) {
        // Null is rejected up front because delivery calls onResult on every stored entry without
        // a null check.
        if (observer == null) throw new NullPointerException("observer == null");
        synchronized (this) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void notifyObservers(final FetchResult result) {
        final Observer[] snapshot;
        synchronized (this) {
            snapshot = new Observer[observers.size()];
            observers.toArray(snapshot);
        }

        if (snapshot == null) return;
        // 只在主线程中通知回调
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : snapshot) {
                    observer.onResult(ObserverHub.this, result);
                }
            }
        });
    }

    public synchronized void removeObserver(Observer observer) {
        observers.remove(observer);

    }

}
