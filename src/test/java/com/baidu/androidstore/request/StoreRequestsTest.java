package com.baidu.androidstore.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppCategoryOv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Store API requests: each task builds its URL on the store host, sends the common headers and
 * parses the answer into the models.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestsTest {
    private Context context;
    private LocalServer server;

    static class Result implements TaskCallback {
        volatile Integer success;
        volatile Integer failure;

        @Override
        public void onSuccess(int id) {
            success = id;
        }

        @Override
        public void onFailed(int id, int code) {
            failure = code;
        }

        boolean done() {
            return success != null || failure != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        HttpTaskManager.getInstance().initContext(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryListParsesIntoModels() throws Exception {
        server.answer(200, "{\"retCode\":0,\"data\":[{\"num\":12,\"cateid\":501,\"catename\":\"Games\","
                + "\"icon\":\"http://img.appstore.example/public/uploads/g.png\",\"description\":\"Race;Puzzle\"}]}", true);
        AppCategoryDataTask task = new AppCategoryDataTask(context, "game");
        Result result = new Result();
        task.setListener(result);
        HttpTaskManager.getInstance().execute(task);
        LocalServer.await(result::done);

        assertEquals(Integer.valueOf(0), result.success);
        LocalServer.Seen seen = server.seen.get(0);
        assertTrue(seen.uri, seen.uri.startsWith("http://store.example/index.php/Applist/GetCatetoryInfoList?"));
        assertTrue(seen.uri, seen.uri.contains("type=game"));
        assertNotNull(seen.headers.getFirst("log-model"));
        AppCategoryOv category = task.getCategories().get(0);
        assertEquals(501, category.getId());
        assertEquals("Games", category.getName());
        assertEquals("http://img.appstore.example/public/uploads/g.png", category.getIconUrl());
        assertEquals("Race;Puzzle", category.getDescription());
    }

    @Test
    public void hotWordsFailOnErrorAndFallBackToTheirCacheFile() throws Exception {
        server.answer(200, "{\"retCode\":0,\"data\":[{\"name\":\"chess\"},{\"name\":\"\"}]}", false)
                .answer(503, "", false);
        HotWordTask first = new HotWordTask(context, "7");
        Result ok = new Result();
        first.setListener(ok);
        HttpTaskManager.getInstance().execute(first);
        LocalServer.await(ok::done);
        assertEquals(Integer.valueOf(0), ok.success);
        assertEquals(1, first.getHotWords().size());
        assertEquals("chess", first.getHotWords().get(0).getName());
        assertTrue(server.seen.get(0).uri.contains("/Applist/GetHotWords?_branch="));

        HotWordTask second = new HotWordTask(context, "7");
        Result failed = new Result();
        second.setListener(failed);
        HttpTaskManager.getInstance().execute(second);
        LocalServer.await(failed::done);
        assertNull(failed.success);
        assertEquals(Integer.valueOf(3), failed.failure);
        // The earlier answer was written to the task's cache file and read back at start.
        assertEquals("chess", second.getHotWords().get(0).getName());
    }
}
