/*
 * Shows a guessing card of three face-down pokers, each hiding an app from PokerGuessData. Tapping
 * a poker records the app and flips its slot to reveal the app card, and a switch control moves to
 * the next group of three apps. createView inflates the layout, tags the clickable views and picks
 * suit backgrounds, and onBind stores the data and binds the current page. Clicks come back
 * through PokerClickListener to onPokerClicked or onSwitchClicked. The page index is kept across
 * rebinds, so a rebind shows the page last switched to rather than the first.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.AppVerticalCardView;
import com.baidu.androidstore.ui.cards.views.flip.FlipAnimation;

import java.util.List;
import java.util.Random;

public class PokerGuessCard extends InstallCard {

    /**
     * Set by onBind; bindPage, onPokerClicked and onSwitchClicked all dereference it, so they need
     * a prior bind with a PokerGuessData.
     */
    private PokerGuessData data;

    private TextView titleView;

    private FrameLayout leftContainer;
    private FrameLayout centerContainer;
    private FrameLayout rightContainer;

    private ImageView leftImage;
    private ImageView centerImage;
    private ImageView rightImage;

    private AppVerticalCardView leftCard;
    private AppVerticalCardView centerCard;
    private AppVerticalCardView rightCard;

    private TextView leftText;
    private TextView centerText;
    private TextView rightText;

    private View switchView;

    // 扑克牌背景图#1-2-3-4#对应梅花-方块-红桃-黑桃
    private int[] backgroundResId = new int[] {
            R.drawable.card_club_item_bg, R.drawable.card_diamond_item_bg,
            R.drawable.card_heart_item_bg, R.drawable.card_spade_item_bg
    };

    /**
     * Zero-based group of three apps currently shown; only onSwitchClicked advances it and nothing
     * here resets it.
     */
    private int page = 0;

    /**
     * One listener is shared by the three poker images and the switch view, which are told apart
     * by their plain tag.
     */
    private View.OnClickListener listener = new PokerClickListener(this);

    @Override
    protected View createView(Activity activity, LayoutInflater layoutInflater,
                              ViewGroup cardParentView, int index) {
        View view = layoutInflater.inflate(R.layout.card_poker_guess, cardParentView, false);

        titleView = (TextView) view.findViewById(R.id.tv_poker_guess_title);

        leftContainer = (FrameLayout) view.findViewById(R.id.fl_poker_guess_container_left);
        centerContainer = (FrameLayout) view.findViewById(R.id.fl_poker_guess_container_center);
        rightContainer = (FrameLayout) view.findViewById(R.id.fl_poker_guess_container_right);

        leftImage = (ImageView) view.findViewById(R.id.iv_poker_guess_left);
        // Plain tag 1 routes the click to onPokerClicked, and the keyed tag gives the slot index
        // (0 left, 1 center, 2 right) that onPokerClicked uses to pick the container, card and
        // text.
        leftImage.setTag(1);
        leftImage.setTag(R.id.tag_poker_guess_click, 0);

        centerImage = (ImageView) view.findViewById(R.id.iv_poker_guess_center);
        centerImage.setTag(1);
        centerImage.setTag(R.id.tag_poker_guess_click, 1);

        rightImage = (ImageView) view.findViewById(R.id.iv_poker_guess_right);
        rightImage.setTag(1);
        rightImage.setTag(R.id.tag_poker_guess_click, 2);

        // Must run after the three images are looked up, since it sets their backgrounds.
        randomizeBackgrounds();

        leftText = (TextView) view.findViewById(R.id.tv_poker_guess_left);
        centerText = (TextView) view.findViewById(R.id.tv_poker_guess_center);
        rightText = (TextView) view.findViewById(R.id.tv_poker_guess_right);

        leftCard = (AppVerticalCardView) view.findViewById(R.id.app_poker_guess_left);
        leftCard.setCard(this);

        centerCard = (AppVerticalCardView) view.findViewById(R.id.app_poker_guess_center);
        centerCard.setCard(this);

        rightCard = (AppVerticalCardView) view.findViewById(R.id.app_poker_guess_right);
        rightCard.setCard(this);

        switchView = view.findViewById(R.id.ll_poker_guess_switch);
        // Tag 2 makes PokerClickListener route clicks here to onSwitchClicked.
        switchView.setTag(2);

        return view;
    }

    @Override
    protected void onBind(CardModel cardModel, ViewGroup cardParentView, int position) {
        // A null model or any other type leaves the views and the stored data unchanged.
        if (cardModel == null || !(cardModel instanceof PokerGuessData)) {
            return;
        }

        data = (PokerGuessData) cardModel;

        CharSequence titleText = data.getTitle();
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        leftImage.setOnClickListener(listener);
        centerImage.setOnClickListener(listener);
        rightImage.setOnClickListener(listener);

        // With isFlush false, the visibility of pokers, texts and cards is left as it is, so slots
        // already flipped stay flipped; only a switch turns them back.
        bindPage(page, false);

        // The switch is offered only when more than one page exists and the current one is not the
        // last; e.g. count 3 shows it on pages 0 and 1 and hides it on page 2.
        if (data.count > 1 && page != data.count - 1) {
            switchView.setVisibility(View.VISIBLE);
            switchView.setOnClickListener(listener);
        } else {
            switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the three slots with the apps at indexes numPage*3 to numPage*3+2; e.g. page 1 uses
     * apps 3, 4 and 5. If the full group is not there, the slots keep their previous apps and the
     * switch is hidden. With isFlush true every slot is turned face down again: the app card is
     * hidden and the poker image and text are shown.
     */
    private void bindPage(int numPage, boolean isFlush) {
        List<AppInfoOv> apps = data.getApps();
        int startIndex = numPage * 3;
        // Requires the whole group of three to exist; e.g. with 5 apps, page 1 gives 5 < 5, which
        // is false, so nothing is bound.
        if (startIndex + 2 < apps.size()) {
            AppInfoOv appLeft = apps.get(startIndex);
            leftCard.bindData(appLeft, 0);
            leftText.setText(appLeft.getDescription());
            AppInfoOv appCenter = apps.get(startIndex + 1);
            centerCard.bindData(appCenter, 1);
            centerText.setText(appCenter.getDescription());
            AppInfoOv appRight = apps.get(startIndex + 2);
            rightCard.bindData(appRight, 2);
            rightText.setText(appRight.getDescription());

            if (isFlush) {
                leftCard.setVisibility(View.GONE);
                leftImage.setVisibility(View.VISIBLE);
                leftText.setVisibility(View.VISIBLE);
                centerCard.setVisibility(View.GONE);
                centerImage.setVisibility(View.VISIBLE);
                centerText.setVisibility(View.VISIBLE);
                rightCard.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
            }
        } else {
            switchView.setVisibility(View.GONE);
        }

        // last page.
        if (page == data.count - 1) {
            switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks a random suit for the center poker and gives the left and right pokers its neighbours
     * in the array, wrapping at both ends, so the three backgrounds always differ; e.g. rand 0
     * gives left 3, center 0, right 1, and rand 3 gives left 2, center 3, right 0.
     */
    private void randomizeBackgrounds() {
        Random random = new Random();
        int rand = random.nextInt(4);
        int left;
        int right;
        if (rand == 0) {
            left = 3;
            right = rand + 1;
        } else if (rand == 3) {
            left = rand - 1;
            right = 0;
        } else {
            left = rand - 1;
            right = rand + 1;
        }
        leftImage.setBackgroundResource(backgroundResId[left]);
        centerImage.setBackgroundResource(backgroundResId[rand]);
        rightImage.setBackgroundResource(backgroundResId[right]);
    }

    /**
     * Handles a poker image click: reads the slot index from the keyed tag, records the app behind
     * it, then flips that slot's container from the poker to the app card. Any index other than 0
     * or 1 falls to the right slot.
     */
    void onPokerClicked(View view) {
        ActionDataManager.putInt(activity.getApplicationContext(), 82331490);

        // Animation.
        int index = (Integer) view.getTag(R.id.tag_poker_guess_click);
        FrameLayout container;
        AppVerticalCardView cardView;
        TextView textView;
        if (index == 0) {
            container = leftContainer;
            cardView = leftCard;
            textView = leftText;
        } else if (index == 1) {
            container = centerContainer;
            cardView = centerCard;
            textView = centerText;
        } else {
            container = rightContainer;
            cardView = rightCard;
            textView = rightText;
        }
        // Remember the revealed app's package.
        AppInfoOv currentApp = cardView.getAppInfo();
        if (currentApp != null) {
            // The package id joins the shared model's packageTags, and the exposure is reported
            // only when the data has a stat adapter.
            data.packageTags.add(currentApp.getPackageId());
            CardStatInfo adapter = data.getAdapter();
            if (adapter != null) {
                adapter.recordExposure(currentApp, data.getType());
            }
        }

        // The animation runs on the container that holds both the poker and the card; the listener
        // hides the text at the start and swaps the poker for the card at the end.
        FlipAnimation flipAnimation = new FlipAnimation(view, cardView);
        flipAnimation.setAnimationListener(
                new PokerFlipListener(this, textView, cardView, view));

        container.startAnimation(flipAnimation);
    }

    /**
     * Advances one page and rebinds with isFlush true, so all three slots go face down with the
     * new apps, then counts the swap on the data's stat adapter when there is one.
     */
    final void onSwitchClicked() {
        // There is no bound check here; bindPage hides the switch once page reaches count - 1,
        // which stops further clicks from advancing it.
        page++;
        bindPage(page, true);

        // Increase swap times.
        if (data.getAdapter() != null) {
            data.getAdapter().clickCount++;
        }
    }

    /**
     * Detaches the shared listener from the four clickable views; onBind sets it on the images
     * again, and on the switch when it is shown, so a later bind restores them.
     */
    @Override
    public void destoryView() {
        leftImage.setOnClickListener(null);
        centerImage.setOnClickListener(null);
        rightImage.setOnClickListener(null);

        switchView.setOnClickListener(null);
    }

    @Override
    public CardType getAdapter() {
        return CardType.POKER_GUESS;
    }

}
