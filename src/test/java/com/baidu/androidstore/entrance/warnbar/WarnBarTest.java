package com.baidu.androidstore.entrance.warnbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.widget.WarnBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the home screen's warn bars. Without a network the network bar shows (its tap opens the
 * system settings); the feedback bar of the card list shows when a feedback reply comes and its
 * tap opens the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WarnBarTest {
    private Application app;

    @Before
    public void setUp() {
        app = HomeKit.prepare();
        TestStatics.renew(NetworkManager.class, () -> NetworkManager.getInstance(app));
        AppConfig.getInstance(app).markMustHavePopupShown();
    }

    @Test
    public void withoutANetworkTheNetworkBarShowsAndOpensSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The network goes as the system tells it: a start-up request of the app may already have
        // built NetworkManager while the network was up, and the broadcast brings it up to date.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WarnBar bar = home.findViewById(R.id.warn_bar);
        assertTrue(HomeKit.idleUntil(10, () -> bar.getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.warn_bar_apps_waiting_network),
                bar.getDescTextView().getText().toString());

        bar.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Settings.ACTION_SETTINGS, next.getAction());
    }

    @Test
    public void withANetworkNoBarShows() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeKit.idle(3);
        assertFalse(HomeKit.visible(home.findViewById(R.id.warn_bar)));
    }

    @Test
    public void aFeedbackReplyShowsTheFeedbackBarWhichOpensFeedback() throws Exception {
        HomeKit.launchToHome();
        // the home screen made again, as after a configuration change
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(HomeKit.idleUntil(10,
                () -> !HomeKit.find(home.findViewById(R.id.tab_viewpager), WarnBar.class).isEmpty()));
        WarnBar bar = HomeKit.find(home.findViewById(R.id.tab_viewpager), WarnBar.class).get(0);
        assertFalse(HomeKit.visible(bar));
        // what FeedbackReceiver sends when a reply comes
        app.sendBroadcast(new Intent("com.baidu.androidstore.feedback.show_new"));
        assertTrue(HomeKit.idleUntil(5, () -> HomeKit.visible(bar)));
        bar.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FeedbackMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
