/*
 * Adapter that shows a list of store cards, inflating one card view per position and setting each
 * view's data and tag from the card. It shows a header on the first row and a footer on the last.
 * setCards only swaps the list reference and does not notify, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;

import java.util.ArrayList;
import java.util.List;

class MultiStoreCardAdapter extends BaseAdapter {

    /* Members */
    private Context context;
    private LayoutInflater inflater;
    private List<StoreInfoCard> cards;
    final MultiStoreCardView cardView;

    public MultiStoreCardAdapter(MultiStoreCardView cardView, Context context) {
        super();
        this.cardView = cardView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cards = new ArrayList<StoreInfoCard>();
    }

    /**
     * Set the store infos which used to provide the views data.
     *
     * @param cards a list of store infos
     */
    public void setCards(List<StoreInfoCard> cards) {
        this.cards = cards;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a position.
        return cards != null ? cards.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cards != null ? cards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.store_card_view, parent, false);
        }

        StoreCardView cardView = (StoreCardView) v;
        StoreInfoCard data = cards.get(position);
        cardView.setData(data);
        cardView.setTag(data);

        // Both visibilities are set in every branch because a recycled view keeps the state of its
        // last position. With one card, position 0 is also the last, and the first branch wins, so
        // only the header shows.
        if (position == 0) {
            // first one
            cardView.headerView.setVisibility(View.VISIBLE);
            cardView.footerView.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            // last one
            cardView.headerView.setVisibility(View.GONE);
            cardView.footerView.setVisibility(View.VISIBLE);
        } else {
            // normal
            cardView.headerView.setVisibility(View.GONE);
            cardView.footerView.setVisibility(View.GONE);
        }

        return v;
    }
}
