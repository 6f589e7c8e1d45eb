package com.baidu.androidstore.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.RootChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The root path as far as it goes without a rooted device: the request for root runs in
 * AppSilentActionService, su cannot run, the refusal is broadcast to AppManagerReceiver, which
 * keeps it, and the service stops once nothing is pending.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentActionTest {

    private Application app;

    @Before
    public void setUp() {
        AppKit.freshManagers();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aRootRequestThatSuCannotAnswerIsKeptAsRefused() throws Exception {
        AppManagerUtils.notifySilentAction(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppSilentActionService.class.getName(), start.getComponent().getClassName());
        AppActionInfo request = AppSilentActionService.getActionInfo(start);
        assertEquals(AppSilentActionService.ACTION_REQUEST_ROOT, request.action);

        final ServiceController<AppSilentActionService> service =
                Robolectric.buildService(AppSilentActionService.class, start).create()
                        .startCommand(0, 1);
        AppKit.await(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(RootChecker.isRootRefused(app));
        assertFalse(RootChecker.hasRootPermission(app));
        assertEquals(1, AppConfig.getInstance(app).getCancelRequestRootCount());
    }
}
