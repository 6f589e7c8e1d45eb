/*
 * Layout for one store card. onFinishInflate looks up the child views, rounds the cover image and
 * gives the main layout a rounded background that darkens when pressed or selected. setData then
 * fills the children from a StoreInfoCard, so it can only be used after inflation has finished.
 * Counts pass through UiUtils2.formatCount before display, and both images are loaded by URL with
 * a fallback color or drawable.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.CircleImageView;
import com.baidu.androidstore.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayOptions;

/**
 * StoreSmallCardView, a layout for showing a single store card.
 */
public class StoreSmallCardView extends RelativeLayout {

    /* Members */
    private int defaultBgColor;
    /**
     * Public child views; each stays null until onFinishInflate has run.
     */
    public RoundImageView storeImage;
    public TextView ownerName;
    public CircleImageView ownerIcon;
    public TextView storeName;
    public TextView downloadCount;
    public TextView appCount;
    public TextView likeCount;

    public StoreSmallCardView(Context context) {
        super(context);
    }

    public StoreSmallCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // init child views
        storeImage = (RoundImageView) findViewById(R.id.store_image_view);
        storeName = (TextView) findViewById(R.id.store_name_view);
        ownerName = (TextView) findViewById(R.id.store_owner_name);
        ownerIcon = (CircleImageView) findViewById(R.id.store_owner_icon);
        downloadCount = (TextView) findViewById(R.id.store_download_count);
        appCount = (TextView) findViewById(R.id.store_app_count);
        likeCount = (TextView) findViewById(R.id.store_like_count);

        // set the state-list drawable for the main layout
        View mainLayout = findViewById(R.id.store_card_main_layout);
        Resources resources = getResources();
        int cornersRadius = resources.getDimensionPixelSize(R.dimen.store_bg_corners_radius);
        // The cover image uses the same corner radius as the background drawables below, so the
        // outlines line up.
        storeImage.setCornersRadius(cornersRadius);
        storeImage.setCorners(3);
        StateListDrawable layoutDrawable = new StateListDrawable();
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(resources.getColor(R.color.list_normal));
        normal.setCornerRadius(cornersRadius);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(resources.getColor(R.color.list_pressed));
        pressed.setCornerRadius(cornersRadius);
        // A StateListDrawable uses the first entry whose states match. The two pressed-color
        // entries must therefore come first, and the empty state set, which matches anything, must
        // be last. Placed earlier, it would hide the pressed color.
        layoutDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        layoutDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        layoutDrawable.addState(new int[]{/*default*/}, normal);
        mainLayout.setBackgroundDrawable(layoutDrawable);

        // default background color
        defaultBgColor = getResources().getColor(R.color.store_card_default_bg_color);
    }

    /**
     * Bind data to this view.
     *
     * @param data the data to be bound
     */
    public void setData(StoreInfoCard data) {
        // cover image data
        DisplayOptions options = DisplayOptions.builder();
        // The cover gets the default card color as its fallback option, while the owner icon below
        // gets a default head portrait drawable instead.
        options.defaultColor(defaultBgColor);
        storeImage.setImageUrl(data.cardImage, options);

        // owner name
        ownerName.setText(data.author);

        // owner icon data
        DisplayOptions iconOptions = DisplayOptions.builder();
        iconOptions.defaultImage(R.drawable.default_head_portrait);
        ownerIcon.setImageUrl(data.icon, iconOptions);

        // update store name
        storeName.setText(data.name);

        // update statistics
        downloadCount.setText(UiUtils2.formatCount(data.downloadCount));
        appCount.setText(UiUtils2.formatCount(data.appCount));
        likeCount.setText(UiUtils2.formatCount(data.voteCount));
    }

}
