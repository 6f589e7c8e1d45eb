/*
 * Process-wide holder of the new-feedback flag and its listeners. register sets a repeating
 * refresh_timer alarm that fires every half day, with the remaining cooldown passed as its start
 * argument. It also registers a NewStateReceiver on the application context, which passes show_new
 * and dismiss_new broadcasts to the listeners here. FeedbackReceiver sets hasNew, and a dismiss
 * broadcast clears it.
 */
package com.baidu.androidstore.feedback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;

import java.util.ArrayList;
import java.util.List;

public class NewFeedbackManager {
    private static volatile NewFeedbackManager instance;
    private NewFeedbackManager() {}
    /**
     * Double-checked locking. The volatile field makes a thread that skips the lock still see a
     * fully built instance.
     */
    public static NewFeedbackManager getInstance() {
        if(instance == null) {
            synchronized (NewFeedbackManager.class) {
                if (instance == null) {
                    instance = new NewFeedbackManager();
                }
            }
        }
        return instance;
    }

    private BroadcastReceiver receiver = new NewStateReceiver(this);
    boolean hasNew;

    List<NewFeedbackListener> listeners = new ArrayList<NewFeedbackListener>();

    public void register(Context context) {
        AlarmHelper alarmHelper = AlarmHelper.create(context);

        Intent planIntent = new Intent("com.baidu.androidstore.feedback.refresh_timer");
		PendingIntent refreshPlan = AlarmIntents.getBroadcastIntent(context, 0, planIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Between 0 and 12 hours in milliseconds. It is 0 when the last refresh is 12 or more
		// hours old.
		long time = FeedbackReceiver.getRemainingCooldown(context);
        alarmHelper.scheduleRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_HALF_DAY, refreshPlan);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.androidstore.feedback.show_new");
        filter.addAction("com.baidu.androidstore.feedback.dismiss_new");
        // Registered on the application context, so the receiver is not tied to the lifetime of
        // the component that called register.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }


    /**
     * Null listeners and duplicates, checked with equals, are ignored, so each listener is called
     * once per broadcast.
     */
    public void addListener(NewFeedbackListener listener) {
        if(listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public boolean getHasNew() {
        return hasNew;
    }

    public boolean removeListener(NewFeedbackListener listener) {
        return listeners.remove(listener);
    }
}
