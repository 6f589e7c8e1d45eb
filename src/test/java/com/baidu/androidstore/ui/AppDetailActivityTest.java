package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app detail: the screen asks the store for one app (by doc id, or by package through the
 * market:// deep link), shows its name, version and comments, and lists related apps under it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Before
    public void setUp() {
        UiKit.ready();
    }

    private static String nameOf(AppDetailActivity activity) {
        TextView name = (TextView) activity.findViewById(R.id.tv_app_detail_name);
        // Returns null while the header is not yet in the layout, so the waits poll rather than
        // throwing.
        return name == null ? null : String.valueOf(name.getText());
    }

    @Test
    public void showsTheAppAndItsRelatedApps() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class);
        intent.putExtra("app_id", "10001");
        final AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent)
                .setup().get();
        // the header (name, version ...) joins the screen once the app's data is bound
        UiKit.await(() -> "Pocket Notes".equals(nameOf(activity)));
        TextView version = (TextView) activity.findViewById(R.id.tv_app_detail_version_publisher);
        // The expected text fixes the exact form, with no space after "Version:" and " | " before
        // the publisher.
        assertEquals("Version:3.2.2 | Green Leaf Apps", String.valueOf(version.getText()));
        ScrollLoadMoreListView related = (ScrollLoadMoreListView) activity.findViewById(R.id.app_detail_related_list);
        // A list with header views counts them in its adapter, so a count above the header count
        // means at least one related app row.
        assertTrue(related.getAdapter().getCount() > related.getHeaderViewsCount());
    }

    @Test
    public void deepLinkLooksTheAppUpByPackage() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pocketnotes"));
        final AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent)
                .setup().get();
        // the header (name, version ...) joins the screen once the app's data is bound
        UiKit.await(() -> "Pocket Notes".equals(nameOf(activity)));
    }

    @Test
    public void anUnknownDeepLinkAppLeavesTheScreen() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.nosuchapp"));
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class, intent)
                .setup();
        final AppDetailActivity activity = controller.get();
        // An unknown package ends the screen. The toast text below tells the user why.
        UiKit.await(activity::isFinishing);
        assertEquals("This app could not be found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherAppOpenedOnTheScreenShowsOnlyItsComments() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class);
        intent.putExtra("app_id", "10001");
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class, intent)
                .setup();
        final AppDetailActivity activity = controller.get();
        UiKit.await(() -> "Pocket Notes".equals(nameOf(activity)));
        // The container is looked up once and checked again after the new intent, so its children
        // must be replaced in place: 2 becomes 1, not 3.
        android.view.ViewGroup comments = (android.view.ViewGroup) activity.findViewById(R.id.ll_app_detail_comment);
        assertEquals(2, comments.getChildCount());

        // the open detail screen is sent another app (it has one comment)
        Intent next = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class);
        next.putExtra("app_id", "10024");
        // newIntent hands the intent to the existing activity's onNewIntent instead of building a
        // second screen.
        controller.newIntent(next);
        UiKit.await(() -> "Number Path".equals(nameOf(activity)));
        assertEquals(1, comments.getChildCount());
    }
}
