package com.baidu.androidstore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

/**
 * A list row whose action panel (R.id.action_more_layout, holding the slots
 * R.id.rl_action_more_first and R.id.rl_action_more_second) slides open under the row.
 * The adapters inflate res/layout/listview_action_more_item_view.xml and put the row's own layout
 * in it with {@link #inflateLayout(int)}. The open/closed state belongs to the data item: the
 * view holders set the panel's visibility when they bind, this view only animates the change.
 */
public class ActionMoreItemView extends LinearLayout {

    /** Duration of the slide, in milliseconds. */
    static final long ANIM_DURATION = 200L;

    private View panel;
    private RelativeLayout firstSlot;
    private RelativeLayout secondSlot;
    private ValueAnimator running;

    public ActionMoreItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ActionMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Inflates the row's content into this view and finds the action panel in it. */
    public View inflateLayout(int layoutRes) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        panel = findViewById(R.id.action_more_layout);
        View first = findViewById(R.id.rl_action_more_first);
        View second = findViewById(R.id.rl_action_more_second);
        firstSlot = first instanceof RelativeLayout ? (RelativeLayout) first : null;
        secondSlot = second instanceof RelativeLayout ? (RelativeLayout) second : null;
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The panel that slides open; null before inflateLayout or when the layout has none. */
    public View getActionPanel() {
        return panel;
    }

    /** Shows one action (icon and label) in the first slot, the second slot is hidden. */
    public void setFirstAction(int drawableRes, int stringRes) {
        TextView label = firstLabel();
        if (label == null) {
            return;
        }
        label.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        label.setText(stringRes);
        if (secondSlot != null) {
            secondSlot.setVisibility(GONE);
        }
    }

    /** Shows one action with an icon only (its label is set by the holder, if at all). */
    public void setOneMoreAction(int drawableRes) {
        if (firstSlot != null) {
            firstSlot.setVisibility(VISIBLE);
            TextView label = firstLabel();
            if (label != null) {
                label.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            } else {
                firstSlot.setBackgroundResource(drawableRes);
            }
        }
        if (secondSlot != null) {
            secondSlot.setVisibility(GONE);
        }
    }

    /** Enables or greys out the first action. */
    public void setEnabledMoreAction(boolean enabled) {
        if (firstSlot == null) {
            return;
        }
        firstSlot.setEnabled(enabled);
        firstSlot.setClickable(enabled);
        firstSlot.setAlpha(enabled ? 1f : 0.4f);
        for (int i = 0; i < firstSlot.getChildCount(); i++) {
            firstSlot.getChildAt(i).setEnabled(enabled);
        }
    }

    /** Whether the panel is open (or opening). */
    public boolean isExpanded() {
        return panel != null && panel.getVisibility() == VISIBLE;
    }

    /** Slides the panel open: onScrollStart when it starts, onScrollEnd when it is fully open. */
    public void animateShow(final ScrollListener listener) {
        if (panel == null) {
            notifyBoth(listener);
            return;
        }
        cancelRunning();
        panel.setVisibility(VISIBLE);
        int widthSpec = MeasureSpec.makeMeasureSpec(
                getWidth() > 0 ? getWidth() : 0, getWidth() > 0 ? MeasureSpec.EXACTLY
                        : MeasureSpec.UNSPECIFIED);
        panel.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int target = panel.getMeasuredHeight();
        slide(0, target, listener, false);
    }

    /** Slides the panel closed: onScrollStart when it starts, onScrollEnd once it is gone. */
    public void animateHide(final ScrollListener listener) {
        if (panel == null || panel.getVisibility() != VISIBLE) {
            if (panel != null) {
                panel.setVisibility(GONE);
            }
            notifyBoth(listener);
            return;
        }
        cancelRunning();
        int from = panel.getHeight() > 0 ? panel.getHeight() : panel.getMeasuredHeight();
        slide(from, 0, listener, true);
    }

    /** Closes the panel at once, without animation or callbacks. */
    public void hide() {
        cancelRunning();
        if (panel != null) {
            resetHeight();
            panel.setVisibility(GONE);
        }
    }

    private void slide(int from, int to, final ScrollListener listener, final boolean hideAtEnd) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(ANIM_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = panel.getLayoutParams();
                if (lp != null) {
                    lp.height = (Integer) animation.getAnimatedValue();
                    panel.setLayoutParams(lp);
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onScrollStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running == animation) {
                    running = null;
                }
                resetHeight();
                if (hideAtEnd) {
                    panel.setVisibility(GONE);
                }
                if (!cancelled && listener != null) {
                    listener.onScrollEnd();
                }
            }
        });
        running = anim;
        anim.start();
    }

    private void cancelRunning() {
        if (running != null) {
            ValueAnimator anim = running;
            running = null;
            anim.cancel();
        }
    }

    private void resetHeight() {
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            panel.setLayoutParams(lp);
        }
    }

    private static void notifyBoth(ScrollListener listener) {
        if (listener != null) {
            listener.onScrollStart();
            listener.onScrollEnd();
        }
    }

    /** The label in the first slot: R.id.action_more_first, else the slot's first TextView, else a new one. */
    private TextView firstLabel() {
        if (firstSlot == null) {
            return null;
        }
        firstSlot.setVisibility(VISIBLE);
        View v = firstSlot.findViewById(R.id.action_more_first);
        if (v instanceof TextView) {
            return (TextView) v;
        }
        for (int i = 0; i < firstSlot.getChildCount(); i++) {
            if (firstSlot.getChildAt(i) instanceof TextView) {
                return (TextView) firstSlot.getChildAt(i);
            }
        }
        TextView label = new TextView(getContext());
        label.setId(R.id.action_more_first);
        label.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        firstSlot.addView(label, lp);
        return label;
    }
}
