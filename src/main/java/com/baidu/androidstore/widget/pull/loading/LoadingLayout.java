/*
 * A header view that changes its label and image as a pull moves between states. The owning pull
 * view calls pullToRefresh, releaseToRefresh, refreshing, stopRefreshing, reset and showMessage;
 * each sets the shown label from the stored texts and calls the matching abstract hook for the
 * subclass's animation. The label texts and the view mode are only stored by their setters, so a
 * new text shows at the next state call. showMessage replaces the image, and reset puts the
 * loading drawable back.
 */
package com.baidu.androidstore.widget.pull.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullRefreshHeader;
import com.baidu.androidstore.widget.pull.ScrollDirection;

/**
 * The header shown while a list is pulled: an indicator image and a label that says pull,
 * release or refreshing. Subclasses animate the image through the hooks below.
 */
public abstract class LoadingLayout extends FrameLayout implements PullRefreshHeader {

    protected final ImageView imageView;
    protected final TextView labelView;
    protected final Interpolator interpolator = new LinearInterpolator();
    protected final PullMode mode;
    protected final ScrollDirection scrollDirection;
    /**
     * The label now shown.
     */
    protected CharSequence label;
    /**
     * All three texts start empty, so the label shows nothing until the setters run.
     */
    private CharSequence pullLabel = "";
    private CharSequence refreshingLabel = "";
    private CharSequence releaseLabel = "";
    private PullViewMode viewMode = PullViewMode.DEFAULT;
    private Drawable loadingDrawable;

    public LoadingLayout(Context context, PullMode mode, ScrollDirection scrollDirection, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.scrollDirection = scrollDirection;
        LinearLayout inner = new LinearLayout(context);
        inner.setGravity(Gravity.CENTER);
        // This is 12 dp in pixels, used as the inner padding and as the gap before the label; at
        // density 2.0 it is 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        inner.setPadding(padding, padding, padding, padding);
        imageView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setPadding(padding, 0, 0, 0);
        inner.addView(imageView);
        inner.addView(labelView);
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A drawable from the styled attributes wins; the subclass's default resource is used only
        // when none is given or the attribute yields null.
        Drawable drawable = attrs != null && attrs.hasValue(Styleable.PullToRefresh_ptrDrawable)
                ? attrs.getDrawable(Styleable.PullToRefresh_ptrDrawable) : null;
        if (drawable == null) {
            drawable = context.getResources().getDrawable(getDefaultDrawableResId());
        }
        // These calls run the subclass hooks onDrawableChanged and onRefreshReset from inside this
        // constructor, before the subclass's own constructor body.
        setLoadingDrawable(drawable);
        reset();
    }

    public final void setLoadingDrawable(Drawable drawable) {
        // Kept so that reset can restore the image after showMessage has put an icon in its place.
        loadingDrawable = drawable;
        imageView.setImageDrawable(drawable);
        onDrawableChanged(drawable);
    }

    private void showLabel(CharSequence text) {
        // The label field mirrors the text view, so subclasses can read what is shown.
        label = text;
        labelView.setText(text);
    }

    /**
     * progress is the pulled distance over the header's height.
     */
    public final void onPull(float progress) {
        onPullProgress(progress);
    }

    public final void pullToRefresh() {
        // Returning to the pull state shows the pull text and calls onPullReset; releaseToRefresh
        // changes only the text.
        showLabel(pullLabel);
        onPullReset();
    }

    public final void releaseToRefresh() {
        showLabel(releaseLabel);
    }

    public final void refreshing() {
        showLabel(refreshingLabel);
        showRefreshing();
    }

    public final void reset() {
        // The drawable is set again only when something, such as showMessage, replaced it, so an
        // unchanged image is left alone.
        if (imageView.getDrawable() != loadingDrawable) {
            imageView.setImageDrawable(loadingDrawable);
        }
        showLabel(pullLabel);
        onRefreshReset();
    }

    public final void stopRefreshing() {
        // Only the hook runs; the label keeps the refreshing text until reset or showMessage.
        onRefreshStop();
    }

    /** Stops the spinner and shows a result: the text beside the icon, until the next reset. */
    public final void showMessage(CharSequence text, Drawable icon) {
        onRefreshStop();
        imageView.setImageDrawable(icon);
        showLabel(text);
    }

    @Override
    public void setPullLabel(CharSequence text) {
        // Stored only; the shown label changes at the next pullToRefresh or reset.
        pullLabel = text;
    }

    @Override
    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    @Override
    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }

    @Override
    public void setViewMode(PullViewMode mode) {
        // Stored only; subclasses read it through getViewMode.
        viewMode = mode;
    }

    public PullViewMode getViewMode() {
        return viewMode;
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onDrawableChanged(Drawable drawable);

    protected abstract void onPullProgress(float progress);

    protected abstract void onPullReset();

    protected abstract void showRefreshing();

    protected abstract void onRefreshStop();

    protected abstract void onRefreshReset();
}
