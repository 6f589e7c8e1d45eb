/*
 * Adapter that turns a list of name cards into label views, each showing the card's name in colors
 * chosen by the owning card view. Every view carries its card as the tag and its position under
 * tag_key_pos, and the owning view's click handler reads both back. setLabels does not notify the
 * adapter by itself.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.store.cards.NameCard;

import java.util.ArrayList;
import java.util.List;

class StoreLabelsAdapter extends BaseAdapter {

    /* Members */
    private Context context;
    private LayoutInflater inflater;
    private List<NameCard> labels;
    final StoreLabelsCardView labelsView;

    public StoreLabelsAdapter(StoreLabelsCardView labelsView, Context context) {
        super();
        this.labelsView = labelsView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labels = new ArrayList<NameCard>();
    }

    public void setLabels(List<NameCard> labels) {
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels != null ? labels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return labels != null ? labels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameCard data = (NameCard) getItem(position);
        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.store_label_view, parent, false);
            // The click listener is set only on freshly inflated views; recycled views already
            // have it.
            v.setOnClickListener(labelsView);
        }

        v.setTag(data);
        StoreLabelView labelView = (StoreLabelView) v;
        labelView.setText(data.name);
        labelView.setTag(R.id.tag_key_pos, position);
        // Indexes 0, 1 and 2 hold the background, pressed and text colors, in the order
        // StoreLabelColors builds them.
        int[] colors = labelsView.getLabelColors(data);
        labelView.setColors(colors[0], colors[1]);
        labelView.setTextColor(colors[2]);
        return v;
    }
}
