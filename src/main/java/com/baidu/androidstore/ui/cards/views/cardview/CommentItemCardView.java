/*
 * Displays one comment: an optional title with a divider, the commenter's icon, the comment text
 * and a line with the user name and date. An "all" link opens the comment list of the commented
 * resource. setComment stores the title and comment and redraws through updateViews, which
 * onFinishInflate also calls once the child views are found.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.ui.CommentListActivity;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.Date;

/**
 * Card showing a single comment with an optional title.
 */
public class CommentItemCardView extends LinearLayout {

    private TextView titleView;
    private View dividerView;
    private RecyclingImageView iconView;
    private TextView contentView;
    private TextView infoView;
    /**
     * Link that opens the full comment list; setCommentAllVisible controls its visibility.
     */
    private View allView;

    /**
     * A null or empty title hides both the title and the divider.
     */
    private String title;
    CommentInfoOv commentInfo;

    public CommentItemCardView(Context context) {
        super(context);
    }

    public CommentItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CommentItemCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Update the views.
     */
    private void updateViews() {
        // The title and the divider are shown or hidden together. When commentInfo is null the
        // comment fields keep their previous content.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
            dividerView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
            dividerView.setVisibility(GONE);
        }

        if (commentInfo != null) {
            String iconUrl = commentInfo.getIconUrl();
            iconView.setImageUrl(iconUrl);
            String commentText = commentInfo.getContent();
            contentView.setText(commentText);
            String userName = commentInfo.getUserName();
            // Comments without a user name are shown under the visitor label from resources.
            if (TextUtils.isEmpty(userName)) {
                userName = getResources().getString(R.string.visitor_txt);
            }
            long commentTime = commentInfo.getCommentTime();
            // The stored time is in seconds, so it is scaled to milliseconds: 86400 becomes
            // 86400000. A zero or negative time is replaced by the current time, so today's date
            // is shown.
            if (commentTime <= 0) {
                commentTime = System.currentTimeMillis();
            } else {
                commentTime = commentTime * 1000;
            }
            // The name and the date in yyyy-MM-dd form are joined by four spaces.
            String commentInfoText = userName + "    " + DateFormatUtils.format(new Date(commentTime), "yyyy-MM-dd");
            infoView.setText(commentInfoText);

        }
    }

    /**
     * Sets the title and the comment to display.
     */
    public void setComment(String title, CommentInfoOv commentInfo) {
        // onFinishInflate must have run first, because updateViews writes to the child views
        // directly.
        this.title = title;
        this.commentInfo = commentInfo;
        updateViews();
    }

    /**
     * Initialize the views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.comment_item_card_title);
        dividerView = findViewById(R.id.comment_item_card_divider);
        iconView = (RecyclingImageView) findViewById(R.id.comment_item_card_icon);
        contentView = (TextView) findViewById(R.id.comment_item_card_text);
        infoView = (TextView) findViewById(R.id.comment_item_card_info);
        allView = findViewById(R.id.comment_item_card_all);

        allView.setOnClickListener(clickListener);
        updateViews();
    }

    public void setCommentAllVisible(boolean flag) {
        // INVISIBLE rather than GONE keeps the link's space in the layout.
        allView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitleDividerVisible(boolean flag) {
        // Without a title the divider stays hidden, whatever the flag is.
        if (!TextUtils.isEmpty(title)) {
            dividerView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Opens the comment list of the commented resource.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // Passes the comment's resource type and id, with false as the last argument to
            // CommentListActivity.start.
            if (commentInfo != null) {
                CommentListActivity.start(getContext(), commentInfo.getResType(), commentInfo.getResId(), false);
            }
        }
    };
}
