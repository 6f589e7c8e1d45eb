package com.baidu.androidstore.statistics;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class StatisticsDispatcher {

    private static StatisticsDispatcher instance;

    private Handler handler;

    ArrayList<StatisticsListener> listeners;
    
    public static synchronized StatisticsDispatcher getInstance() {
        if (instance == null) {
            instance = new StatisticsDispatcher();
        }
        return instance;
    }

    public StatisticsDispatcher() {
        listeners = new ArrayList<StatisticsListener>();
        handler = new Handler(Looper.getMainLooper());
    }

    public void addListener(StatisticsListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeListener(StatisticsListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    void dispatchTick(final long tick) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (StatisticsListener l : listeners) {
                        l.onTick(tick);
                    }
                }
            }
        });
    }

    void dispatchRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (StatisticsListener l : listeners) {
                        l.onRefresh();
                    }
                }
            }
        });
    }
}
