package com.baidu.androidstore.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.TestStatics;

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
        // Robolectric gives each test a new application while the app's singletons stay in static
        // fields: the start path's are cleared so that this test's application builds them again
        // (those that requests use from their own threads are built at once).
        TestStatics.renew(com.baidu.androidstore.config.AppConfig.class,
                () -> com.baidu.androidstore.config.AppConfig.getInstance(app));
        TestStatics.renew(com.baidu.androidstore.config.AppPrefs.class,
                () -> com.baidu.androidstore.config.AppPrefs.getInstance(app));
        TestStatics.clear(com.baidu.androidstore.config.SplashPrefs.class, "instance");
        TestStatics.clear(com.baidu.androidstore.entrance.splashscreen.SplashScreenManager.class, "instance");
        TestStatics.renew(com.baidu.androidstore.statistics.ActionDataManager.class,
                () -> com.baidu.androidstore.statistics.ActionDataManager.getInstance(app));
        TestStatics.clear(com.baidu.androidstore.entrance.warnbar.WarnBarManager.class, "instance");
        TestStatics.clear(com.baidu.androidstore.ui.dialog.OperationDialogManager.class, "instance");
        TestStatics.clear(com.baidu.androidstore.user.UserManager.class, "instance");
        com.baidu.androidstore.appmanager.AppKit.freshManagers();
        com.baidu.androidstore.ui.pagepath.PagePathManager.release();
        com.baidu.androidstore.request.ObtainGuidTabTask.preLoading = false;
        // tasks an earlier test queued never ran (its looper was cleared), yet still count as running,
        // and the splash waits while any do
        try {
            java.lang.reflect.Field running = com.baidu.androidstore.startup.task.TaskScheduler.class
                    .getDeclaredField("runningCount");
            running.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicInteger) running.get(com.baidu.androidstore.AppStore.executor)).set(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        TestStatics.sign(app);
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

    /** A finger drawing a list up, slowly: down at fromY, then ten steps of step pixels up, the last one lifting it. */
    public static void dragUp(View list, int fromY, int step) {
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 100, action, 100, fromY - step * i, 0));
        }
    }

    /** Runs the looper (a quarter second of app time a step, while the app's worker threads get
     * real time) until the condition holds, at most the given seconds of real time. */
    public static boolean idleUntil(int seconds, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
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
        // the tab row is filled from the tab task's worker thread, which a loaded machine runs later
        idleUntil(10, () -> ((com.baidu.androidstore.widget.HorizontalNavView) home.findViewById(id("hnv_tabs")))
                .getTabsContainer().getChildCount() > 0);
        return home;
    }

    /** Taps the home's tab of that name in the tab strip; answers the page it shows. */
    public static com.baidu.androidstore.ui.fragment.BaseFragment openTab(MainActivity home, String name) {
        ViewGroup tabs = ((com.baidu.androidstore.widget.HorizontalNavView) home.findViewById(id("hnv_tabs")))
                .getTabsContainer();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (name.equals(((android.widget.TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        android.support.v4.view.ViewPager pager = home.findViewById(id("tab_viewpager"));
        return ((com.baidu.androidstore.ui.adapter.HorizontalTabAdapter) pager.getAdapter())
                .getFragment(pager.getCurrentItem());
    }

    /** Taps the home list's banner of that title, in the banner row at the list's top, and starts
     * what it opens. */
    public static Activity openBanner(MainActivity home, String title) throws Exception {
        android.widget.ListView list = find(home.findViewById(id("tab_viewpager")),
                com.baidu.androidstore.widget.ScrollLoadMoreStatisListView.class).get(0);
        android.widget.TextView[] banner = new android.widget.TextView[1];
        if (!idleUntil(15, () -> {
            list.setSelection(0);
            banner[0] = find(list, android.widget.TextView.class).stream()
                    .filter(t -> t.isShown() && title.contentEquals(t.getText())).findFirst().orElse(null);
            return banner[0] != null;
        })) {
            throw new AssertionError("no banner " + title + ": " + dump(list));
        }
        ((View) banner[0].getParent()).performClick();
        return start(shadowOf(home).getNextStartedActivity());
    }

    /** Lays the page out on a 480 x 800 screen, as it is drawn, and tells whether a text on it
     * reads the given words. */
    public static boolean shows(View page, String words) {
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        for (android.widget.TextView text : find(page, android.widget.TextView.class)) {
            if (text.isShown() && words.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The view tree as text (class, text, visibility), for failure messages. */
    public static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v instanceof android.widget.TextView) {
            sb.append(" \"").append(((android.widget.TextView) v).getText()).append('"');
        }
        sb.append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    public static boolean visible(View v) {
        return v != null && v.isShown();
    }

    /** How far a text's colour (its hint's while it is empty) stands out from the fill of a view's
     * background (a colour, a shape's colour, a platform button's or a placeholder picture at its
     * middle, under the word), as WCAG counts it: 1 not at all, 21 black on white; small words read
     * from 4.5, large or bold ones from 3. */
    public static double contrast(android.widget.TextView text, View filled) {
        return contrast(text.length() == 0 ? text.getCurrentHintTextColor() : text.getCurrentTextColor(),
                fill(filled));
    }

    /** How far a control's fill (as above, in the control's present state: pressed or not) stands
     * out from the fill around it: a control shows from 3. */
    public static double contrastOfFill(View control, View around) {
        return contrast(fill(control), fill(around));
    }

    private static int fill(View filled) {
        android.graphics.drawable.Drawable fill = filled.getBackground().getCurrent();
        // a platform button's fill: the shape inside its ripple and inset
        while (fill instanceof android.graphics.drawable.LayerDrawable
                || fill instanceof android.graphics.drawable.DrawableWrapper) {
            fill = (fill instanceof android.graphics.drawable.LayerDrawable
                    ? ((android.graphics.drawable.LayerDrawable) fill).getDrawable(0)
                    : ((android.graphics.drawable.DrawableWrapper) fill).getDrawable()).getCurrent();
        }
        android.graphics.Bitmap picture = fill instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) fill).getBitmap() : null;
        return fill instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) fill).getColor()
                : picture == null ? ((android.graphics.drawable.GradientDrawable) fill).getColor().getDefaultColor()
                : picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    /** The same for two colours: a word's and a drawn pixel's under it. */
    public static double contrast(int front, int back) {
        double a = luminance(front), b = luminance(back);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    private static double luminance(int colour) {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double l = 0;
        for (int i = 0; i < 3; i++) {
            double c = ((colour >> (16 - 8 * i)) & 0xFF) / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }
}
