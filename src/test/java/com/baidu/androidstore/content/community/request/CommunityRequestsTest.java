package com.baidu.androidstore.content.community.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;

import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.content.community.data.CommentListInfo;
import com.baidu.androidstore.content.community.data.CommonResultInfo;
import com.baidu.androidstore.content.community.data.FeedDetailInfo;
import com.baidu.androidstore.content.community.data.FeedListInfo;
import com.baidu.androidstore.content.community.adapter.FeedViewHolder;
import com.baidu.androidstore.content.community.adapter.PicGridAdapter;
import com.baidu.androidstore.content.community.ui.CommunityNewPostAndReplyActivity;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The community's requests against the bbs family of the servers' replacement: the forum pages, a
 * new thread coming back in its forum and in "my posts", replies and likes. The family keeps what
 * is posted for the whole run, so each check compares with what it read before. Then from the
 * home's community tab: a thread's like button, and a picture added to a new post, from the album
 * or from the camera.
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

    /** From the app's start: the home's community tab, with a user logged in when asked. */
    private static View communityTab(boolean loggedIn) throws Exception {
        HomeKit.prepare();
        if (loggedIn) {
            AccountKit.loggedIn();
        }
        return HomeKit.openTab(HomeKit.launchToHome(), "COMMUNITY").getView();
    }

    @Test
    public void aThreadNobodyLikedShowsItsLikeButton() throws Exception {
        View page = communityTab(false);
        Activity home = (Activity) page.getContext();
        ListView threads = ((PullToRefreshListView) page.findViewById(R.id.hot_thread)).getRefreshableView();
        View[] row = new View[1];
        assertTrue(HomeKit.idleUntil(10, () -> {
            for (int i = 0; i < threads.getChildCount() && row[0] == null; i++) {
                row[0] = threads.getChildAt(i).getTag() instanceof FeedViewHolder ? threads.getChildAt(i) : null;
            }
            return row[0] != null;
        }));
        threads.performItemClick(row[0], threads.getPositionForView(row[0]), 0);
        Activity thread = HomeKit.start(shadowOf(home).getNextStartedActivity());
        View title = thread.findViewById(R.id.feed_title);
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.find(title, TextView.class).stream()
                .anyMatch(t -> t.getText().length() > 0)));
        assertTrue(thread.findViewById(R.id.btn_like).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picture as the platform does
    public void aPictureFromTheAlbumJoinsANewPost() throws Exception {
        View page = communityTab(true);
        Activity home = (Activity) page.getContext();
        GridView forums = page.findViewById(R.id.grid_view);
        assertTrue(HomeKit.idleUntil(10, () -> forums.getChildCount() > 0));
        forums.performItemClick(forums.getChildAt(0), 0, 0);
        Activity forum = HomeKit.start(shadowOf(home).getNextStartedActivity());
        HomeKit.idle(2);
        forum.findViewById(R.id.post_btn).performClick();
        Activity post = HomeKit.start(shadowOf(forum).getNextStartedActivity());
        GridView pictures = post.findViewById(R.id.pictures);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0); // the add cell, then "select from album"
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        File png = new File(post.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // the picture, then the add cell
        assertEquals(2, pictures.getAdapter().getCount());
    }

    @Test
    public void aPhotoTakenWhileTheNewPostWasRecreatedJoinsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View page = communityTab(true);
        Activity home = (Activity) page.getContext();
        GridView forums = page.findViewById(R.id.grid_view);
        assertTrue(HomeKit.idleUntil(10, () -> forums.getChildCount() > 0));
        forums.performItemClick(forums.getChildAt(0), 0, 0);
        Activity forum = HomeKit.start(shadowOf(home).getNextStartedActivity());
        forum.findViewById(R.id.post_btn).performClick();
        ActivityController<CommunityNewPostAndReplyActivity> composer = Robolectric.buildActivity(
                CommunityNewPostAndReplyActivity.class, shadowOf(forum).getNextStartedActivity()).setup();
        GridView add = composer.get().findViewById(R.id.pictures);
        add.performItemClick(add.getChildAt(0), 0, 0); // the add cell, then "take picture"
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        Intent camera = shadowOf(composer.get()).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The system recreates the new post while the camera is open.
        composer.recreate();
        Activity post = composer.get();
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        GridView pictures = post.findViewById(R.id.pictures);
        assertEquals(photo.getAbsolutePath(),
                ((PicGridAdapter) pictures.getAdapter()).getImages().get(0).getFilePath());
    }
}
