/*
 * Drives three device monitors through system broadcasts that run on Robolectric's main looper.
 * NetworkManager tells its listeners about connects, disconnects and type changes. StatusMonitor
 * keeps the battery level and scale and the external storage state. ScreenStateMonitor reports
 * each raw screen event at once and a delayed screen-off that unlocking cancels. Singletons are
 * cleared first, so each test gets an instance built on this application.
 */
package com.baidu.androidstore.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void setUp() {
        TestStatics.sign(app);
    }

    /**
     * Sets the active network (null means none), broadcasts the connectivity change and idles the
     * main looper, so listeners have run before this returns.
     */
    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityBroadcastReachesNetworkListeners() {
        final List<String> events = new ArrayList<String>();
        // Clears the singleton so getInstance builds a new manager for this test.
        TestStatics.clear(NetworkManager.class, "instance");
        NetworkManager manager = NetworkManager.getInstance(app);
        manager.addListener(new NetworkListener() {
            @Override
            public void onNetworkConnected(int type) {
                events.add("connected " + type);
            }

            @Override
            public void onNetworkDisconnected(int type) {
                events.add("disconnected");
            }

            @Override
            public void onNetworkChanged(int oldType, int newType) {
                events.add("changed " + oldType + ">" + newType);
            }
        });
        // Sequence: mobile, none, wifi, mobile. Only the last three events are checked: none gives
        // "disconnected", wifi (type 1) gives "connected 1" and mobile (type 0) gives "changed
        // 1>0". Subtype 13 is TelephonyManager.NETWORK_TYPE_LTE, which gives the name "LTE".
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        setNetwork(null);
        // With no active network, the manager reports that it is not connected and uses the name
        // "NONETWORK".
        assertFalse(manager.isNetworkConnected());
        assertEquals("NONETWORK", manager.getNetworkTypeName());
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        // Staying on the same connected type tells nobody; LTE reports value 2 in the headers.
        assertEquals("[disconnected, connected 1, changed 1>0]",
                events.subList(events.size() - 3, events.size()).toString());
        assertEquals("LTE", manager.getNetworkTypeName());
        assertEquals(2, manager.getNetworkTypeValue());
    }

    @Test
    public void batteryAndStorageFollowTheirBroadcasts() {
        TestStatics.clear(StatusMonitor.class, "instance");
        // As StoreApplication's start does.
        StatusMonitor monitor = StatusMonitor.getInstance(app);
        monitor.register();
        // Level 42 of scale 100. The storage state is set to unmounted before its broadcast is
        // sent, so the monitor sees unmounted however it reads the change.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        // Delivers both broadcasts before the readings are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, monitor.getBatteryLevel());
        assertEquals(100, monitor.getBatteryScale());
        assertFalse(monitor.isExternalStorageMounted());
    }

    @Test
    public void screenOffIsReportedAfterTheDelayAndCancelledByUnlock() {
        final List<String> events = new ArrayList<String>();
        // Trace: the first screen-off gives "off-event" at once and, after 6 s (past the 5 s
        // delay), "OFF". Unlocking gives "present-event" and "ON". The second screen-off gives
        // "off-event", and unlocking 1 s later gives "present-event" only. The 6 s idle that
        // follows shows that the cancelled "OFF" never fires, and no "ON" follows because no "OFF"
        // was reported.
        ScreenStateMonitor monitor = new ScreenStateMonitor(app);
        monitor.setScreenListener(new ScreenStateListener() {
            public void onScreenOnEvent() { events.add("on-event"); }
            public void onScreenOffEvent() { events.add("off-event"); }
            public void onUserPresentEvent() { events.add("present-event"); }
            public void onScreenOn() { events.add("ON"); }
            public void onScreenOff() { events.add("OFF"); }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // A short off (under 5 s) is not reported at all.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        monitor.stop();
        assertEquals("[off-event, OFF, present-event, ON, off-event, present-event]", events.toString());
    }
}
