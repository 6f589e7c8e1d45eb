package com.baidu.androidstore.content.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.widget.FeedTitle;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.widget.HorizontalNavView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storeserver.AccountFamily;

/**
 * The home's community tab: the forum list with each forum's icon, a thread a logged-in user
 * posts there, named by the account, and a thread's replies, each named by who answered whom.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityForumsTest {

    @Test
    public void forumsShowTheirIconsAndAPostShowsItsAuthorsName() throws Exception {
        // A user of a country the user services serve, logged in.
        LocaleManager.setCountryCode(HomeKit.prepare(), "id");
        AccountFamily server = AccountKit.server();
        MainActivity home = HomeKit.launchToHome();
        String phone = AccountKit.register(server, "secret1");
        AccountKit.await(() -> UserManager.getInstance().isLoggedIn());
        LinearLayout tabs = ((HorizontalNavView) home.findViewById(HomeKit.id("hnv_tabs"))).getTabsContainer();
        tabs.getChildAt(3).performClick();
        GridView[] grid = new GridView[1];
        assertTrue(HomeKit.idleUntil(20, () -> {
            grid[0] = HomeKit.find(home.getWindow().getDecorView(), GridView.class).stream()
                    .filter(g -> g.getId() == R.id.grid_view && g.getChildCount() > 0).findFirst().orElse(null);
            // Each forum's own icon, not the loading picture.
            return grid[0] != null && HomeKit.find(grid[0], RecyclingImageView.class).stream()
                    .allMatch(icon -> icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable())
                            .getCreatedFromResId() != R.drawable.community_pic_loading);
        }));

        // The "Apps" forum, then its post button.
        grid[0].performItemClick(grid[0].getChildAt(1), 1, 1);
        CommunityFeedListActivity forum = (CommunityFeedListActivity) HomeKit.start(shadowOf(home).getNextStartedActivity());
        Intent forumIntent = forum.getIntent();
        // The forum's threads loaded (Ben's thread #14) before posting.
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.find(forum.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getId() == R.id.feed_content_tx && t.getText().toString().endsWith("#14"))));
        forum.findViewById(R.id.post_btn).performClick();
        CommunityNewPostAndReplyActivity composer =
                (CommunityNewPostAndReplyActivity) HomeKit.start(shadowOf(forum).getNextStartedActivity());
        ((EditText) composer.findViewById(R.id.edit_text)).setText("Hello from " + phone);
        composer.findViewById(R.id.right_btn).performClick();
        assertTrue(HomeKit.idleUntil(10, composer::isFinishing));

        // The forum it was posted from shows the new thread at once, named as the server names it.
        View[] row = new View[1];
        assertTrue(HomeKit.idleUntil(10, () -> (row[0] = HomeKit.find(forum.getWindow().getDecorView(), FeedTitle.class)
                .stream().map(title -> (View) title.getParent()).filter(r -> HomeKit.find(r, TextView.class).stream()
                        .anyMatch(t -> ("Hello from " + phone).contentEquals(t.getText())))
                .findFirst().orElse(null)) != null));
        assertEquals(phone, ((TextView) row[0].findViewById(R.id.user_name)).getText().toString());

        // Back in the forum, the thread is named by the account's stored name (its phone number).
        CommunityFeedListActivity again = (CommunityFeedListActivity) HomeKit.start(forumIntent);
        assertTrue(HomeKit.dump(again.getWindow().getDecorView()), HomeKit.idleUntil(10, () ->
                HomeKit.find(again.getWindow().getDecorView(), TextView.class).stream()
                        .anyMatch(t -> phone.equals(t.getText().toString()))));
    }

    @Test
    public void aReplyIsNamedByItsAuthorAndTheOneItAnswers() throws Exception {
        LocaleManager.setCountryCode(HomeKit.prepare(), "id");
        AccountKit.server();
        MainActivity home = HomeKit.launchToHome();
        ((HorizontalNavView) home.findViewById(HomeKit.id("hnv_tabs"))).getTabsContainer().getChildAt(3).performClick();
        GridView[] grid = new GridView[1];
        // The forums' grid (the home's cards have grids too), then its "Apps" forum.
        assertTrue(HomeKit.idleUntil(20, () -> (grid[0] = HomeKit.find(home.getWindow().getDecorView(), GridView.class)
                .stream().filter(g -> HomeKit.find(g, TextView.class).stream().anyMatch(t -> "Apps".contentEquals(t.getText())))
                .findFirst().orElse(null)) != null));
        grid[0].performItemClick(grid[0].getChildAt(1), 1, 1);
        CommunityFeedListActivity forum = (CommunityFeedListActivity) HomeKit.start(shadowOf(home).getNextStartedActivity());
        // The back mark shows on the forum's dark cover.
        GradientDrawable back = (GradientDrawable) ((ImageView) forum.findViewById(R.id.back_arrow)).getDrawable().getCurrent();
        View cover = ((ViewGroup) forum.findViewById(R.id.cover)).getChildAt(0);
        assertTrue(HomeKit.contrast(back.getColor().getDefaultColor(), ((ColorDrawable) cover.getBackground()).getColor()) >= 3);

        // In the "Apps" forum, Ben's thread #14, which Chen answered.
        TextView[] thread = new TextView[1];
        assertTrue(HomeKit.idleUntil(10, () -> (thread[0] = HomeKit.find(forum.getWindow().getDecorView(), TextView.class)
                .stream().filter(t -> t.getId() == R.id.feed_content_tx && t.getText().toString().endsWith("#14"))
                .findFirst().orElse(null)) != null));
        thread[0].performClick();
        CommunityFeedDetailActivity detail = (CommunityFeedDetailActivity) HomeKit.start(shadowOf(forum).getNextStartedActivity());
        assertTrue(HomeKit.dump(detail.getWindow().getDecorView()), HomeKit.idleUntil(10, () ->
                HomeKit.shows(detail.getWindow().getDecorView(), "Chen replied to Ben")));
    }
}
