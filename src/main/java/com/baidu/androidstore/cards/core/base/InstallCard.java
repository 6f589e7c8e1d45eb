/*
 * Base for cards that show install buttons and must keep them in sync with app download and
 * install state. putButton files each button under its app's cache key. The CardEventListener
 * callbacks then look up every button under a key and refresh its progress or state. A click on an
 * item opens a detail page through startJump, and a click on a button runs performAction through
 * the AppStatusHandler set by setStatusHandler. When the model is a DelegatingCard, its
 * ItemActionListener is offered each click first.
 */
package com.baidu.androidstore.cards.core.base;

import android.text.TextUtils;
import android.view.View;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.datasource.CardEventListener;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model.DelegatingCard;
import com.baidu.androidstore.cards.core.model.JumpInfo;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.data.M2MHashMap;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.pagepath.PageInfo;

import java.util.Collection;

public abstract class InstallCard extends CardBase implements CardEventListener {
    /**
     * Created on the first putButton and null until then. One cache key can hold several buttons,
     * returned together by getValueSet.
     */
    protected M2MHashMap<String, InstallButton> buttonMap;
    protected AppStatusHandler listener;

    // Reports the click only for apps that are not on the device yet.
    private void reportStatus(CardStatInfo info, AppInfoOv app) {
        // Nothing is reported without an app, a root view or stat info.
        if (null == app || null == cardView || info == null) {
            return;
        }

        AppState state = app.getState();
        if (null != state) {
            switch (state) {
                case DELETE:
                case UNDOWNLOAD:
                case UNINSTALLED:
                    // Records the card's listId under a fixed action key, and only for the three
                    // listed states; every other state, or a null state, records nothing.
                    ActionDataManager.setString(cardView.getContext(), 68131279, info.listId);
                    break;
            }
        }
    }

    /**
     * Returns null until a button has been added, so callers must check for null as well as for an
     * empty collection.
     */
    public Collection<InstallButton> getButtons(String cacheKey) {
        if (buttonMap != null) {
            return buttonMap.getValueSet(cacheKey);
        } else {
            return null;
        }
    }

    public void removeButton(InstallButton button) {
        if (button != null) {
            AppInfoOv app = button.getAppInfoOv();

            // The button is removed under its app's current cache key; a button with no app stays
            // in the map.
            if (button != null && buttonMap != null && app != null) {
                String key = app.getCacheKey();
                buttonMap.remove(key, button);
            }
        }
    }

    /**
     * Buttons are matched against their app's current cache key as well as the map key, so a
     * button whose app no longer matches is skipped.
     */
    @Override
    public void onCardPosition(String cacheKey, int position) {
        Collection<InstallButton> buttons = getButtons(cacheKey);
        if (null != buttons && buttons.size() > 0) {
            for (InstallButton installButton : buttons) {
                AppInfoOv infoOv = installButton.getAppInfoOv();
                if (infoOv != null && TextUtils.equals(cacheKey, infoOv.getCacheKey())) {
                    installButton.updateProgress(position);
                }
            }
        }
    }

    /**
     * Re-reads state for the matching buttons only; the state argument is not passed on, since
     * refreshState updates each button itself.
     */
    @Override
    public void onCardApp(String cacheKey, AppState state) {
        Collection<InstallButton> buttons = getButtons(cacheKey);
        if (null != buttons && buttons.size() > 0) {
            for (InstallButton installButton : buttons) {
                AppInfoOv infoOv = installButton.getAppInfoOv();
                if (infoOv != null && TextUtils.equals(cacheKey, infoOv.getCacheKey())) {
                    installButton.refreshState();
                }
            }
        }
    }

    /**
     * For a DelegatingCard, handleAction returns the listener's canHandle result, and true stops
     * the detail-page jump. Any other model always jumps.
     */
    public void handleClick(View view, AppInfoOv app, int index) {
        boolean intercepted = false;
        if (cardInfo instanceof DelegatingCard) {
            intercepted = ((DelegatingCard) cardInfo).handleAction(app, index);
        } else {
            intercepted = false;
        }

        if (!intercepted) {
            startJump(view, app, index);
        }
    }

    /**
     * DelegatingCard.handleOtherAction calls the listener's handle but always returns false, so
     * performAction still runs after it.
     */
    public void handleButtonClick(InstallButton button, AppInfoOv app, int index) {
        boolean intercepted = false;
        if (cardInfo instanceof DelegatingCard) {
            intercepted = ((DelegatingCard) cardInfo).handleOtherAction(app, index);
        } else {
            intercepted = false;
        }

        if (!intercepted) {
            performAction(button, app, index);
        }
    }

    public void setStatusHandler(AppStatusHandler listener) {
        this.listener = listener;
    }

    /**
     * Does nothing without a status handler or a bound model. Otherwise it sends page stats,
     * reports the install-state click and then gives the click to the handler, using the model's
     * index as the type.
     */
    protected void performAction(InstallButton button, AppInfoOv app, int index) {
        if (this.listener != null) {
            CardModel card = getCardType();
            if (card != null) {
                CardStatInfo info = card.getAdapter();
                sendStatInfo(new PageInfo(getAdapter().name, info));
                reportStatus(info, app);
                int type = card.getIndex();
                this.listener.handleClick(type, button, app, index);
            }
        }
    }

    /**
     * Builds a detail-page jump for the app, with type 1 and the package id as serial. When Google
     * Play is installed and the app is ignored, type and params change to 322 and the app summary.
     * When flags equal 2, the session id is carried as extra info. The local cardInfo below is the
     * stat adapter and shadows the field, so the model is reached through this.cardInfo.
     */
    protected void startJump(View view, AppInfoOv app, int index) {
        JumpInfo info = new JumpInfo();
        info.type = 1;
        info.serial = app.getPackageId();
        info.startFrom = cardInfo.getIndex();

        if (ObtainDataUtils.isGooglePlayInstalled(StoreApplication.getAppContext())) {
            if (app.isIgnored()) {
                info.type = 322;
                info.params = app.getSummary();
            }
        }

        if (app.getFlags() == 2) {
            info.extraInfo = app.getSessionId();
        }

        jumpToPage(info);

        CardStatInfo cardInfo = this.cardInfo.getAdapter();
        if (cardInfo != null) {
            cardInfo.recordDetail(app, this.cardInfo.getType());
        }
    }

    /**
     * Null buttons are ignored. A button put twice under one key relies on M2MHashMap to decide
     * whether it is stored twice.
     */
    public void putButton(String cacheKey, InstallButton button) {
        if (button != null) {
            if (buttonMap == null) {
                buttonMap = new M2MHashMap<String, InstallButton>();
            }

            buttonMap.put(cacheKey, button);
        }
    }
}
