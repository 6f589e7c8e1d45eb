/*
 * Chooses a load mode from the number of configured items and runs it through a one-mode
 * LoadChain.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.content.Context;

import com.baidu.androidstore.ads.fb.config.Placement;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.utils.Logger;

public class OfferLoader {

    public static void load(Context context, Placement placement, Registrar callback) {
        if (placement == null || !placement.isValid()) {
            Logger.log("ads_tag", "config is invalid when load offer");
            return;
        }
        Logger.log("ads_tag", "load offer from event:" + placement.getEvent() + " placementId:" + placement.getPlacementId());
        LoadChainBuilder builder = new LoadChainBuilder(context);
        boolean valid = true;
        // One item uses LOAD_SINGLE and several use LOAD_MULTIPLE, so three items pick
        // LOAD_MULTIPLE. Zero items add no mode, so the chain does nothing and no failure is
        // reported. Null items skip the chain entirely.
        if (placement.getItems() != null) {
            int size = placement.getItems().size();
            if (size == 1) {
                builder.addMode(LoadMode.LOAD_SINGLE);
            } else if (size > 1) {
                builder.addMode(LoadMode.LOAD_MULTIPLE);
            }
            builder.setCallback(callback);

        } else {
            valid = false;
        }
        if (valid) {
            builder.build().load(placement);
        }
    }

}
