/*
 * Renders a titled list of ranked apps with a more control that opens the card's jump target.
 * createView inflates the layout, and bindViews wires the list adapter and the click listener.
 * onBind and onCardApp both push the AppListCard's apps, title, title background and padding into
 * the views, so an app state change rebuilds the whole card.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.AppListCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.cards.views.adapter.RankAdapter;

public class RankCollectionCard extends InstallCard {
    private TextView titleText;
    private TextView moreText;
    private ListView listView;
    private View moreContainer;

    private RankAdapter adapter;

    @Override
    protected View createView(Activity activity, LayoutInflater layoutInflater,
            ViewGroup cardParentView, int index) {
        View view = layoutInflater.inflate(R.layout.card_rank_collection, cardParentView, false);
        bindViews(view);
        return view;
    }

    /**
     * Builds the RankAdapter from the inherited activity field, not the createView parameter, and
     * hooks the more control to RankCollectionClickListener, which jumps via cardInfo.
     */
    void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_card_title);
        moreText = (TextView) view.findViewById(R.id.tv_more);
        listView = (ListView) view.findViewById(R.id.lv_card_apps);
        moreContainer = view.findViewById(R.id.tv_more_container);
        adapter = new RankAdapter(activity, this);
        listView.setAdapter(adapter);
        moreContainer.setOnClickListener(new RankCollectionClickListener(this));
    }

    @Override
    public void onCardApp(String packageName, AppState state) {
        // Re-reads the whole model from cardInfo instead of updating only the row for packageName;
        // any other model type is ignored.
        if (cardInfo instanceof AppListCard) {
            AppListCard data = (AppListCard) cardInfo;
            adapter.setApps(data.getApps());
            titleText.setText(data.getTitle());
            // Unlike onBind, which uses INVISIBLE, a collapsed card here removes the more control
            // with GONE, so it no longer keeps its space.
            moreContainer.setVisibility(!data.isExpanded() ? View.GONE : View.VISIBLE);
            titleText.setBackgroundResource(data.getLayoutId(activity));

            // 指定padding的值
            float leftPd = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_left);
            float rightPd = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_r);
            float bottomPd = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_b);

            titleText.setPadding((int) leftPd, 0, (int) rightPd, (int) bottomPd);
        }
    }

    @Override
    protected void onBind(CardModel cardModel, ViewGroup cardParentView, int position) {
        // A model of any other type leaves the views as they were.
        if (cardModel instanceof AppListCard) {
            AppListCard data = (AppListCard) cardModel;
            adapter.setApps(data.getApps());
            titleText.setText(data.getTitle());
            // INVISIBLE keeps the more control's space in the layout when the list is not
            // expanded.
            moreContainer.setVisibility(!data.isExpanded() ? View.INVISIBLE : View.VISIBLE);
            titleText.setBackgroundResource(data.getLayoutId(activity));
            // 指定padding的值
            float leftPd = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_left);
            float rightPd = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_r);
            float bottomPd = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_b);
            titleText.setPadding((int) leftPd, 0, (int) rightPd, (int) bottomPd);
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.RANK_COLLECTION;
    }
}
