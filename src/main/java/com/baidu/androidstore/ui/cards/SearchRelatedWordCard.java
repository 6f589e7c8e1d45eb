/*
 * Shows related search words as a flow of tappable labels after a black title label. onBind
 * rebuilds the flow from SearchRelatedWordCardData on each bind, and each word view carries its
 * SearchWord as a tag. The card itself is the click listener: it posts a search event on the event
 * bus and logs the word. An exposure event is logged only when a bind shows a model not equal to
 * the one last shown.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.appsearch.event.SearchTextItem;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.SearchWord;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.widget.FlowLayout;

import java.util.List;

public class SearchRelatedWordCard extends CardBase implements View.OnClickListener {

    private FlowLayout flowLayout;

    /**
     * Last model whose words were shown; it is compared with equals, so rebinding an equal model
     * logs no new exposure.
     */
    private SearchRelatedWordCardData selectedWord;

    /**
     * Logs the exposure only when the model differs from the last one recorded; e.g. binding A, A,
     * then B logs twice.
     */
    private void recordSelectedWord(SearchRelatedWordCardData searchWordCard) {
        if (selectedWord == null || !selectedWord.equals(searchWordCard)) {
            selectedWord = searchWordCard;

            // Record expose info.
            ActionDataManager.putInt(activity, 82331560);
        }
    }

    @Override
    protected View createView(Activity activity, LayoutInflater layoutInflater,
            ViewGroup cardParentView, int position) {
        View view = layoutInflater.inflate(
                R.layout.card_search_related_word_view, cardParentView, false);
        flowLayout = (FlowLayout) view.findViewById(R.id.search_related_word_view);
        return view;
    }

    @Override
    protected void onBind(CardModel cardModel, ViewGroup cardParentView, int position) {
        if (!(cardModel instanceof SearchRelatedWordCardData)) {
            return;
        }
        SearchRelatedWordCardData searchCard = (SearchRelatedWordCardData) cardModel;
        List<SearchWord> relatedWords = searchCard.words;
        if (relatedWords != null && !relatedWords.isEmpty()) {
            // clear the old view.
            flowLayout.removeAllViews();

            // set the max lines
            flowLayout.setMaxLines(searchCard.maxLines);

            // add the header into the flow layout.
            TextView label = new TextView(activity);
            // The title is added as the first child, so it leads the flow ahead of the words.
            label.setText(searchCard.title);
            label.setTextColor(activity.getResources().getColor(R.color.black));
            flowLayout.addView(label);

            // add the relate word.
            for (SearchWord word : relatedWords) {
                TextView wordView = new TextView(activity);
                wordView.setText(word.getWord());
                wordView.setGravity(android.view.Gravity.CENTER);
                wordView.setSingleLine();
                // Together with single line and end ellipsis, maxEms limits each word's width.
                wordView.setMaxEms(searchCard.maxEms);
                wordView.setEllipsize(TextUtils.TruncateAt.END);
                wordView.setTextColor(activity.getResources().getColor(R.color.color_green_2_0));
                // The tag carries the SearchWord that onClick reads back.
                wordView.setTag(word);
                wordView.setOnClickListener(this);
                flowLayout.addView(wordView);
            }

            // Record impression info.
            recordSelectedWord(searchCard);

            flowLayout.setVisibility(View.VISIBLE);
        } else {
            // A null or empty list hides the whole flow and leaves the previous children and the
            // exposure record unchanged.
            flowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.SEARCH_RELATED_WORD_CARD;
    }

    @Override
    public void onClick(View v) {
        SearchWord search = (SearchWord) v.getTag();
        // Views without a SearchWord tag are ignored.
        if (search == null) {
            return;
        }

        // Post search request.
        String word = search.getWord().toString();
        // Wraps the word in a SearchTextItem and posts it on the search_normal event channel.
        SearchTextItem item = new SearchTextItem(word, 0, 5);
        EventBusFactory.post("search_normal", item);

		// Record user search.
		ActionDataManager.setString(activity, 68131386, word);
    }

}
