/*
 * Base for a card's view side, tied to a CardModel that holds its data. createView stores the
 * model, asks the subclass to build the root view, records the position and, when getCard() is
 * true, routes root clicks to getManager. That method offers the click to the model's
 * CardClickListener and calls the empty getIndex hook only if the listener does not consume it.
 * bindView and refreshView rebind data through onBind without building a new view. jumpToPage
 * opens a page through PageJumper and then calls sendStatInfo, which passes a PageInfo to the
 * fragment set by attach or else to a BaseNavigationActivity host.
 */
package com.baidu.androidstore.cards.core.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardManager;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.Logger;

public abstract class CardBase implements Card {
    /**
     * Index of this card, in card list.
     */
    public int position;
    /**
     * Card type information of this card.
     */
    public CardModel cardInfo;
    /**
     * Activity where this card is displayed.
     */
    public Activity activity;
    /**
     * Fragment where this card is hosted.
     */
    protected BaseFragment fragment;
    /**
     * Root view of this card.
     */
    protected View cardView;

    abstract protected View createView(Activity context, LayoutInflater layoutInflater, ViewGroup parent,
            int postion);

    protected void getIndex() {

    }

    /**
     * cardInfo is assigned before the subclass factory runs so the factory can read the model, but
     * position still holds its old value during that call, so the factory must use its index
     * argument. An activity already set by attach is kept, because this.activity is only filled
     * when it is null.
     */
    public final View createView(Activity activity, CardModel cardType, ViewGroup parent, int index) {
        cardInfo = cardType;
        cardView = createView(activity, LayoutInflater.from(activity), parent, index);
        position = index;

        if (this.activity == null) {
            this.activity = activity;
        }

        // getCard() returns true here, so every card gets a root click listener unless a subclass
        // overrides it to return false.
        if (getCard()) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardBase.this.getManager();
                }
            });
        }
        return cardView;
    }

    public final CardModel getCardType() {
        return cardInfo;
    }

    /**
     * The fragment stored here is what sendStatInfo reports to first; without it, stats only reach
     * a BaseNavigationActivity host.
     */
    public void attach(Activity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Model and position are updated before onBind, so a recycled view binds with the new data and
     * index.
     */
    public final void bindView(CardModel cardType, ViewGroup parent, int index) {
        cardInfo = cardType;
        position = index;
        onBind(cardType, parent, index);
    }

    public boolean getCard() {
        return true;
    }

    public abstract CardType getAdapter();

   /**
    * Registers the current model with the CardManager found through getTags; it does nothing when
    * there is no model or the model has no manager.
    */
   public void getType() {
       CardManager tagset = getTags();
       if (null != tagset) {
           tagset.addCard(cardInfo);
       }
   }

    /**
     * Clears every card from the model's manager, not just this one; it does nothing without a
     * model or manager.
     */
    public void isActive() {
        CardManager tagset = getTags();
        if (null != tagset) {
            tagset.clearCards();
        }
    }

    abstract protected void onBind(CardModel cardType, ViewGroup parent, int index);

    /**
     * Runs on each root click. dispatchClick returns true only when the model's click listener
     * reports the click as handled; in every other case, including no model, the getIndex hook
     * runs.
     */
    public void getManager() {
        boolean processed = false;
        if (cardInfo != null) {
            processed = cardInfo.dispatchClick(cardView, cardInfo, position);
        } else {
            processed = false;
        }

        if (!processed) {
            getIndex();
        }
    }

    /**
     * Returns null when no model is bound; otherwise returns the model's manager, which may itself
     * be null.
     */
    public CardManager getTags() {
        if (null == cardInfo) {
            return null;
        }

        return cardInfo.getManager();
    }

    public void activate() {
        // do nothing here
    }

    /**
     * Binds the current model again, e.g. after it was filled by a late load.
     */
    public void refreshView() {
        if (cardView != null) {
            // The parent is read from the live view, so a detached view passes a null parent to
            // onBind.
            onBind(cardInfo, (ViewGroup) cardView.getParent(), position);
        }
    }

    @Override
    public void destoryView() {
        // do nothing here
    }

    @Override
    public View getCardView() {
        return cardView;
    }

    @Override
    public final int getPosition() {
        return position;
    }

    /**
     * After the page jump, the stat step reads cardInfo.getAdapter() and getAdapter().name, so the
     * model and this card's CardType must both be set by then. getPosition() is passed along with
     * the jump extras.
     */
    public void jumpToPage(JumpInfo info) {
        if (null != info) {
            Logger.d("CardBase", "jumToPage, " + info);
            PageJumper.jumpToPageWithExtras(activity, info.type, info.serial,
                    info.params, info.name, info.startFrom, getPosition(), info.extraInfo);
            sendStatInfo(new PageInfo(getAdapter().name, cardInfo.getAdapter()));
        }
    }

   /**
    * Does the same for the ui.jump JumpInfo, which supplies startBy in place of startFrom and
    * carries no extra info.
    */
   public void jumpToPage(com.baidu.androidstore.ui.jump.JumpInfo info) {
       if (null != info) {
           Logger.d("CardBase", "jumToPage, " + info);
           PageJumper.jumpToPageWithExtras(activity, info.type, info.serial,
                   info.params, info.name, info.startBy, getPosition(), null);
           sendStatInfo(new PageInfo(getAdapter().name, cardInfo.getAdapter()));
       }
   }

    /**
     * The fragment takes precedence over the activity. On either path the title falls back to the
     * model's name only when empty, and the name is always overwritten with this card's CardType
     * name. Without a fragment or a BaseNavigationActivity, the info is dropped with only a
     * warning.
     */
    public void sendStatInfo(PageInfo info) {
        if (fragment != null) {
            Logger.i("CardStatInfo", "setFuncInfo:" + info + " for fragment:" +
                    fragment.getClass().getSimpleName() + ":" + fragment.hashCode());
            if (TextUtils.isEmpty(info.getTitle()) && null != cardInfo) {
                info.setTitle(cardInfo.getName());
            }

            info.setName(getAdapter().name);
            fragment.onAppSelected(info);
        } else if (activity instanceof BaseNavigationActivity) {
            if (TextUtils.isEmpty(info.getTitle()) && null != cardInfo) {
               info.setTitle(cardInfo.getName());
           }


            info.setName(getAdapter().name);
            ((BaseNavigationActivity) activity).setPageInfo(info);
        } else {
            Logger.w("CardStatInfo", "setFuncInfo, but base fragment is null");
        }
    }
}
