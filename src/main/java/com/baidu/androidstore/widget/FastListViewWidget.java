/*
 * A vertical fast-scroll bar that divides a given height into equal bands, one per section title.
 * setSections builds the bands; while dragging, the bar's clamped top y is looked up among them,
 * and entering a new band updates the title and tells an OnSectionChangeListener to scroll there.
 * Pressing shows the title container and the pressed bar color, and releasing hides it again.
 * Child views are bound in onFinishInflate and must exist before any touch or title call.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

import java.util.HashMap;
import java.util.List;

public class FastListViewWidget extends LinearLayout {
    private int height;
    private ImageView barView;
    private TextView titleView;
    private List<String> sections;
    private int sectionHeight;
    private int currentY;
    private int downY;
    private OnSectionChangeListener listener;
    private HashMap<Integer, FastListSection> sectionRanges = new HashMap<Integer, FastListSection>();
    /**
     * Set by findSection when a band is entered; -1 until then, which findSection treats as band
     * 0.
     */
    private int currentSection = -1; // the start
    private View titleContainer;

    private class FastListSection {
        private int start;
        private int end;
        private String title;
    }

    public FastListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void buildSections() {
        // With no height or no titles there is nothing to divide, so the widget is hidden.
        if (0 == height || sections == null || sections.isEmpty()) {
            this.setVisibility(View.GONE);
            return;
        }

        this.setVisibility(View.VISIBLE);
        sectionRanges.clear();
        int count = sections.size();
        // calculate this default offset
        int defaultOffset = height / count;
        // height may not be exactly divisible, so the residual goes to the last section
        int residualForBottom = height % count;
        // Worked case: a height of 100 with 3 sections gives bands [0,33), [33,66) and [66,100),
        // the last taking the remainder 1.
        for (int i = 0; i < count; i++) {
            FastListSection section = new FastListSection();
            section.start = i * defaultOffset;

            if (i == count - 1) {
                section.end = (i + 1) * defaultOffset + residualForBottom;
            } else {
                section.end = (i + 1) * defaultOffset;
            }
            section.title = sections.get(i);
            sectionRanges.put(i, section);
        }
    }

    /**
     * find the section index according y position and the former index
     *
     * @param y            must be less than  the height - the height of this view
     * @param formerIndex:the former section index
     */
    private void findSection(int y, int formerIndex) {
        if (formerIndex == -1) {
            formerIndex = 0;
        }

        // Steps from the previous band one index at a time, up or down, until the band holding y
        // is found, so a small move takes few steps; a y outside every band stops when the map has
        // no entry for the next index.
        FastListSection section = sectionRanges.get(formerIndex);
        if (null != section) {
            if (section.end > y && section.start <= y) {
                // The title and listener are updated only when the band changes, not on every move
                // within one.
                if (currentSection != formerIndex) {
                    titleView.setText(section.title);
                    if (listener != null) {
                        listener.scrollToSection(section.title);
                    }
                    currentSection = formerIndex;
                }

            } else if (section.end <= y) {
                findSection(y, formerIndex + 1);
            } else if (section.start > y) {
                findSection(y, formerIndex - 1);
            }
        }
    }

    public void setTopMargin(int topMargin) {
        // The cast requires this view to sit in a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        layoutParams.topMargin = topMargin;
        this.requestLayout();
    }

    public void setSections(int height, List<String> sections, int sectionHeight) {
        this.height = height;
        this.sections = sections;
        this.sectionHeight = (int) (this.height / sectionHeight + 0.5f);
        // Reset so that the first band found after new sections always updates the title.
        currentSection = -1;
        buildSections();
    }

    /**
     * showing the title container, and changging the background of the bar
     */
    public void setBarPressed(boolean isPressed) {
        titleContainer.setVisibility(isPressed ? View.VISIBLE : View.INVISIBLE);
        int resId = isPressed ? R.color.fast_listview_bar_press : R.color.fast_listview_bar;
        barView.setImageResource(resId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        barView = (ImageView) findViewById(R.id.bar);
        titleContainer = findViewById(R.id.fast_listview_title);
        barView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                setBarPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = (int) e.getY();
                // The bar's top follows the finger: its current top plus the distance moved since
                // the press, clamped to 0 at the top and to height minus this view's height at the
                // bottom. A top of 40, a press at 10 and the finger at 30 give 60.
                int top = (currentY - downY + getTop()) >= 0 ? (currentY - downY + getTop()) : 0;
                top = (top + getHeight()) > height ? (height - getHeight()) : top;
                findSection(top, currentSection);
                break;
            case MotionEvent.ACTION_DOWN:
                setBarPressed(true);
                downY = (int) e.getY();
                if (listener != null) {
                    // On press the title starts from the listener's current section.
                    titleView.setText(listener.getCurrentSection());
                }
                break;
        }

        // Returning true for every event keeps the whole gesture with this view.
        return true;
    }

    public void setSectionChange(OnSectionChangeListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
