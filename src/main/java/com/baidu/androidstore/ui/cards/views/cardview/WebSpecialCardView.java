/*
 * Displays an activity card made of a poster, a name, a description, a like count and like and
 * share actions. onFinishInflate looks up the child views and wires the two actions; bindData
 * copies an ActivityOv into them. Data can arrive through setData before or after inflation:
 * bindData returns early until both the data and the views exist, and it runs again from whichever
 * step comes second. Like and share clicks are reported to the CardViewActionListener with an
 * action code and the current ActivityOv.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ActivityOv;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class WebSpecialCardView extends LinearLayout implements View.OnClickListener {

    private RecyclingImageView posterView;
    private TextView nameText;
    private TextView descText;
    private View likeLayout;
    private ImageView likeIcon;
    private TextView likeCount;
    private View shareLayout;

    private ActivityOv activityOv;
    private CardViewActionListener actionListener;

    public WebSpecialCardView(Context context) {
        super(context);
    }

    public WebSpecialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public WebSpecialCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind views
        posterView = (RecyclingImageView) findViewById(R.id.special_poster_view);
        nameText = (TextView) findViewById(R.id.special_name_text);
        descText = (TextView) findViewById(R.id.special_desc_text);
        likeLayout = findViewById(R.id.like_action_layout);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeCount = (TextView) findViewById(R.id.like_count_text);
        shareLayout = findViewById(R.id.share_action_layout);

        // bind action listeners
        likeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // Renders data set before inflation; when no data has been set yet, bindData returns at
        // once.
        bindData();
    }

    public void setCardViewActionListener(CardViewActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // 30000 reports a like and 30001 a share. Both pass the current activityOv, which is null
        // when setData has not been called.
        switch (v.getId()) {
            case R.id.like_action_layout:
                // 点赞操作
                if (actionListener != null) {
                    actionListener.onCardAction(30000, this,
                            activityOv);
                }
                break;

            case R.id.share_action_layout:
                // 分享操作
                if (actionListener != null) {
                    actionListener.onCardAction(30001, this,
                            activityOv);
                }
                break;
        }

    }

    private void bindData() {
        if (activityOv == null) {
            return;
        }
        if (posterView == null) {
            return;
        }

        // 图片
        String url = activityOv.getCover();
        posterView.setImageUrlDiskCached(url);

        // 活动名
        String name = activityOv.getName();
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
            nameText.setVisibility(VISIBLE);
        } else {
            nameText.setVisibility(GONE);
        }

        // 描述
        String desc = activityOv.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            descText.setText(desc);
            descText.setVisibility(VISIBLE);
        } else {
            descText.setVisibility(GONE);
        }

        // 点赞数
        int count = activityOv.getLikeCount();
        // The like count is shown as it is, so 0 shows "0".
        likeCount.setText(String.valueOf(count));

        // 是否能点赞
        if (activityOv.isLiked()) {
            likeIcon.setImageResource(R.drawable.icon_like_checked);
            // Once liked, the like area is disabled, so no further like actions are sent until new
            // data with the flag cleared is bound.
            likeLayout.setEnabled(false);
        } else {
            likeIcon.setImageResource(R.drawable.icon_like_normal);
            likeLayout.setEnabled(true);
        }
    }

    /**
     * Replaces the data and redraws at once if the views are already bound.
     */
    public void setData(ActivityOv ov) {
        this.activityOv = ov;
        bindData();
    }
}
