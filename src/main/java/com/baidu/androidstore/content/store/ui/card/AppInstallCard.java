/*
 * Collection card shown as the THREE_STORE_CARD type. After the base install-button handling, it
 * posts an AppInstallEvent on the default EventBus when the tapped app is in the UNDOWNLOAD state.
 */
package com.baidu.androidstore.content.store.ui.card;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.CollectionCard;

import org.greenrobot.eventbus.EventBus;

public class AppInstallCard extends CollectionCard {

    @Override
    protected void performAction(InstallButton actionView, AppInfoOv info, int position) {
        super.performAction(actionView, info, position);
        // A null info, or any other state, posts nothing.
        if (info != null && info.getState() == AppState.UNDOWNLOAD) {
            EventBus.getDefault().post(new AppInstallEvent());
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.THREE_STORE_CARD;
    }
}
