/*
 * Tests the internal storage check by sending its broadcast to the app's own receivers and idling
 * the main looper so the check runs. Then it looks up the notification by its id. With 5 of 100
 * blocks free the check has to post a notification that opens FastCleanActivity, and push the next
 * check more than a day ahead. With 50 of 100 free it posts nothing. setUp resets the device
 * before each test, so no notification carries over.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.baidu.androidstore.clean.CleanTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The storage alert: the application's start arms the storage check (StoreApplication runs
 * FastCleanManager.init), and the check tells the user when the free storage falls below the
 * notify percent while the app is not in front.
 */
@RunWith(RobolectricTestRunner.class)
public class FastCleanManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CleanTestSupport.freshDevice();
    }

    private Notification storageNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by the id the check posts under; it is null when nothing was
        // posted.
        return shadowOf(nm).getNotification(323132);
    }

    @Test
    public void lowStorageCheckNotifiesAndOpensTheJunkClean() {
        // 5 of 100 blocks free is below the notify percent.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 5, 5);

        // setPackage limits delivery to this app's receivers, which handle the check action.
        context.sendBroadcast(new Intent("check_internal_storage_action").setPackage(context.getPackageName()));
        // The receiver runs on the main looper; without idling it, the asserts would run before
        // any notification exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Notification notification = storageNotification();
        // The content PendingIntent's saved intent shows which screen the tap opens, and the extra
        // that marks where the user came from.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FastCleanActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("from_storage_not_enough_noti", open.getStringExtra("from"));
        // the next check is armed for about two days later
        assertTrue(com.baidu.androidstore.config.AppConfig.getInstance(context).getNextCheckInternalStorage()
                > System.currentTimeMillis() + 24 * 3600 * 1000L);
    }

    @Test
    public void enoughStorageStaysQuiet() {
        // 50 of 100 blocks free is above the notify percent, so the check keeps quiet.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);

        context.sendBroadcast(new Intent("check_internal_storage_action").setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(storageNotification());
    }
}
