/*
 * Callback that Offer.bindView calls after reporting a click on the bound view.
 */
package com.baidu.androidstore.ads.fb.loader;

public interface OnOfferClickListener {
    void onClick();
}
