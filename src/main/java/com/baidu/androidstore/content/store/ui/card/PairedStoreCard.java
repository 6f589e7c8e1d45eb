/*
 * Card view for the TWO_STORE_CARD type that shows the first two stores of a PairedStoreCardData
 * side by side. Binding tags each small view with its store and its position, 0 or 1. A tap reads
 * those tags back, opens the store through a JumpInfo and records a detail click at that position.
 * Both small views share this card as their click listener.
 */
package com.baidu.androidstore.content.store.ui.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.content.store.ui.widget.StoreSmallCardView;
import com.baidu.androidstore.ui.jump.JumpInfo;

public class PairedStoreCard extends CardBase implements View.OnClickListener {

    private View container;

    private StoreSmallCardView smallCard1;
    private StoreSmallCardView smallCard2;

    @Override
    protected View createView(Activity activity, LayoutInflater inflater,
            ViewGroup parent, int index) {
        container = inflater.inflate(R.layout.two_store_card_view, parent,
                false);
        smallCard1 = (StoreSmallCardView) container
                .findViewById(R.id.store_small_card_1);
        smallCard2 = (StoreSmallCardView) container
                .findViewById(R.id.store_small_card_2);
        smallCard1.setOnClickListener(this);
        smallCard2.setOnClickListener(this);
        return container;
    }

    @Override
    protected void onBind(CardModel card, ViewGroup parent, int position) {
        // The data must hold at least two stores, because items 0 and 1 are read directly.
        PairedStoreCardData data = (PairedStoreCardData) card;
        StoreInfoCard info1 = data.items.get(0);
        smallCard1.setData(info1);
        // The plain tag holds the store for onClick; the keyed tag holds its position for
        // statistics.
        smallCard1.setTag(info1);
        smallCard1.setTag(R.id.tag_key_pos, 0);
        StoreInfoCard info2 = data.items.get(1);
        smallCard2.setData(info2);
        smallCard2.setTag(info2);
        smallCard2.setTag(R.id.tag_key_pos, 1);
    }

    @Override
    public CardType getAdapter() {
        return CardType.TWO_STORE_CARD;
    }

    @Override
    public void onClick(View view) {
        StoreInfoCard info = null;
        // Only the two small views are handled; any other view leaves info null and nothing
        // happens.
        if (view == smallCard1) {
            info = (StoreInfoCard) view.getTag();
        } else if (view == smallCard2) {
            info = (StoreInfoCard) view.getTag();
        }
        if (info != null) {
            try {
                JumpInfo jumpInfo = new JumpInfo();
                // Uses the same jump type constant as TwoStoreCard and SingleStoreCard.
                jumpInfo.type = 331;
                jumpInfo.name = info.name;
                jumpInfo.params = info.params;
                jumpInfo.serial = info.storeId;
                jumpToPage(jumpInfo);
                CardStatInfo adapter = cardInfo.getAdapter();
                if (adapter != null) {
                    Integer pos = (Integer) view.getTag(R.id.tag_key_pos);
                    // A view with no position tag reports -1.
                    int p = pos == null ? -1 : pos.intValue();
                    adapter.recordDetailByKey(info.storeId, info.preloaded, p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
