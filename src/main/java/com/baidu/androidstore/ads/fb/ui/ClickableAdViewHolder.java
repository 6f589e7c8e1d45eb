/*
 * Finds the ad card's five child views once, from the card root, and on each bind fills them from
 * an Offer. The texts come first, then the two images by URL, and last the root is handed to the
 * offer.
 */
package com.baidu.androidstore.ads.fb.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.fb.loader.Offer;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * Shows one native ad in the ad card's views (banner, icon, title, body, action button) and
 * registers the card's root view for the ad's clicks.
 */
public class ClickableAdViewHolder {
    private final View root;
    private final RecyclingImageView banner;
    private final RecyclingImageView icon;
    private final TextView title;
    private final TextView body;
    private final Button action;

    /**
     * The root must contain all five ids with these view types. A wrong type fails here with
     * ClassCastException; a missing id leaves its field null, and bindAndRegister then fails with
     * NullPointerException.
     */
    public ClickableAdViewHolder(View root) {
        this.root = root;
        banner = (RecyclingImageView) root.findViewById(R.id.iv_ad_banner);
        icon = (RecyclingImageView) root.findViewById(R.id.iv_ad_icon);
        title = (TextView) root.findViewById(R.id.tv_ad_title);
        body = (TextView) root.findViewById(R.id.tv_ad_body);
        action = (Button) root.findViewById(R.id.btn_ad_action);
    }

    /**
     * Content is set before bindView, so the card already shows the offer when it is registered;
     * null is passed as bindView's third argument.
     */
    public void bindAndRegister(Activity activity, Offer offer) {
        title.setText(offer.getTitle());
        body.setText(offer.getBody());
        action.setText(offer.getCallToAction());
        banner.setImageUrlDiskCachedWhenSized(offer.getCoverImageUrl());
        icon.setImageUrlDiskCachedWhenSized(offer.getIconUrl());
        // The whole root is registered, not just the action button, so a tap anywhere on the card
        // reaches the offer.
        offer.bindView(activity, root, null);
    }
}
