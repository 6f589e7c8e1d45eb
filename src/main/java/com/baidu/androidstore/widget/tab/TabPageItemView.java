/*
 * A tab view holding an icon, a title and a message badge. The child views are found by id after
 * inflation. Each setter checks its view for null, so calls made before then have no effect. The
 * index is only stored and returned, so callers can tell which tab this view is.
 */
package com.baidu.androidstore.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

@SuppressLint("NewApi")
public class TabPageItemView extends LinearLayout {

    public TextView messageView;

    public TextView titleView;

    public ImageView iconView;

    private int index;

    public TabPageItemView(Context context) {
        super(context);
    }

    public TabPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Sets the resource as the icon view's background, not its image.
     */
    public void setIconRes(int resId) {
        if (iconView != null) {
            iconView.setBackgroundResource(resId);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Null or empty text hides the badge, and anything else shows it with that text.
     */
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }

        }
    }

    /**
     * A resource id of zero or less hides the badge. Otherwise the resource becomes its
     * background, and an AnimationDrawable background is started so its frames play at once.
     */
    public void setMessageBackgroud(int itemResid) {
        if (messageView != null) {
            if (itemResid <= 0) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setBackgroundResource(itemResid);
                Drawable drawable = messageView.getBackground();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        }
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.iv_tab_top_icon);
        titleView = (TextView) findViewById(R.id.tv_tab_top_title);
        messageView = (TextView) findViewById(R.id.tv_tab_top_msg);
    }

}
