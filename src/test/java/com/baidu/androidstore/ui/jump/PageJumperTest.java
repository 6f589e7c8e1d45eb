/*
 * Robolectric tests that call PageJumper.jumpToPageWithArgs and IntentValidator on the test
 * application, then read back the screen a jump started from the shadow application's record of
 * started activities. Each successful jump is followed by one call to next(), so assertions read
 * intents in the order the jumps were made. The installed-apps test seeds a fresh manager with one
 * package before jumping, then launches the intent and waits for that package's label. The
 * intent-URI test calls IntentValidator directly and starts nothing.
 */
package com.baidu.androidstore.ui.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.AppInstalledActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Page jumps: a jump's type picks the screen and its serial and params become the screen's
 * extras; intent: URIs open only what the app can resolve, without selector or URI grants, and
 * old screen names are routed to their new screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PageJumperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity removes the oldest recorded intent and returns null when none is
     * left, so call it exactly once per successful jump or later reads will get the wrong intent.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void jumpTypesOpenTheirScreens() {
        // Type 1 takes the app id from the serial argument; the trailing 5 is the same in every
        // call here.
        assertTrue(PageJumper.jumpToPageWithArgs(app, 1, "10001", "", "", 5));
        Intent detail = next();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10001", detail.getStringExtra("app_id"));

        // For type 2 the URL travels in the params argument and comes out as web_url.
        assertTrue(PageJumper.jumpToPageWithArgs(app, 2, "", "http://h5.appstore.example/score/shop", "Shop", 5));
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://h5.appstore.example/score/shop", web.getStringExtra("web_url"));

        // Type 8 chooses its screen by the params code: "1008" gives settings here, while "1006"
        // in the next test gives the installed list.
        assertTrue(PageJumper.jumpToPageWithArgs(app, 8, "", "1008", "", 5));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());

        // A serial that is not a number for type 315, and the unknown type 9999, both return
        // false, so no intent is read after them.
        assertFalse(PageJumper.jumpToPageWithArgs(app, 315, "not-a-number", "", "", 5));
        assertFalse(PageJumper.jumpToPageWithArgs(app, 9999, "", "", "", 5));
    }

    @Test
    public void theInstalledAppsJumpListsTheInstalledApps() throws Exception {
        // Fresh managers, then the install, then loadAllApps, so the install manager has the
        // seeded package before the installed screen reads it.
        AppKit.freshManagers();
        AppKit.install(app, "com.example.pocketnotes", 0, null, "Pocket Notes");
        AppInstallManager.getInstance(app).loadAllApps();

        assertTrue(PageJumper.jumpToPageWithArgs(app, 8, "", "1006", "", 5));
        Intent installed = next();
        assertEquals(AppInstalledActivity.class.getName(), installed.getComponent().getClassName());
        // The started intent is launched for real, and the test polls until the seeded label is
        // drawn on the page.
        View page = HomeKit.start(installed).getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(page, "Pocket Notes")));
    }

    @Test
    public void intentUrisAreCheckedAndCleaned() {
        // launchFlags 0x10000001 combines FLAG_ACTIVITY_NEW_TASK (0x10000000) with
        // FLAG_GRANT_READ_URI_PERMISSION (0x1); the asserts below expect the grant bit dropped and
        // the new-task bit kept.
        Intent settings = IntentValidator.parseJumpUri("intent:#Intent;component=" + app.getPackageName()
                + "/com.baidu.androidstore.ui.SettingsActivity;launchFlags=0x10000001;end");
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The class is named under the old ui package, yet the result points at
        // webview.WebViewActivity.
        Intent legacy = IntentValidator.parseJumpUri("intent:#Intent;component=" + app.getPackageName()
                + "/com.baidu.androidstore.ui.WebViewActivity;end");
        assertEquals(WebViewActivity.class.getName(), legacy.getComponent().getClassName());

        // A component the app cannot resolve yields null rather than an intent.
        assertNull(IntentValidator.parseJumpUri("intent:#Intent;component=" + app.getPackageName()
                + "/com.baidu.androidstore.ui.NoSuchActivity;end"));
        // canJumpByType only looks at type and text: type 13 accepts an intent URI even with an
        // unresolvable component, while type 1 with a plain id is refused.
        assertTrue(IntentValidator.canJumpByType(13, "intent:#Intent;component=x.y/.Z;end"));
        assertFalse(IntentValidator.canJumpByType(1, "10001"));
    }
}
