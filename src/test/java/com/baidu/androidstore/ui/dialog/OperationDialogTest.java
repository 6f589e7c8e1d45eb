package com.baidu.androidstore.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.LauncherActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.widget.StoreDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Operation dialogs: the launch loads the store's dialogs for the app's branch (/Update/UpdateDesc2)
 * and the home screen shows them as it starts (MainActivity.onStart), with the texts for the
 * app's language; the button jumps to the page the dialog names. The show limit and a language
 * without texts keep a dialog from showing.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationDialogTest {

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static StoreDialog shownDialog() {
        return ShadowDialog.getLatestDialog() instanceof StoreDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (StoreDialog) ShadowDialog.getLatestDialog() : null;
    }

    /**
     * Launcher to home once the launch's request for the dialogs has answered: the home shows those
     * it has as it starts, and on a phone the splash's seconds give the answer that time.
     */
    private static MainActivity launchToHome(Application app) throws Exception {
        AppConfig.getInstance(app).markMustHavePopupShown();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(HomeKit.idleUntil(20, () -> shadowOf(launcher).peekNextStartedActivity() != null
                && !OperationDialogManager.getInstance(app).getDialogs().isEmpty()));
        return (MainActivity) HomeKit.start(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void theHomeScreenShowsTheServersDialogOnceAndItJumps() throws Exception {
        MainActivity home = launchToHome(HomeKit.prepare());
        assertTrue(HomeKit.idleUntil(10, () -> shownDialog() != null));
        StoreDialog dialog = shownDialog();
        // the show is counted once
        assertTrue(HomeKit.idleUntil(5, () -> TestStatics.recorded(home, "action").contains("68131281")));
        HomeKit.idle(2);
        assertEquals(1, TestStatics.recorded(home, "action").split("68131281", -1).length - 1);
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Kingdom Builder is this week's top game"));
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Not now", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10036", next.getStringExtra("app_id"));
        dialog.dismiss();

        // limit_count 1: the next start of the home screen shows it no more
        Robolectric.buildActivity(MainActivity.class).setup();
        HomeKit.idle(2);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLanguageWithoutTextsShowsNothing() throws Exception {
        Application app = HomeKit.prepare();
        // the branch stays "en", whose dialog has English texts only
        LocaleManager.setLocaleCode(app, "in_ID");
        launchToHome(app);
        HomeKit.idle(3);
        assertTrue(OperationDialogManager.getInstance(app).getDialogs().size() == 1);
        assertEquals(null, shownDialog());
    }
}
