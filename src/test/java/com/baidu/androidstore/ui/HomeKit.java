package com.baidu.androidstore.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the app as the launcher does and finds views in what it shows. */
public final class HomeKit {
    private HomeKit() {
    }

    /** The servers' replacement, and the signing certificate every installed app has. */
    public static Application prepare() {
        storeserver.StoreServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x00})};
        return app;
    }

    /** Lets the main looper run for the given seconds, a second at a time (the app's network work
     * runs on its own threads and posts back). */
    public static void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            sleep(100);
        }
    }

    /** Runs the looper until the condition holds (at most the given seconds). */
    public static boolean idleUntil(int seconds, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < seconds * 4; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            sleep(50);
        }
        return done.getAsBoolean();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    public static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Every view of the given class in the tree. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, found);
            }
        }
    }

    /** Launcher to home: the launcher, the must-have popup closed on a first start, MainActivity. */
    public static MainActivity launchToHome() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        final Activity l = launcher;
        idleUntil(20, () -> shadowOf(l).peekNextStartedActivity() != null
                || visible(l.findViewById(id("btn_close"))));
        View close = launcher.findViewById(id("btn_close"));
        if (visible(close)) {
            close.performClick();
        }
        idleUntil(10, () -> shadowOf(l).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity home = (MainActivity) start(next);
        idle(3);
        return home;
    }

    public static boolean visible(View v) {
        return v != null && v.isShown();
    }
}
