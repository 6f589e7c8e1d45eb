/*
 * Binds one SingleStoreCardData to a card inflated from XML. onFinishInflate looks up the child
 * views by id once, and setData then copies the store's image URL and texts and the app's icon URL
 * and name into them. setData relies on those lookups, so it works only on a view inflated from a
 * layout holding these ids; a card built with the one-argument constructor keeps every field null.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.store.ui.card.SingleStoreCardData;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * A store shown through one of its apps: the store's image, title, author and description, the
 * app's icon and name, and actionView, which opens the store.
 */
public class SingleStoreCardView extends LinearLayout {

    public View actionView;
    private RecyclingImageView imageView;
    private RecyclingImageView appIconView;
    private TextView titleView;
    private TextView authorView;
    private TextView descriptionView;
    private TextView appNameView;

    public SingleStoreCardView(Context context) {
        super(context);
    }

    public SingleStoreCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation calls this after the children exist, which is the earliest point at which
        // findViewById can find them.
        actionView = findViewById(R.id.store_action);
        imageView = (RecyclingImageView) findViewById(R.id.store_image_view);
        appIconView = (RecyclingImageView) findViewById(R.id.app_icon);
        titleView = (TextView) findViewById(R.id.store_name_view);
        authorView = (TextView) findViewById(R.id.store_owner_name);
        descriptionView = (TextView) findViewById(R.id.store_description);
        appNameView = (TextView) findViewById(R.id.app_name);
    }

    public void setData(SingleStoreCardData data) {
        imageView.setImageUrl(data.image);
        titleView.setText(data.title);
        authorView.setText(data.author);
        descriptionView.setText(data.description);
        // appInfo is read without a check, so the data must carry an app before setData is called.
        appIconView.setImageUrl(data.appInfo.getIcon());
        appNameView.setText(data.appInfo.getName());
    }
}
