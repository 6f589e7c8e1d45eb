/*
 * Handles the two ad-notification broadcasts. A show action requests the "notification" event from
 * AdsManager; when an offer is ready, it remembers the offer and builds the notification on a
 * background thread. A click action looks up the remembered offer for the notification's type and
 * opens it through AdClickHandler.
 */
package com.baidu.androidstore.ads.fb;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.ads.fb.util.AdClickHandler;
import com.baidu.androidstore.ads.fb.ui.NotificationImageTask;
import com.baidu.androidstore.ads.fb.loader.LoadListener;
import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.g.alarm.AlarmReceiver;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

public class AdsReceiver extends AlarmReceiver {

    /**
     * These fields are static so the offers survive between onReceive calls, which may run on
     * different receiver instances. The click intent's "type" extra chooses between them.
     */
    public static Offer pushAd;

    static Offer alarmAd;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.baidu.androidstore.ads.fb.notification.show")) {
            Logger.debug("ads_tag", "show notification");
            final Context applicationContext = context.getApplicationContext();
            AdsManager.getInstance().requestEvent("notification", new LoadListener() {
                @Override
                public void onSuccess(String event) {
                    // Only the first offer in the event's list is shown, and only if it passes
                    // isValid.
                    List<Offer> items = PlacementRegistry.placementAds.get(event);
                    if (items != null && !items.isEmpty()) {
                        Offer offer = items.get(0);
                        if (offer != null && offer.isValid()) {
                            alarmAd = offer;
                            Thread thread = new Thread(new NotificationImageTask(applicationContext, offer,
                                    "alarm"));
                            thread.start();
                        }
                    }
                    // AdClickHandler.removeAd runs whether or not a notification was built, for
                    // example when the list was empty.
                    AdClickHandler.removeAd(event);
                }

                @Override
                public void onFailure() {

                }
            }, null);
        } else if (action.equals("com.baidu.androidstore.ads.fb.notification.click")) {
            Logger.debug("ads_tag", "click notification");
            String type = intent.getStringExtra("type");
            Offer offer = null;
            // A click without a type extra is ignored; any type other than "push" is treated as
            // the alarm notification.
            if (!TextUtils.isEmpty(type)) {
                if ("push".equals(type)) {
                    offer = pushAd;
                } else {
                    offer = alarmAd;
                }
                if (offer == null || !offer.isValid()) {
                    return;
                }
                AdClickHandler.clickFbAd(offer, context.getApplicationContext());
            }
        }
    }
}
