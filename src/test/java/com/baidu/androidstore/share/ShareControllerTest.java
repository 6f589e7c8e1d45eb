/*
 * Tests sharing from an app detail screen whose data comes from the local StoreServer: the share
 * dialog's "more" entry must start a chooser that wraps an ACTION_SEND, with the app's name as
 * title and text made of "Try", the name, the summary and the download link. It must also close
 * the dialog. A ShareController that has no share info must show no dialog.
 */
package com.baidu.androidstore.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.ui.AppDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import storeserver.StoreServer;

/**
 * Sharing an app from its detail's share dialog: "more" hands the message and link to any app that
 * takes text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void moreSharesTheAppsMessageAndLinkFromItsDetail() throws Exception {
        StoreServer.start();
        // Drops idle pooled OkHttp connections, so the detail's requests open new connections to
        // the freshly started server.
        com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
        HttpTaskManager.getInstance().initContext(activity.getApplication());
        Intent intent = new Intent(activity, AppDetailActivity.class).putExtra("app_id", "10001");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        // The detail's data has arrived once the name view holds the served app's name; until
        // then, clicking share has nothing to share.
        TestStatics.await(30, () -> detail.findViewById(R.id.tv_app_detail_name) != null
                && "Pocket Notes".equals(String.valueOf(((TextView) detail.findViewById(R.id.tv_app_detail_name)).getText())));
        detail.findViewById(R.id.ib_app_detail_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Expected text, traced from the served app: "Try Pocket Notes: Notes in a tap" followed
        // by the apk link.
        dialog.findViewById(R.id.rl_share_more).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try Pocket Notes: Notes in a tap http://download.appstore.example/public/uploads/apk/com.example.pocketnotes_22.apk",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Pocket Notes", send.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void nothingIsShownWithoutShareInfo() {
        // No share info is ever given to this controller, so show must return without building a
        // dialog; getLatestDialog is null because this test has opened none before.
        new ShareController(activity, 2).show();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
