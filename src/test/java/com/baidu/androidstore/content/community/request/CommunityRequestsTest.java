package com.baidu.androidstore.content.community.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.content.community.data.CommentListInfo;
import com.baidu.androidstore.content.community.data.CommonResultInfo;
import com.baidu.androidstore.content.community.data.FeedDetailInfo;
import com.baidu.androidstore.content.community.data.FeedListInfo;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The community's requests against the bbs family of the servers' replacement: the forum pages, a
 * new thread coming back in its forum and in "my posts", replies and likes. The family keeps what
 * is posted for the whole run, so each check compares with what it read before.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityRequestsTest {
    private Context context;

    @Before
    public void setUp() {
        context = ContentKit.ready();
    }

    private static boolean run(com.baidu.androidstore.http.JsonHttpTask task) {
        return ContentKit.run(task);
    }

    private FeedListInfo forumPage(FeedListInfo page, boolean refresh) {
        FeedListRequest request = new FeedListRequest(context, page);
        request.setForumType(1);
        request.setEssence(refresh);
        request.setLang("en");
        assertTrue(run(request));
        return page;
    }

    private static FeedListInfo forum(int fid) {
        FeedListInfo info = new FeedListInfo();
        info.setTotalCount(fid);
        return info;
    }

    @Test
    public void forumPagesGoFromNewestToOlder() {
        FeedListInfo page = forumPage(forum(1), true);
        List<SingleFeedInfo> first = page.getFeeds();
        assertTrue(first.size() > 1);
        for (int i = 1; i < first.size(); i++) {
            assertTrue(first.get(i - 1).getThreadId() > first.get(i).getThreadId());
        }
        // Loading more continues below the last thread shown; this forum has no more.
        forumPage(page, false);
        assertTrue(page.getFeeds().isEmpty());
    }

    @Test
    public void postedThreadComesBackInItsForumAndInMyPosts() {
        SingleFeedInfo feed = new SingleFeedInfo();
        feed.setMessage2("Which launcher do you use?");
        CreateThreadRequest create = new CreateThreadRequest(context, 2, feed, 0, "en");
        assertTrue(run(create));
        assertTrue(feed.getThreadId() > 0);

        List<SingleFeedInfo> newest = forumPage(forum(2), true).getFeeds();
        assertEquals(feed.getThreadId(), newest.get(0).getThreadId());
        assertEquals("Which launcher do you use?", newest.get(0).getMessage2());

        FeedListInfo mine = new FeedListInfo();
        FeedThreadListRequest myPosts = new FeedThreadListRequest(context, mine);
        myPosts.setMode(0);
        myPosts.setEssence(true);
        assertTrue(run(myPosts));
        assertEquals(feed.getThreadId(), mine.getFeeds().get(0).getThreadId());
    }

    @Test
    public void replyAndLikeShowInTheThread() {
        FeedDetailInfo detail = new FeedDetailInfo();
        detail.setThreadId(2);
        assertTrue(run(new FeedDetailRequest(context, detail)));
        int repliesBefore = detail.getReplies();

        CreatePostRequest reply = new CreatePostRequest(context, detail.getFirstPost(), "Same here",
                null, 0, "en", null, "");
        assertTrue(run(reply));
        CommentListInfo comments = new CommentListInfo();
        comments.setTotalCount(2);
        assertTrue(run(new CommentListRequest(context, comments, 0, true)));
        assertEquals(repliesBefore + 1, comments.getComments().size());
        assertEquals("Same here", comments.getComments().get(repliesBefore).getCommentContent());

        SingleFeedInfo thread = new SingleFeedInfo();
        thread.setThreadId(2);
        assertTrue(run(new FeedActionRequest(context, thread, 1, 1, new CommonResultInfo(), "en")));
        FeedDetailInfo after = new FeedDetailInfo();
        after.setThreadId(2);
        assertTrue(run(new FeedDetailRequest(context, after)));
        assertTrue(after.isReputed());
        assertEquals(detail.getReputation() + 1, after.getReputation());
    }

    @Test
    public void unknownThreadAndEmptyPostFail() {
        FeedDetailInfo missing = new FeedDetailInfo();
        missing.setThreadId(9999);
        assertFalse(run(new FeedDetailRequest(context, missing)));

        SingleFeedInfo empty = new SingleFeedInfo();
        empty.setMessage2("");
        assertFalse(run(new CreateThreadRequest(context, 2, empty, 0, "en")));
        // Forum 4 does not take new threads.
        SingleFeedInfo closed = new SingleFeedInfo();
        closed.setMessage2("hello");
        assertFalse(run(new CreateThreadRequest(context, 4, closed, 0, "en")));
        assertEquals("posting is closed in this forum", closed.getMessage());
    }
}
