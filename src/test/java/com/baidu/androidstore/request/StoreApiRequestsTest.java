/*
 * Runs store API tasks through the statically imported TaskResult.run and checks the success code
 * 0, or a failure code, before reading the models each task parsed. The home list test feeds each
 * task the paging the previous one returned. The detail test posts a comment and reads the list
 * back, so it relies on the server counting the new comment.
 */
package com.baidu.androidstore.request;

import static com.baidu.androidstore.http.TaskResult.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.CategoryTagOv;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.HomeOvParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

/**
 * Store API requests of request/ that the servers' replacement answers from its catalogue: the
 * home list, an app's detail and its comments, search predictions and a category's tags.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreApiRequestsTest {
    private Context context;

    @Before
    public void setUp() {
        StoreServer.start();
        context = RuntimeEnvironment.getApplication();
        HttpTaskManager.getInstance().initContext(context);
    }

    @Test
    public void homeListPagesThroughEveryAppOnce() throws Exception {
        Set<String> names = new LinkedHashSet<>();
        // A null paging makes the first request go out without paging.
        PagingConfig paging = null;
        int pages = 0;
        // A new task for each page, linked only through the returned paging.
        do {
            HomeAppInfoTask task = new HomeAppInfoTask(context);
            task.setResultParser(new HomeOvParser());
            task.setPageInfo(paging);
            assertEquals(Integer.valueOf(0), run(task).success);
            for (Object item : task.getHomeResult().items) {
                // add returns false for a name already seen, so an app repeated on a later page
                // fails here.
                assertTrue("new app " + item, names.add(((AppInfoOv) item).getName()));
            }
            paging = task.getPageInfo();
            pages++;
        } while (paging.isHasMore() && pages < 5);
        // 38 apps, most downloaded first: 15 without paging, then pages of PagingConfig's 15.
        assertEquals(3, pages);
        assertEquals(38, names.size());
        assertEquals("Kingdom Builder", names.iterator().next());
    }

    @Test
    public void detailAndAPostedCommentComeBackFromTheServer() throws Exception {
        AppDetailTask detailTask = new AppDetailTask(context, null, "10001");
        assertEquals(Integer.valueOf(0), run(detailTask).success);
        AppInfoDetailOv detail = detailTask.getDetail();
        assertEquals("Pocket Notes", detail.getName());
        assertEquals("com.example.pocketnotes", detail.getPackageName());
        assertEquals(3, detail.getImages().size());
        assertTrue(detail.getRelatedApps().size() >= 3);
        // The total from the detail is the baseline the comment list must exceed by one.
        int before = detail.getCommentTotal();

        CommentInfoOv comment = new CommentInfoOv();
        comment.setResType(0);
        // The same resource type 0 and id are what the list request below asks for.
        comment.setResId("10001");
        comment.setScore(80);
        comment.setContent("Posted from the test");
        assertEquals(Integer.valueOf(0), run(new SentCommentTask(context, comment)).success);

        ObtainCommentListTask list = new ObtainCommentListTask(context, 0, "10001");
        list.setCount(10);
        assertEquals(Integer.valueOf(0), run(list).success);
        assertEquals(before + 1, list.getTotalCount());
        // The newly posted comment is expected at index 0 of the list.
        assertEquals("Posted from the test", list.getComments().get(0).getContent());
        assertEquals(80, list.getComments().get(0).getScore());

        // An empty comment is refused by the server, and the task reports the failure.
        CommentInfoOv empty = new CommentInfoOv();
        empty.setResId("10001");
        // Only the id is set, with no content or score; the task's failure code is expected to be
        // 4.
        assertEquals(Integer.valueOf(4), run(new SentCommentTask(context, empty)).failure);
    }

    @Test
    public void predictionPutsTheFirstAppFirstAndTagsListACategory() throws Exception {
        SearchPredictionRequest prediction = new SearchPredictionRequest(context);
        prediction.setKeyword("jewel");
        assertEquals(Integer.valueOf(0), run(prediction).success);
        List<SearchAppItem> results = prediction.getResults();
        // The first answer comes twice: as the selected app item, then as a plain prediction.
        assertEquals(2, results.size());
        assertTrue(results.get(0).selected);
        assertFalse(results.get(1).selected);
        assertEquals("Jewel Swap", results.get(0).app.getName());
        assertEquals("com.example.jewelswap", results.get(0).app.getPackageName());

        // Tags of category 202 come back in catalogue order, and the first belongs to group
        // 202301.
        ObtainTagDetailTask tags = new ObtainTagDetailTask(context, 202);
        assertEquals(Integer.valueOf(0), run(tags).success);
        List<String> names = new ArrayList<>();
        for (CategoryTagOv tag : tags.getTags()) {
            names.add(tag.getName());
        }
        assertEquals(java.util.Arrays.asList("Offline", "No ads", "Lightweight", "Multiplayer"), names);
        assertEquals(202301, tags.getTags().get(0).getGroupId());
    }
}
