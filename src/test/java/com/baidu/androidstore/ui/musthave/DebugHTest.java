package com.baidu.androidstore.ui.musthave;

import android.content.Context;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.request.AppOperationListRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugHTest {
    @Test
    public void debug() throws Exception {
        storeserver.StoreServer.start();
        Context ctx = RuntimeEnvironment.getApplication();
        AppOperationListRequest r = new AppOperationListRequest(ctx);
        r.setListId(44927);
        r.setReadCache(false);
        r.setWriteCache(false);
        Thread t = new Thread(() -> HttpTaskManager.getInstance().executeBlocking(r)); t.start(); t.join();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("APPS " + r.getApps() + " url=" + r.getUrl());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(r.getUrl()).openConnection();
        System.out.println("BODY " + new String(c.getInputStream().readAllBytes()).substring(0, 300));
    }
}
