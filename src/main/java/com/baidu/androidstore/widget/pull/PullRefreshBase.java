package com.baidu.androidstore.widget.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.widget.pull.loading.LoadingLayout;
import com.baidu.androidstore.widget.pull.loading.RotateLoadingLayout;

/**
 * A view that can be pulled down at its start to refresh: a loading header sits hidden above the
 * refreshable view, a pull at the view's top reveals it, and a release past its height asks the
 * listener to refresh (unless only pulling is wanted). onRefreshComplete hides it again.
 */
public abstract class PullRefreshBase<T extends View> extends FrameLayout {

    private static final float FRICTION = 2.0f;
    private static final long MESSAGE_MILLIS = 1000;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    protected final T refreshableView;
    private final LoadingLayout headerLayout;
    private PullMode mode;
    private OnPullRefreshListener refreshListener;
    private boolean onlyPullNotRefresh;
    private int state = STATE_RESET;
    private final int touchSlop;
    private float initialY;
    private float lastY;
    private float lastX;
    private boolean beingDragged;

    public PullRefreshBase(Context context) {
        this(context, null);
    }

    public PullRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.PullToRefresh);
        mode = a.hasValue(Styleable.PullToRefresh_ptrMode)
                ? PullMode.fromValue(a.getInteger(Styleable.PullToRefresh_ptrMode, 1)) : PullMode.PULL_FROM_START;
        headerLayout = new RotateLoadingLayout(context, PullMode.PULL_FROM_START, ScrollDirection.VERTICAL, a);
        a.recycle();
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its start, so that a pull may begin.
     */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * The header lies just above the visible area, where a pull scrolls it into view; the
     * refreshable view fills the area.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int headerHeight = headerLayout.getMeasuredHeight();
        headerLayout.layout(0, -headerHeight, width, 0);
        refreshableView.layout(0, 0, width, bottom - top);
    }

    private int getHeaderSize() {
        return headerLayout.getHeight();
    }

    public void setMode(PullMode mode) {
        this.mode = mode;
    }

    public PullMode getMode() {
        return mode;
    }

    public boolean isPullToRefreshEnabled() {
        return mode != PullMode.DISABLED;
    }

    public void setOnRefreshListener(OnPullRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * With true, a pull shows the header but a release never refreshes.
     */
    public void setOnlyPullNotRefresh(boolean onlyPull) {
        onlyPullNotRefresh = onlyPull;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * The header's labels and look; both ends share the one header.
     */
    public PullRefreshHeader getLoadingLayouts(boolean includeStart, boolean includeEnd) {
        return headerLayout;
    }

    /**
     * Shows the header refreshing and asks the listener to refresh, as a release would.
     */
    public void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        state = STATE_REFRESHING;
        headerLayout.refreshing();
        if (doScroll) {
            scrollTo(0, -getHeaderSize());
        }
        if (refreshListener != null) {
            refreshListener.onPullDownRefresh(this);
        }
    }

    /**
     * Shows a refresh's result in the header (text and icon) for a moment, then ends the refresh
     * and hides the header.
     */
    public void showMessage(CharSequence text, int iconRes) {
        headerLayout.showMessage(text, getResources().getDrawable(iconRes));
        if (state == STATE_RESET) {
            state = STATE_REFRESHING;
            scrollTo(0, -getHeaderSize());
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete();
            }
        }, MESSAGE_MILLIS);
    }

    public void onRefreshComplete() {
        if (state != STATE_RESET) {
            state = STATE_RESET;
            headerLayout.stopRefreshing();
            headerLayout.reset();
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mode.permitsPullFromStart() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                lastX = event.getX();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                float dx = Math.abs(event.getX() - lastX);
                if (dy > touchSlop && dy > dx && isReadyForPullStart()) {
                    beingDragged = true;
                    lastY = event.getY();
                }
                break;
            default:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullFromStart() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                lastY = event.getY();
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                if (state == STATE_RELEASE_TO_REFRESH && !onlyPullNotRefresh) {
                    setRefreshing(true);
                } else {
                    state = STATE_PULL_TO_REFRESH;
                    onRefreshComplete();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Moves the header in by half the pulled distance and updates its state.
     */
    private void pullEvent() {
        int scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        scrollTo(0, scroll);
        int headerSize = getHeaderSize();
        if (scroll != 0 && headerSize > 0) {
            headerLayout.onPull(Math.abs(scroll) / (float) headerSize);
            if (state != STATE_PULL_TO_REFRESH && headerSize >= Math.abs(scroll)) {
                state = STATE_PULL_TO_REFRESH;
                headerLayout.pullToRefresh();
            } else if (state != STATE_RELEASE_TO_REFRESH && headerSize < Math.abs(scroll)) {
                state = STATE_RELEASE_TO_REFRESH;
                headerLayout.releaseToRefresh();
            }
        }
    }
}
