/*
 * Card view for the RECOMMEND_STORE_CARD type that shows two stores at a time from a
 * FlipStoreCardData, with a title and, when there are more than two stores, a change button. The
 * pair starts at the model's index2, so a rebound card shows the same pair. Pressing change runs a
 * flip animation; when the first half ends, showPair moves index2 on by two and the model records
 * exposures for the new pair.
 */
package com.baidu.androidstore.content.store.ui.card;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.store.cards.StoreInfoCard;
import com.baidu.androidstore.content.store.ui.widget.StoreSmallCardView;
import com.baidu.androidstore.ui.jump.JumpInfo;

public class TwoStoreCard extends CardBase implements View.OnClickListener {

    private StoreSmallCardView smallCard1;
    private StoreSmallCardView smallCard2;
    private TextView titleView;
    private Button changeButton;
    private ImageView changeIcon;

    /**
     * Shows the store at index2 and the next one, wrapping at the list end, and tags each view
     * with its store and list index for onClick. With buttonClick true, index2 first moves on by
     * two: with 5 stores, index2 3 becomes 0, showing stores 0 and 1.
     */
    private void showPair(FlipStoreCardData card, boolean buttonClick) {
        if (buttonClick) {
            card.index2 = (card.index2 + 2) % card.items.size();
        }

        // With an odd count the pairs overlap: with 3 stores, index2 goes 0, 2, 1, showing 0-1,
        // 2-0, 1-2.
        int index = card.index2 % card.items.size();
        StoreInfoCard info1 = card.items.get(index);
        smallCard1.setData(info1);
        smallCard1.setTag(info1);
        smallCard1.setTag(R.id.tag_key_pos, index);

        // Computed from card.index2, the same way as FlipStoreCardData.bindCurrentItems, so the
        // recorded exposures match the stores shown.
        int index2 = (card.index2 + 1) % card.items.size();
        StoreInfoCard info2 = card.items.get(index2);
        smallCard2.setData(info2);
        smallCard2.setTag(info2);
        smallCard2.setTag(R.id.tag_key_pos, index2);
    }

    /**
     * Turns both small cards edge-on and back at the same time, each half lasting 150 ms on an
     * accelerating curve. The runnable runs when card 1 reaches 90 degrees, so the content swaps
     * while the cards are edge-on.
     */
    private void flipCards(final Runnable runnable) {
        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        // Each card rotates from 0 to 90 degrees out, then from -90 to 0 back in, so it returns
        // from the opposite edge.
        ObjectAnimator card1Out = ObjectAnimator.ofFloat(smallCard1, "rotationY", new float[]{0.0f, 90.0f});
        ObjectAnimator card1In = ObjectAnimator.ofFloat(smallCard1, "rotationY", new float[]{-90.0f, 0.0f});
        ObjectAnimator card2Out = ObjectAnimator.ofFloat(smallCard2, "rotationY", new float[]{0.0f, 90.0f});
        ObjectAnimator card2In = ObjectAnimator.ofFloat(smallCard2, "rotationY", new float[]{-90.0f, 0.0f});
        // Swap the shown stores once the first half of the flip has finished
        card1Out.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                runnable.run();
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }
        });
        com.nineoldandroids.animation.AnimatorSet set1 = new com.nineoldandroids.animation.AnimatorSet();
        set1.play(card1Out).before(card1In);
        set1.setDuration(150);
        set1.setInterpolator(new AccelerateInterpolator());
        com.nineoldandroids.animation.AnimatorSet set2 = new com.nineoldandroids.animation.AnimatorSet();
        set2.play(card2Out).before(card2In);
        set2.setDuration(150);
        set2.setInterpolator(new AccelerateInterpolator());
        set.playTogether(set1, set2);
        set.start();
    }

    @Override
    protected View createView(Activity activity, LayoutInflater inflater,
            ViewGroup parent, int index) {
        // Shares its layout with PairedStoreCard but reveals the title area, which this card
        // fills.
        View v = inflater.inflate(R.layout.two_store_card_view, parent, false);
        v.findViewById(R.id.two_store_card_title_layout)
                .setVisibility(View.VISIBLE);
        titleView = (TextView) v.findViewById(R.id.two_store_card_title);
        changeButton = (Button) v
                .findViewById(R.id.two_store_card_change_button);
        changeIcon = (ImageView) v.findViewById(R.id.two_store_card_change_icon);
        smallCard1 = (StoreSmallCardView) v.findViewById(R.id.store_small_card_1);
        smallCard2 = (StoreSmallCardView) v.findViewById(R.id.store_small_card_2);
        smallCard1.setOnClickListener(this);
        smallCard2.setOnClickListener(this);
        // One listener serves the change button and both store views; onClick tells them apart by
        // identity.
        changeButton.setOnClickListener(this);
        return v;
    }

    @Override
    protected void onBind(CardModel card, ViewGroup parent, int position) {
        FlipStoreCardData data = (FlipStoreCardData) card;
        try {
            // The title is parsed as HTML; on failure the exception is printed and the view keeps
            // its previous text.
            titleView.setText(Html.fromHtml(data.title));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With exactly two stores the button and icon are hidden, since (0 + 2) % 2 brings back
        // the same pair.
        if (data.items.size() > 2) {
            changeButton.setVisibility(View.VISIBLE);
            changeIcon.setVisibility(View.VISIBLE);
        } else {
            changeButton.setVisibility(View.GONE);
            changeIcon.setVisibility(View.GONE);
        }
        // buttonClick is false here, so index2 is kept and binding shows the current pair.
        showPair(data, false);
    }

    @Override
    public CardType getAdapter() {
        return CardType.RECOMMEND_STORE_CARD;
    }

    @Override
    public void onClick(View view) {
        if (view == changeButton) {
            // The model is fetched inside the runnable, only once the first half of the flip has
            // ended.
            flipCards(new Runnable() {
                @Override
                public void run() {
                    FlipStoreCardData card = (FlipStoreCardData) getCardType();
                    showPair(card, true);
                    card.bindCurrentItems();
                }
            });
            // clickCount rises as soon as change is pressed, before the animation finishes.
            CardStatInfo adapter = cardInfo.getAdapter();
            if (adapter != null) {
                adapter.clickCount++;
            }
            return;
        }
        // Store taps are handled as in PairedStoreCard, except that the position tag is the
        // store's index in the full list.
        StoreInfoCard info = null;
        if (view == smallCard1) {
            info = (StoreInfoCard) view.getTag();
        } else if (view == smallCard2) {
            info = (StoreInfoCard) view.getTag();
        }
        if (info != null) {
            try {
                JumpInfo jumpInfo = new JumpInfo();
                jumpInfo.type = 331;
                jumpInfo.name = info.name;
                jumpInfo.params = info.params;
                jumpInfo.serial = info.storeId;
                jumpToPage(jumpInfo);
                CardStatInfo adapter = cardInfo.getAdapter();
                if (adapter != null) {
                    Integer pos = (Integer) view.getTag(R.id.tag_key_pos);
                    int p = pos == null ? -1 : pos.intValue();
                    adapter.recordDetailByKey(info.storeId, info.preloaded, p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
