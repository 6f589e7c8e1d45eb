package com.baidu.androidstore.plugin.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class CardPreviewAdapter extends BaseAdapter {
    private final CardPreviewActivity activity;

    CardPreviewAdapter(CardPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.mCards.size();
    }

    @Override
    public BasePluginCard getItem(int position) {
        return activity.mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BasePluginCard card = activity.mCards.get(position);
        // A view is inflated unless the list offers back this card's own view. bindData runs on every
        // call, so the view shows the current model.
        if (convertView == null || convertView != card.getCardView()) {
            convertView = card.inflateView(parent, position);
        }

        card.bindData(activity.cardData(position), position);
        return convertView;
    }
}
