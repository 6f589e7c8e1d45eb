/*
 * Loads an ad for a push message and starts building its notification. The message's content is
 * used as the placement id, and an empty id or an invalid placement stops before any request is
 * made. When the ad request reports success, the first offer cached under the reported placement
 * id is stored in AdsReceiver.pushAd if valid, and a NotificationImageTask builds the notification
 * on a new thread. A failed request does nothing.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.ads.fb.AdsManager;
import com.baidu.androidstore.ads.fb.AdsReceiver;
import com.baidu.androidstore.ads.fb.config.Placement;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.ads.fb.util.AdClickHandler;
import com.baidu.androidstore.ads.fb.ui.NotificationImageTask;
import com.baidu.androidstore.ads.fb.loader.LoadListener;
import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

/**
 * 加载广告Push信息，并展示广告通知栏
 * 
 */
public class AdsPushLoader extends PushNotificationBase {

	private final AdsPushMessage message;

	public AdsPushLoader(Context context, AdsPushMessage message) {
		super(context);
		this.message = message;
	}

	public void loadPushAd() {
		String placementId = message.content;
		if (TextUtils.isEmpty(placementId)) {
			return;
		}
		Placement placement = Placement.createPushPlacement(placementId);
		if (placement == null || !placement.isValid()) {
			return;
		}
		Logger.debug("ads_tag", "push ads start loading");
		AdsManager.getInstance().requestEvent("push",
				new LoadListener() {
					@Override
					public void onSuccess(String placementId) {
						Logger.debug("ads_tag",
								"load push ads success");
						List<Offer> ads = PlacementRegistry.placementAds
								.get(placementId);
						if (ads != null && ads.size() > 0) {
							final Offer ad = ads.get(0);
							if (ad != null && ad.isValid()) {
								AdsReceiver.pushAd = ad;
								// The image task runs on its own thread with the application
								// context, not the context held here.
								new Thread(new NotificationImageTask(context
										.getApplicationContext(), ad,
										"push")).start();
							}
						}
						// Runs whether or not an offer was found or shown.
						AdClickHandler.removeAd(placementId);
					}

					@Override
					public void onFailure() {

					}
				}, null);
	}
}
