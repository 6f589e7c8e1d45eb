/*
 * Contract for building an app card view from host layout measurements, binding a card and its
 * data at a list position, and exposing the view's install button.
 */
package com.baidu.androidstore.plugin.proxy;

import android.view.View;

import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.plugin.cards.HostContext;

public interface AppCardViewProxy {
    public View createAppCardView(HostContext hostContext, boolean listItem, int screenWidth,
            int normalMargin, int thumbWidth, boolean loadThumb);

    public void bindData(View view, Card card, final Object cardData, int position);

    public View getInstallButton(View view);
}
