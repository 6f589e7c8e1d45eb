/*
 * Card view for the SINGLE_STORE_CARD type, built on InstallCard, that renders one
 * SingleStoreCardData in a SingleStoreCardView. Taps on the card's action view go to onClick,
 * which opens the page for the card's package and records a detail click. The getIndex override
 * runs the install handling for the card's app and records an exposure for it.
 */
package com.baidu.androidstore.content.store.ui.card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.content.store.ui.widget.SingleStoreCardView;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.jump.JumpInfo;

public class SingleStoreCard extends InstallCard implements View.OnClickListener {

    private SingleStoreCardView storeCardView;

    @Override
    protected View createView(Activity activity, LayoutInflater inflater,
            ViewGroup parent, int index) {
        storeCardView = (SingleStoreCardView) inflater.inflate(
                R.layout.single_store_card_view, parent, false);
        // Only the action view is wired here; this class attaches no listener to the rest of the
        // view.
        storeCardView.actionView.setOnClickListener(this);
        return storeCardView;
    }

    @Override
    protected void onBind(CardModel card, ViewGroup parent, int position) {
        storeCardView.setData((SingleStoreCardData) card);
    }

    @Override
    public CardType getAdapter() {
        return CardType.SINGLE_STORE_CARD;
    }

    @Override
    protected void getIndex() {
        // Expects the bound model to be a SingleStoreCardData; its app info and type drive the
        // install handling.
        SingleStoreCardData data = (SingleStoreCardData) getCardType();
        handleClick(storeCardView, data.appInfo, data.getType());
        CardStatInfo adapter = cardInfo.getAdapter();
        if (adapter != null) {
            adapter.recordExposure(data.appInfo, getPosition());
        }
    }

    @Override
    public void onClick(View view) {
        SingleStoreCardData data = (SingleStoreCardData) getCardType();
        try {
            JumpInfo jumpInfo = new JumpInfo();
            jumpInfo.type = 331;
            jumpInfo.name = data.title;
            // The package name, copied from the store id in SingleStoreCardData, serves as both
            // the jump serial and the statistics key.
            jumpInfo.serial = data.packageName;
            jumpToPage(jumpInfo);
            CardStatInfo adapter = cardInfo.getAdapter();
            if (adapter != null) {
                adapter.recordDetailByKey(data.packageName,
                        data.appInfo.needsUpdate, getPosition());
            }
        } catch (Exception e) {
            // Failures in the jump or the statistics call are printed and ignored.
            e.printStackTrace();
        }
    }
}
