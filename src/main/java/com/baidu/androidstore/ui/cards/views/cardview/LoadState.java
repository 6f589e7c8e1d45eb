/*
 * States a PagedAppSource moves through while fetching its app pages.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

public enum LoadState {
    NOT_LOAD, LOADING, SUCCESS, FAILED
}
