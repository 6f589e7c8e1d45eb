package com.baidu.androidstore.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.jump.JumpInfo;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.widget.StoreDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Operation dialogs: the list the store API gives (/Update/UpdateDesc2) is loaded by
 * OperationDialogManager; DialogLauncher shows a type-2 dialog with its texts for the current
 * language, whose button jumps to the page it names; the show limit, an unknown language and a
 * failed answer keep dialogs from showing.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationDialogTest {

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HttpTaskManager.getInstance().initContext(app);
        Field instance = OperationDialogManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new LocalServer().only("/Update/UpdateDesc2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String dialogs(String lang, int limit) {
        return "{\"retCode\":0,\"data\":[{\"type\":2,\"listId\":\"op-1\",\"later_interval\":0,\"limit_count\":" + limit
                + ",\"dialog\":[{\"lang\":\"" + lang + "\",\"img\":\"\",\"features\":[\"Try the new charts\",\"\"],"
                + "\"ng_bt_text\":\"Not now\",\"ps_bt_text\":\"Open\"}],"
                + "\"data\":{\"type\":1,\"serial\":\"10001\",\"name\":\"Chess\"}},"
                + "{\"type\":4,\"dialog\":[]}]}";
    }

    private OperationDialogManager load(String body, boolean ok) throws Exception {
        server.answer(200, body, false);
        final OperationDialogManager manager = OperationDialogManager.getInstance(app);
        manager.refresh();
        // a parsed answer ends the task (loadTask null); a failed one leaves it as it was
        LocalServer.await(() -> !server.seen.isEmpty() && (!ok || manager.loadTask == null));
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return manager;
    }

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

    @Test
    public void serverDialogShowsAndJumps() throws Exception {
        OperationDialogManager manager = load(dialogs(LocaleManager.getLocaleCode(app), 1), true);
        assertTrue(server.seen.get(0).uri.contains("_branch="));
        // type 4 is not a dialog type the app knows: only the type-2 one is kept
        assertEquals(1, manager.getDialogs().size());
        OperationDialogInfo info = manager.getDialogs().get(0);
        assertTrue(info.data instanceof JumpInfo);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogLauncher launcher = new DialogLauncher(activity);
        launcher.setInfo(info);
        assertTrue(launcher.show2());
        StoreDialog dialog = (StoreDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(findText(content, "Try the new charts"));
        assertEquals("Open", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Not now", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(AppDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("app_id"));
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // limit_count 1: shown once, never again
        assertFalse(launcher.show2());
    }

    @Test
    public void otherLanguageOrFailedAnswerShowsNothing() throws Exception {
        OperationDialogManager manager = load(dialogs("xx_YY", -1), true);
        assertEquals(1, manager.getDialogs().size());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogLauncher launcher = new DialogLauncher(activity);
        launcher.setInfo(manager.getDialogs().get(0));
        // no text for this language (the launcher wants the exact one)
        assertFalse(launcher.show2());

        // a failed answer keeps the dialogs already loaded
        server.seen.clear();
        load("{\"retCode\":5,\"msg\":\"busy\"}", false);
        assertEquals(1, manager.getDialogs().size());
    }
}
