/*
 * Display states RelatedAppsView uses for its loading icon and switch button.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

enum PanelState {
    LOADING, LOADED_LESS, LOADED_MORE
}
