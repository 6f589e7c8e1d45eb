package com.baidu.androidstore.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.baidu.androidstore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing from the share dialog: "more" hands the message and link to any app that takes text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static ShareInfoValues info() {
        return new ShareInfoBuilder().setShareTitle("App Store")
                .setFacebookShare(0, "Look", "http://img.example/a.png", "A title", "A caption", "http://store.example/a", false)
                .setTwitterShare("Try this store", "http://store.example/a", false).build();
    }

    @Test
    public void moreSharesTheMessageAndLinkThroughTheChooser() {
        ShareController controller = new ShareController(activity, 2);
        controller.setShareInfo(info());
        controller.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.rl_share_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try this store http://store.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("App Store", send.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void nothingIsShownWithoutShareInfo() {
        new ShareController(activity, 2).show();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
