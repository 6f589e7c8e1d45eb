/*
 * After inflation, finds the title and the ListView, gives the list a MultiStoreCardAdapter and
 * listens for row taps. bindData depends on those views and the adapter, so it must come after
 * onFinishInflate. A tap reads the row's StoreInfoCard, builds a JumpInfo, asks the card to open
 * the page and records the click in the card's stat adapter.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.content.store.ui.card.MultiStoreCard;
import com.baidu.androidstore.content.store.ui.card.MultiStoreCardData;
import com.baidu.androidstore.ui.jump.JumpInfo;

/**
 * A titled list of stores, one StoreCardView a row; a tap on a row opens that store's page.
 */
public class MultiStoreCardView extends LinearLayout implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private ListView listView;
    private MultiStoreCardAdapter adapter;
    private MultiStoreCard card;

    public MultiStoreCardView(Context context) {
        super(context);
    }

    public MultiStoreCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be in the inflated layout; without store_list, the setAdapter call below
        // fails.
        titleView = (TextView) findViewById(R.id.card_title);
        listView = (ListView) findViewById(R.id.store_list);
        adapter = new MultiStoreCardAdapter(this, getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void bindData(MultiStoreCard card, MultiStoreCardData data) {
        // The card is kept for onItemClick, which ignores taps until bindData has set it.
        this.card = card;
        titleView.setText(data.title);
        adapter.setCards(data.items);
        // The new list reaches the rows only after this notify.
        adapter.notifyDataSetChanged();
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view's tag holds the row's StoreInfoCard; a row without a tag, or a tap before
        // bindData, does nothing.
        StoreInfoCard info = (StoreInfoCard) view.getTag();
        if (info == null || card == null) {
            return;
        }
        JumpInfo jumpInfo = new JumpInfo();
        jumpInfo.type = 331;
        jumpInfo.name = info.name;
        jumpInfo.params = info.params;
        jumpInfo.serial = info.storeId;
        card.jumpToPage(jumpInfo);
        // When the card has no stat adapter, the page still opens but no click is recorded.
        CardStatInfo stat = card.cardInfo.getAdapter();
        if (stat != null) {
            // The list position is recorded with the store id and its preloaded flag, so a tap on
            // the third row records 2.
            stat.recordDetailByKey(info.storeId, info.preloaded, position);
        }
    }
}
