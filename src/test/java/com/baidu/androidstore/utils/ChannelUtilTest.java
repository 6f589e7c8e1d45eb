package com.baidu.androidstore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.androidstore.TestStatics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    @Test
    public void channelComesFromMetaDataAndIsKeptInTheChannelFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start-up alert request (AlertWindowManager.start) resolves the channel for its
        // headers on a worker thread: once it has (its URL is set after them), it can no longer
        // cache the channel it saw before the meta-data below.
        java.lang.reflect.Field task = com.baidu.androidstore.entrance.alertwindow.AlertWindowManager.class
                .getDeclaredField("task");
        task.setAccessible(true);
        com.baidu.androidstore.net.request.Request startup = (com.baidu.androidstore.net.request.Request)
                task.get(com.baidu.androidstore.entrance.alertwindow.AlertWindowManager.getInstance());
        for (long end = System.currentTimeMillis() + 10000;
                startup != null && startup.getUrl() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        TestStatics.clear(ChannelUtil.class, "cachedChannel", "cachedStoredChannel");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        meta.putString("com.baidu.androidstore.channel", " store  partner\t1 ");
        info.applicationInfo.metaData = meta;

        // Outer blanks are trimmed and inner ones become '_'.
        assertEquals("store__partner_1", ChannelUtil.getChannel(app));
        // The origin channel is resolved once, saved in the prefs and in the shared channel file.
        assertEquals("store__partner_1", ChannelUtil.resolveChannel(app));
        java.lang.reflect.Field path = ChannelUtil.class.getDeclaredField("channelFilePath");
        path.setAccessible(true);
        File file = new File((String) path.get(null));
        assertTrue(file.exists());
        assertEquals("store__partner_1", FileUtils.readStringFromFile(file.getPath()).trim());
        assertEquals("store__partner_1",
                com.baidu.androidstore.config.AppConfig.getInstance(app).getOriginChannel());
    }
}
