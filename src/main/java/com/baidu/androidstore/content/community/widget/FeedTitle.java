/*
 * A feed header view that inflates its own layout and caches the avatar, name, time and
 * badge-container children. setData fills those cached views from a SingleFeedInfo, then calls
 * addHonorLabels to rebuild the badges and set the name color. The public setters swap the cached
 * views, so any later setData call writes to the replacement views rather than the inflated ones.
 */
package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * Header of a feed: avatar, user name, post time and honor badges.
 */
public class FeedTitle extends BaseFeedView {

    private RecyclingImageView userAvatar;

    private TextView feedTime;

    private TextView userName;

    /**
     * Holds only the badge ImageViews created in addHonorLabels.
     */
    private LinearLayout honorContainer;

    /**
     * Kept from init so addHonorLabels can create badge views and read dimensions and colors.
     */
    private Context context;

    /**
     * All three constructors run init after super, so every child field is set whichever one the
     * inflater uses.
     */
    public FeedTitle(Context context) {
        super(context);
        init(context);

    }

    public FeedTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The layout is inflated with this view as its root, so its children attach here. The
     * findViewById lookups must come after the inflate, or they would return null.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.community_feed_title,
                this);
        userAvatar = (RecyclingImageView) findViewById(R.id.user_avatar);
        userName = (TextView) findViewById(R.id.user_name);
        feedTime = (TextView) findViewById(R.id.feed_time);
        honorContainer = (LinearLayout) findViewById(R.id.honor_container);
    }

    private void addHonorLabels(SingleFeedInfo data) {
        // Cleared on every bind; otherwise badges from earlier items would pile up.
        honorContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 3dp left margin. The same params object is shared by every badge.
        params.setMargins(3 * context.getResources().getDimensionPixelSize(R.dimen.dp1),
                0,
                0,
                0);
        // Both branches set the name color, so a rebound view never keeps the previous user's
        // color.
        if (data.isVip()) {
            // Set as a background rather than an image; under WRAP_CONTENT the badge then takes
            // its size from the drawable.
            ImageView vipLabel = new ImageView(context);
            vipLabel.setBackgroundResource(R.drawable.community_label_vip);
            honorContainer.addView(vipLabel, params);
            userName.setTextColor(context.getResources().getColor(
                    R.color.color_vip_user_name));
        } else {
            userName.setTextColor(context.getResources().getColor(
                    R.color.color_light_gray));
        }
        // Badges are added in order: VIP, official, moderator.
        if (data.isAuthorized()) {
            ImageView vipLabel = new ImageView(context);
            vipLabel.setBackgroundResource(R.drawable.community_label_officialcertification);
            honorContainer.addView(vipLabel, params);
        }
        if (data.isModerator()) {
            ImageView vipLabel = new ImageView(context);
            vipLabel.setBackgroundResource(R.drawable.community_label_moderator);
            honorContainer.addView(vipLabel, params);
        }
    }

    /**
     * Returns the TextView that setData writes the formatted time to.
     */
    public TextView getDate() {
        return feedTime;
    }

    public RecyclingImageView getUserAvatar() {
        return userAvatar;
    }

    public TextView getUserName() {
        return userName;
    }

    /**
     * Binds every field on each call, so a reused header shows nothing from earlier data.
     */
    @Override
    public void setData(SingleFeedInfo data) {
        // A time of zero or less, or an empty name, clears the text left from the previous bind.
        if (data.getPublishTime() > 0) {
            // Pattern: day-month-year and 24-hour time.
            feedTime.setText(DateFormatUtils.format(new java.util.Date(data.getPublishTime()),
                            "dd-MM-yyyy HH:mm")
            );
        } else {
            feedTime.setText("");
        }
        if (!TextUtils.isEmpty(data.getUserName())) {
            userName.setText(data.getUserName());
        } else {
            userName.setText("");
        }
        // Loads from the URL with the display options shared by the community screens. The
        // visibility is forced on in case a caller hid the avatar earlier.
        userAvatar.setImageUrl(data.getAvatarUrl(),
                CommunityBaseActivity
                        .getAvatarDisplayOptions());
        userAvatar.setVisibility(View.VISIBLE);
        // Badges go last, after the name text is set, because this call also picks the name color.
        addHonorLabels(data);
    }

    /**
     * Replaces the field that setData uses for the time. The new view need not be a child of this
     * layout.
     */
    public void setDate(TextView feedTime) {
        this.feedTime = feedTime;
    }

    /**
     * Later setData calls load the avatar into this view instead.
     */
    public void setUserAvatar(RecyclingImageView userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Later setData calls and badge coloring target this view for the name.
     */
    public void setUserName(TextView userName) {
        this.userName = userName;
    }
}
