/*
 * A tab row with left and right arrow icons, a title and a more icon. The child references are
 * looked up by id when inflation finishes, so they stay null before then. LocalTabStrip reads
 * these public fields directly to wire up clicks and change the title.
 */
package com.baidu.androidstore.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

@SuppressLint("NewApi")
public class LocalTabPageItemView extends LinearLayout {

    public ImageView leftIcon;

    public ImageView rightIcon;

    public ImageView moreIcon;

    public TextView titleView;

    public LocalTabPageItemView(Context context) {
        super(context);
    }

    public LocalTabPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalTabPageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike setTitle there is no null check, so this must only be called after inflation has
     * finished.
     */
    public void setMoreVisible(int visible) {
        moreIcon.setVisibility(visible);
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftIcon = (ImageView) findViewById(R.id.iv_tab_left);
        rightIcon = (ImageView) findViewById(R.id.iv_tab_right);
        titleView = (TextView) findViewById(R.id.tv_tab_title);
        moreIcon = (ImageView) findViewById(R.id.iv_tab_more);
    }
}
