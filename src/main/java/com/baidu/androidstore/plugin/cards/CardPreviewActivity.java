/*
 * Shows cards in a plain ListView for preview. onCreate builds the list, lets the subclass add
 * cards in onPrepareCards, and then attaches the adapter. On every getView the adapter asks
 * cardData(position) for that card's model. addCard gives each card a fresh Proxy and uses this
 * activity as both the plugin and the host context.
 */
package com.baidu.androidstore.plugin.cards;

import android.app.Activity;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.androidstore.plugin.proxy.Proxy;

import java.util.ArrayList;
import java.util.List;

public abstract class CardPreviewActivity extends Activity {

    private ListView mListView;
    List<BasePluginCard> mCards = new ArrayList<BasePluginCard>();


    BaseAdapter mAdapter = new CardPreviewAdapter(this);

    public void addCard(BasePluginCard card) {
        setProxy(card);
        card.setContext(this, this);
        mCards.add(card);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = new ListView(this);
        setContentView(mListView);
        // Cards are added before the adapter is set, so the adapter's first count already includes
        // them.
        onPrepareCards();
        mListView.setAdapter(mAdapter);
    }

    /**
     * 子类在此方法中调用{@link com.baidu.androidstore.plugin.cards.CardPreviewActivity#addCard(com.baidu.androidstore.plugin.cards.BasePluginCard)}
     * 添加想要预览的Card
     */
    public abstract void onPrepareCards();

    public abstract IPluginCardModel cardData(int position);

    public void setProxy(BasePluginCard card) {
        card.setProxy(makeProxy());
    }

    public Proxy makeProxy() {
        return new Proxy();
    }
}
