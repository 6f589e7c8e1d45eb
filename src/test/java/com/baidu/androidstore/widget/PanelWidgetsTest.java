/*
 * Exercises custom list-row, panel, scroll, image and dialog widgets on their own, outside their
 * screens. Each test inflates or constructs a widget, lays it out at a fixed size and drives it
 * through public methods, touch events or scrolls. It then checks visibility, geometry, scale and
 * listener calls. Animations and drag settling are advanced by idling the main looper for a set
 * time. The listener helpers Calls, PanelCalls and EdgeCalls record calls as strings or counts, so
 * an order is checked in one assertion.
 */
package com.baidu.androidstore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The list-row and panel widgets of the app-manager screens: the sliding action row of the
 * download/installed/my-apps lists, the main screen's offline panel, the featured page's bottom
 * detection and the pinned headers of the artist list.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures with EXACTLY specs and lays out at the origin, so the view gets exactly w by h
     * without needing a parent or a window.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** Records the order of the two ScrollListener calls. */
    static final class Calls implements ScrollListener {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onScrollStart() {
            seen.add("start");
        }

        @Override
        public void onScrollEnd() {
            seen.add("end");
        }
    }

    @Test
    public void actionRowSlidesItsPanelOpenAndClosed() {
        ActionMoreItemView row = (ActionMoreItemView) LayoutInflater.from(context)
                .inflate(R.layout.listview_action_more_item_view, null, false);
        // The row's content comes from the install item layout. The action panel belongs to the
        // row's own layout and stays GONE until an animation opens it.
        row.inflateLayout(R.layout.listview_install_item);
        View panel = row.getActionPanel();
        assertNotNull("the row layout has the action panel", panel);
        assertEquals(R.id.action_more_layout, panel.getId());
        assertEquals("closed until asked", View.GONE, panel.getVisibility());

        // Setting only the first action leaves the second action's container GONE. The icon is
        // placed as the label's top compound drawable, index 1 of left, top, right, bottom.
        row.setFirstAction(R.drawable.btn_delete_action, R.string.alert_dialog_cancel_button);
        TextView label = (TextView) row.findViewById(R.id.action_more_first);
        assertEquals(context.getString(R.string.alert_dialog_cancel_button), label.getText());
        assertNotNull("the icon sits above the label", label.getCompoundDrawables()[1]);
        assertEquals(View.GONE, row.findViewById(R.id.rl_action_more_second).getVisibility());
        layout(row, 480, 400);

        Calls open = new Calls();
        row.animateShow(open);
        // The looper is paused, so idling ANIM_DURATION plus 100 ms lets the animation run to its
        // end and report both start and end.
        ShadowLooper.idleMainLooper(ActionMoreItemView.ANIM_DURATION + 100, TimeUnit.MILLISECONDS);
        assertEquals("[start, end]", open.seen.toString());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(row.isExpanded());
        // Once open, the panel's layout height is WRAP_CONTENT again, so it sizes to its content
        // rather than to any height set during the animation.
        assertEquals("height back to wrap_content", ViewGroup.LayoutParams.WRAP_CONTENT,
                panel.getLayoutParams().height);

        Calls close = new Calls();
        row.animateHide(close);
        ShadowLooper.idleMainLooper(ActionMoreItemView.ANIM_DURATION + 100, TimeUnit.MILLISECONDS);
        assertEquals("[start, end]", close.seen.toString());
        assertEquals(View.GONE, panel.getVisibility());

        // Hiding a closed row reports both calls at once; hide() closes without calls.
        Calls again = new Calls();
        row.animateHide(again);
        assertEquals("[start, end]", again.seen.toString());
        // hide() straight after animateShow ends with the panel GONE, even after the looper has
        // run past the animation time.
        row.animateShow(new Calls());
        row.hide();
        ShadowLooper.idleMainLooper(ActionMoreItemView.ANIM_DURATION + 100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());

        // The enabled flag is applied to the first action's container and can be turned back on.
        row.setEnabledMoreAction(false);
        assertFalse(row.findViewById(R.id.rl_action_more_first).isEnabled());
        row.setEnabledMoreAction(true);
        assertTrue(row.findViewById(R.id.rl_action_more_first).isEnabled());
    }

    @Test
    public void actionRowWithoutPanelStillAnswers() {
        // Built in code without the row layout, the row has no action panel. animateShow still
        // reports start and end at once, and the row does not count as expanded.
        ActionMoreItemView row = new ActionMoreItemView(context);
        Calls calls = new Calls();
        row.animateShow(calls);
        assertEquals("[start, end]", calls.seen.toString());
        assertFalse(row.isExpanded());
    }

    /** Records panel states. */
    static final class PanelCalls implements PanelStateListener {
        final List<String> seen = new ArrayList<String>();

        /**
         * Intermediate offsets are ignored; only end states are recorded, so the sequence stays
         * short.
         */
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
            seen.add("collapsed");
        }

        @Override
        public void onPanelExpanded(View panel) {
            seen.add("expanded");
        }

        @Override
        public void onPanelAnchored(View panel) {
            seen.add("anchored");
        }
    }

    /** Runs the drag helper's settling as the frames of a drawn window would. */
    private static void settle(SlidingUpPanelLayout layout) {
        // At most 200 frames of 16 ms, about 3.2 s of looper time. Each frame calls computeScroll
        // to advance the drag helper. The loop returns early once the helper's drag state reads 0.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
            if (layout.dragHelper.getViewDragState() == 0) {
                return;
            }
        }
    }

    @Test
    public void offlinePanelExpandsAndCollapses() {
        // Attached to a window, as in MainActivity: the drag helper ends its settling with a post.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingUpPanelLayout layout = (SlidingUpPanelLayout) LayoutInflater.from(activity)
                .inflate(R.layout.offline_panel, null, false);
        activity.setContentView(layout);
        // Idling runs the first layout pass, so the layout has a height before it is read.
        ShadowLooper.idleMainLooper();
        View content = layout.findViewById(R.id.offline_slideContent);
        PanelCalls calls = new PanelCalls();
        layout.setPanelSlideListener(calls);
        // The content's top padding is given as the touch-free band that the touch check below
        // exercises.
        layout.setTouchdisablePaddingTop(content.getPaddingTop());
        int height = layout.getHeight();
        assertTrue(height > 0);
        assertTrue(layout.isCollapsed());
        assertEquals("collapsed: the panel waits below the bottom edge", height, content.getTop());

        // Sliding is turned off, yet expandPanel still returns true and settles, so the
        // programmatic expand does not depend on that flag.
        layout.setSlidingEnabled(false);
        assertTrue(layout.expandPanel());
        settle(layout);
        assertEquals("[expanded]", calls.seen.toString());
        assertTrue(layout.isExpanded());
        assertEquals(0, content.getTop());
        assertEquals(0f, layout.getSlideOffset(), 0.001f);

        // A touch in the panel's transparent top band passes through.
        layout.setSlidingEnabled(true);
        long now = SystemClock.uptimeMillis();
        // The down event at half the top padding falls inside that band. Both
        // onInterceptTouchEvent and onTouchEvent return false, so the touch is left to views
        // beneath.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100,
                content.getPaddingTop() / 2f, 0);
        assertFalse(layout.onInterceptTouchEvent(down));
        assertFalse(layout.onTouchEvent(down));
        down.recycle();

        // collapsePanel settles back to the starting top, which equals the layout height, and adds
        // "collapsed" after "expanded".
        layout.collapsePanel();
        settle(layout);
        assertEquals("[expanded, collapsed]", calls.seen.toString());
        assertEquals(height, content.getTop());
    }

    @Test
    public void panelExpandedBeforeLayoutOpensOnFirstLayout() {
        SlidingUpPanelLayout layout = (SlidingUpPanelLayout) LayoutInflater.from(context)
                .inflate(R.layout.offline_panel, null, false);
        PanelCalls calls = new PanelCalls();
        layout.setPanelSlideListener(calls);
        // Expanding before any layout reports nothing yet. The first layout then places the
        // content at top 0 and only at that point reports expanded.
        layout.expandPanel();
        assertEquals("[]", calls.seen.toString());
        layout(layout, 480, 800);
        assertEquals("[expanded]", calls.seen.toString());
        assertEquals(0, layout.findViewById(R.id.offline_slideContent).getTop());
    }

    /** Counts DialogStateListener calls. */
    static final class EdgeCalls implements DialogStateListener {
        /**
         * By the test's checks, onBackExhausted counts arrivals at the bottom and onShow counts
         * arrivals at the top.
         */
        int bottom;
        int top;

        @Override
        public void onShow() {
            top++;
        }

        @Override
        public void onBackExhausted() {
            bottom++;
        }
    }

    @Test
    public void bottomScrollViewReportsEachArrivalAtTheBottomOnce() {
        BottomScrollView scroll = new BottomScrollView(context);
        LinearLayout tall = new LinearLayout(context);
        // 2000 px of content in an 800 px viewport gives a maximum scroll of 2000 − 800 = 1200.
        scroll.addView(tall, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        EdgeCalls calls = new EdgeCalls();
        scroll.setOnScrollStateChangedListener(calls);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 800);
        // The child is laid out at its full 2000 px here, so the scroll view has content of that
        // height to scroll over.
        tall.layout(0, 0, 480, 2000);

        // 600 is midway, so there is no call. 1200 is the maximum, giving one bottom call. Going
        // to 1100 and back to 1200 is a fresh arrival, so bottom becomes 2. Scrolling to 0 gives
        // one top call.
        scroll.scrollTo(0, 600);
        assertEquals(0, calls.bottom);
        scroll.scrollTo(0, 1200);
        assertEquals(1, calls.bottom);
        assertTrue(scroll.isScrolledToBottom());
        scroll.scrollTo(0, 1100);
        scroll.scrollTo(0, 1200);
        assertEquals("a new arrival counts again", 2, calls.bottom);
        scroll.scrollTo(0, 0);
        assertEquals(1, calls.top);
    }

    /** Rows of 100 px; every fifth row (0, 5, 10...) is a header of view type 1. */
    static final class SectionAdapter extends BaseAdapter {
        final Context context;

        SectionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // 40 rows of 100 px each, so the 800 px list shows 8 rows at a time.
            return 40;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 5, 10, ... are headers; for example, row 7 falls under the header at 5.
            return position % 5 == 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused when one is passed in. Headers and rows share that
            // class and differ only in their text.
            TextView tv = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(context);
            tv.setText(getItemViewType(position) == 1 ? "section " + position / 5 : "row " + position);
            tv.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return tv;
        }
    }

    @Test
    public void pinnedListPinsTheCurrentSectionHeader() {
        PinnedSectionListView list = new PinnedSectionListView(context);
        list.setAdapter(new SectionAdapter(context));
        layout(list, 480, 800);
        // At the top, header 0 is itself the first visible row, so nothing is pinned.
        assertFalse("the first header is in place", list.isSectionPinned());

        // With row 7 first, its header at 5 has scrolled off and gets pinned. With row 10 first,
        // the header is itself first visible, so no pin is needed.
        list.setSelectionFromTop(7, 0);
        layout(list, 480, 800);
        assertEquals(7, list.getFirstVisiblePosition());
        assertTrue(list.isSectionPinned());
        assertEquals("row 7 belongs to the header at 5", 5, list.getPinnedPosition());

        list.setSelectionFromTop(10, 0);
        layout(list, 480, 800);
        assertFalse("a header at the top needs no pin", list.isSectionPinned());
    }

    @Test
    public void anAdjustedBannerTakesItsHeightFromItsWidth() {
        AdjustRecyclingImageView banner = new AdjustRecyclingImageView(context);
        // In adjust mode 2 at an exact width of 400, the 200x50 bitmap scales by 400/200 = 2. That
        // gives a height of 50 × 2 = 100, within the AT_MOST limit of 1000.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 50,
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.drawable.BitmapDrawable drawable =
                new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap);
        // Setting the target density to the bitmap's own density keeps the drawable at its 200x50
        // pixel size, without density scaling.
        drawable.setTargetDensity(bitmap.getDensity());
        banner.setImageDrawable(drawable);
        banner.setAdjustMode(2);
        banner.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(400, banner.getMeasuredWidth());
        assertEquals("200x50 shown 400 wide", 100, banner.getMeasuredHeight());
    }

    @Test
    public void aPictureRecycledOffTheWindowStillTellsItsListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        activity.setContentView(row);
        com.nostra13.universalimageloader.view.RecyclingImageView image =
                new com.nostra13.universalimageloader.view.RecyclingImageView(activity);
        row.addView(image);
        final List<String> loaded = new ArrayList<String>();
        // Only completions are recorded; the test waits for the new URI to appear among them.
        image.setImageLoadingListener(new com.nostra13.universalimageloader.core.listener.DrawableLoadingListener() {
            public void onLoadingStarted(String uri, View view) {}
            public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason r) {}
            public void onLoadingComplete(String uri, View view, com.nostra13.universalimageloader.view.RecyclingDrawable image) {
                loaded.add(uri);
            }
            public void onLoadingCancelled(String uri, View view) {}
        });
        // as a list recycles a row: taken off the window, given its next picture, put back
        row.removeView(image);
        final String url = "drawable://" + R.drawable.ac_screen_offline;
        image.setImageUrl(url);
        row.addView(image);
        // The wait passes only if the load completes and is reported, although the view was off
        // the window when its URL was set.
        com.baidu.androidstore.TestStatics.await(30, () -> loaded.contains(url));
    }

    @Test
    public void theBigImageZoomsOnDoubleTapAndResets() {
        com.baidu.androidstore.widget.image.GestureImageView image =
                new com.baidu.androidstore.widget.image.GestureImageView(context);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(400, 200,
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.drawable.BitmapDrawable drawable =
                new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap);
        drawable.setTargetDensity(bitmap.getDensity());
        image.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        image.setImageDrawable(drawable);
        // A 400x200 bitmap fitted into a 200x400 view scales by 200/400 = 0.5, giving a 200x100
        // picture whose centre x is 200/2 = 100.
        layout(image, 200, 400);
        assertEquals("fitted to the width", 0.5f, image.getScale(), 0.001f);
        assertEquals(100f, image.getCenterX(), 0.001f);
        assertFalse(image.isZoomed());

        long t = SystemClock.uptimeMillis();
        // Two down/up taps at the same point, 100 ms apart, make a double tap. It zooms to scale
        // 1, the bitmap's own size.
        for (int i = 0; i < 2; i++) {
            MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0);
            MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 200, 0);
            image.onTouchEvent(down);
            image.onTouchEvent(up);
            down.recycle();
            up.recycle();
            t += 100;
        }
        assertTrue(image.isZoomed());
        assertEquals(1f, image.getScale(), 0.001f);

        // reset drops the zoom and returns to the fitted scale of 0.5.
        image.reset();
        assertFalse(image.isZoomed());
        assertEquals(0.5f, image.getScale(), 0.001f);

        // With touch disabled, a down event no longer changes the zoom.
        image.setEnableTouch(false);
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0);
        image.onTouchEvent(down);
        down.recycle();
        assertFalse(image.isZoomed());
    }

    @Test
    public void theRingDialogShowsTheRingtone() {
        com.baidu.androidstore.model.Ringtone ring = new com.baidu.androidstore.model.Ringtone();
        ring.setName("Morning Bell");
        ring.setArtist("The Chimes");
        ring.setPrice("0.99");
        RingDialogView view = (RingDialogView) RingDialogView.create(context);
        // With only name, artist and price set, the get button stays disabled and the validity row
        // stays GONE.
        view.setRing(ring);
        assertEquals("Morning Bell",
                ((TextView) view.findViewById(R.id.ring_dialog_name)).getText().toString());
        assertEquals("no page to open", false, view.findViewById(R.id.ring_dialog_get).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.ring_dialog_validity).getVisibility());
    }
}
