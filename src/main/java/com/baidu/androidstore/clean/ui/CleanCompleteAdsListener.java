/*
 * Sits between card loading and the clean-complete ads fragment: each prepared card is scanned for
 * apps whose exposure is recorded, then the card is handed on to the fragment's own cardListener
 * when one is set.
 */
package com.baidu.androidstore.clean.ui;

import com.baidu.androidstore.cards.core.datasource.CardPreparedListener;
import com.baidu.androidstore.cards.core.model.AppCard;
import com.baidu.androidstore.cards.core.model.AppListCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

class CleanCompleteAdsListener implements CardPreparedListener {

	final CleanCompleteAdsFragment fragment;

	CleanCompleteAdsListener(CleanCompleteAdsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCardPrepared(CardModel model) {
		if (model instanceof AppListCard) {
			List<AppInfoOv> appInfoOvList = ((AppListCard) model).getApps();
			if (appInfoOvList != null && appInfoOvList.size() > 0) {
				Logger.i("CleanCompleteAdsFragment", "model have multi apps, count:" + appInfoOvList.size());
				for (AppInfoOv appInfoOv : appInfoOvList) {
					// Apps in a list card without a package id are skipped, while the single-app
					// branch below records any non-null app.
					if (appInfoOv.getPackageId() != null) {
						CleanCompleteAdsStat.recordExposure(appInfoOv);
					}
				}
			}
		} else if (model instanceof AppCard) {
			AppInfoOv appInfoOv = ((AppCard) model).getApp();
			if (appInfoOv != null) {
				Logger.i("CleanCompleteAdsFragment", "model have 1 app:"
						+ appInfoOv.getName());
				CleanCompleteAdsStat.recordExposure(appInfoOv);
			}
		}

		// Forwarding happens for every card type, including cards with no apps.
		if (fragment.cardListener != null) {
			fragment.cardListener.onCardPrepared(model);
		}
	}
}
