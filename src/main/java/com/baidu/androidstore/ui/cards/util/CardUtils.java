/*
 * Static helpers for card views: one maps a color name to a title background drawable, and two set
 * a card model's name from a link with a fallback.
 */
package com.baidu.androidstore.ui.cards.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.net.request.Request;

public class CardUtils {

    /**
     * Matching ignores case, so "RED" gives the red drawable; null, empty or unknown names such as
     * "green" keep the card_bg_collection_title_bule default, the same drawable "blue" maps to.
     */
    public static int getTitleBackgroundRes(Context context, String color) {
        int titleBackgroundId = R.drawable.card_bg_collection_title_bule;
        if(!TextUtils.isEmpty(color)) {
            if("red".equalsIgnoreCase(color)) {
                titleBackgroundId = R.drawable.card_bg_collection_title_red;
            }
            else if("blue".equalsIgnoreCase(color)) {
                titleBackgroundId = R.drawable.card_bg_collection_title_bule;
            }
            else if("yellow".equalsIgnoreCase(color)) {
                titleBackgroundId = R.drawable.card_bg_collection_title_yellow;
            }
        }
        return titleBackgroundId;
    }


    /**
     * Stores the request's URL as the model's name, or defaultActivityLink when request is null; a
     * null model leaves nothing to change.
     */
    public static void openLink(CardModel cardModel, Request request, String defaultActivityLink) {
        if(cardModel != null) {
            if(request != null) {
                cardModel.setName(request.getUrl());
            } else {
                cardModel.setName(defaultActivityLink);
            }
        }
    }

    /**
     * Works like openLink but tests the string itself: a null or empty url stores defaultUrl
     * instead.
     */
    public static void openLinkOrFallback(CardModel cardModel, String url, String defaultUrl) {
        if(cardModel != null) {
            if(!TextUtils.isEmpty(url)) {
                cardModel.setName(url);
            } else {
                cardModel.setName(defaultUrl);
            }
        }
    }

}
