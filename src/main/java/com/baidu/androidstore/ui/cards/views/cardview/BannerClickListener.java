/*
 * Callback for a banner tap, given the tapped view, the banner's data and its position.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.view.View;

import com.baidu.androidstore.model.BannerInfoOv;

public interface BannerClickListener {

    void onBannerClick(View anchor, BannerInfoOv banner, int position);

}
