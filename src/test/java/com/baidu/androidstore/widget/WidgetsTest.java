/*
 * Robolectric tests that build widgets from the app's widget package on the JVM, drive them with
 * taps, raw touch events or a measure-and-layout pass, and then read back what the views report.
 * Each test creates its own views on the activity field. JUnit makes a new test-class instance for
 * every test method, so no view state carries from one test to the next. The static layout helper
 * is what gives FlowLayout a width to wrap against and a height to check.
 */
package com.baidu.androidstore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.passport.ui.UserAccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Widgets the screens use: the home tab row follows its pager and shows the tapped page unless
 * its interceptor takes the tap; FlowLayout wraps its children into rows and keeps at most
 * maxLines of them; FooterGridView puts its footer on a row of its own after the items;
 * CircleImageView draws the image its layout names.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * setup() takes the activity through its create, start and resume steps, so views built on it
     * have a live window context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The width is fixed with EXACTLY so rows wrap at a known size. The height uses AT_MOST so the
     * view picks its own height up to the cap, which makes getMeasuredHeight reflect its content.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        // Layout runs at the measured height so that each child's top is set before it is read.
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void theTabRowShowsTheTappedPageUnlessIntercepted() {
        ViewPager pager = new ViewPager(activity, null);
        // The adapter's page count and titles decide how many tabs the row builds and what text
        // they show. Each page view is its own key, so isViewFromObject matches pages by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "Tab " + position;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        HorizontalNavView tabs = new HorizontalNavView(activity);
        tabs.setViewPager(pager);
        assertEquals(3, tabs.getTabsContainer().getChildCount());
        assertEquals("Tab 1", ((TextView) tabs.getTabsContainer().getChildAt(1)).getText());

        tabs.getTabsContainer().getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // An interceptor that returns true consumes the tap, so the following tap on tab 0 leaves
        // the pager on page 2.
        tabs.setClickInterceptor(view -> true);
        tabs.getTabsContainer().getChildAt(0).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aTapOnTheTouchPagerReportsItsPage() {
        TouchViewPager pager = new TouchViewPager(activity, null);
        activity.setContentView(pager);
        // A one-element array lets the lambda write the result. It starts at -1 so that a listener
        // that never fires fails the check.
        int[] tapped = {-1};
        pager.setOnSingleTouchListener(page -> tapped[0] = page);
        // A down and an up at the same point 50 ms apart make a tap. The pager has no adapter, so
        // its current page is still 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(0, tapped[0]);
    }

    @Test
    public void flowLayoutWrapsIntoRowsUpToMaxLines() {
        FlowLayout flow = new FlowLayout(activity);
        for (int i = 0; i < 5; i++) {
            View child = new View(activity);
            child.setLayoutParams(new ViewGroup.LayoutParams(100, 40));
            flow.addView(child);
        }
        flow.setMaxLines(3);
        // Two 100-pixel children fit in 250 pixels and a third would need 300. The five children
        // therefore fall into rows of 2, 2 and 1, and the expected sum implies a 5-pixel gap
        // between rows.
        layout(flow, 250, 1000);
        assertEquals(flow.getChildAt(1).getTop(), flow.getChildAt(0).getTop());
        assertTrue(flow.getChildAt(2).getTop() > flow.getChildAt(1).getTop());
        assertEquals(40 + 5 + 40 + 5 + 40, flow.getMeasuredHeight());

        // setMaxLines takes effect at the next measure; it asks for none itself.
        flow.setMaxLines(2);
        flow.requestLayout();
        layout(flow, 250, 1000);
        // With two lines allowed, the fifth child's row no longer counts toward the height.
        assertEquals(40 + 5 + 40, flow.getMeasuredHeight());
    }

    @Test
    public void theFooterTakesARowAfterTheItems() {
        FooterGridView grid = new FooterGridView(activity, null);
        grid.setNumColumns(3);
        TextView footer = new TextView(activity);
        grid.addFooterView(footer, "more", true);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c", "d"}));
        // 4 items fill two rows of 3 cells, the footer row adds 3 more
        assertEquals(9, grid.getAdapter().getCount());
        // Items sit at 0 to 3 and cells 4 and 5 pad the second row. The footer takes cell 6, and
        // cells 7 and 8 fill out its row.
        assertEquals("more", grid.getAdapter().getItem(6));
        assertTrue(grid.getAdapter().isEnabled(6));
        assertTrue(!grid.getAdapter().isEnabled(7));

        grid.removeFooterView(footer);
        // Removing the footer drops its whole row, leaving two rows of 3 cells.
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the avatar as the platform does
    public void theAccountScreenDrawsTheLayoutsAvatarInItsCircle() throws Exception {
        // a new account has no portrait, so the screen keeps the avatar its layout names
        AccountKit.register(AccountKit.server(), "secret1");
        UserAccountInfoActivity info = Robolectric.buildActivity(UserAccountInfoActivity.class).setup().get();
        View avatar = info.findViewById(R.id.iv_user_avatar);
        Bitmap drawing = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a bitmap of the avatar's own size lets the centre pixel be read. The centre
        // lies inside the circle whatever the corners hold.
        avatar.draw(new Canvas(drawing));
        // the placeholder's grey fills the circle
        assertEquals(0xFF90A4AE, drawing.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
    }
}
