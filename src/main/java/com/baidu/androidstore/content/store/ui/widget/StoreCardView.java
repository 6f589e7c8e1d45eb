/*
 * Fills one store row from a StoreInfoCard. onFinishInflate caches the child views by id, and
 * setData loads the round icon and sets the name, the owner and the two counters. headerView and
 * footerView are public and left alone by setData, so their visibility is for the adapter to set
 * on every bind. setData needs the views from inflation; a view built in code has null fields.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayOptions;

/**
 * One row of a MultiStoreCardView: the store's icon, name, owner and counters, between a header
 * and a footer that the adapter shows on the first and last rows.
 */
public class StoreCardView extends LinearLayout {

    public View headerView;
    public View footerView;
    private CircleImageView iconView;
    private TextView nameView;
    private TextView ownerView;
    private TextView appCountView;
    private TextView downloadCountView;

    public StoreCardView(Context context) {
        super(context);
    }

    public StoreCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These two views are found here but never shown or hidden by this class.
        headerView = findViewById(R.id.store_card_header);
        footerView = findViewById(R.id.store_card_footer);
        iconView = (CircleImageView) findViewById(R.id.store_owner_icon);
        nameView = (TextView) findViewById(R.id.store_name_view);
        ownerView = (TextView) findViewById(R.id.store_owner_name);
        appCountView = (TextView) findViewById(R.id.store_app_count);
        downloadCountView = (TextView) findViewById(R.id.store_download_count);
    }

    public void setData(StoreInfoCard data) {
        // A new DisplayOptions is built on every bind, with the default head portrait as the
        // icon's default image.
        DisplayOptions options = DisplayOptions.builder();
        options.defaultImage(R.drawable.default_head_portrait);
        iconView.setImageUrl(data.icon, options);
        nameView.setText(data.name);
        ownerView.setText(data.author);
        // Both counters go through UiUtils2.formatCount rather than being shown as raw numbers.
        appCountView.setText(UiUtils2.formatCount(data.appCount));
        downloadCountView.setText(UiUtils2.formatCount(data.downloadCount));
    }
}
