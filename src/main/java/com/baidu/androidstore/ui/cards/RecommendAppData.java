/*
 * Model for the recommend card: one main app inherited from AppCard plus appMap, which holds the
 * similar apps keyed by cache key. The mode set through setMode decides isSearchMode (true for 2)
 * and getIndex (54 for mode 1, 55 otherwise). RecommendAppCard fills in the loader lazily, and
 * position and state updates are passed both to the superclass and to the matching similar app.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;
import com.baidu.androidstore.content.related.RelatedAppCard;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;

import java.util.HashMap;

/**
 * Card for show similar apps. One this card only contains one app.
 * 
 */
public class RecommendAppData extends AppCard {

	/**
	 * Defaults to 0, which is neither 1 nor 2, so getIndex returns 55 and isSearchMode is false
	 * until setMode is called.
	 */
	private int mode;

	@Override
	public CardType getCardType() {
		return CardType.APP_RELATED;
	}

	/**
	 * Indicate loader to fetch similar apps
	 */
	public RelatedAppCard loader;

	public HashMap<String, AppInfoOv> appMap = new HashMap<String, AppInfoOv>();

	@Override
	public void onCardPosition(String key, int pos) {
		super.onCardPosition(key, pos);
		if (appMap != null) {
			// Keys not in appMap are ignored, so only similar apps collected by the card get
			// progress updates here.
			AppInfoOv ov = appMap.get(key);
			if (ov != null) {
				ov.setProgress(pos);
			}
		}
	}

	@Override
	public void onCardApp(String key, AppState state) {
		super.onCardApp(key, state);
		if (appMap != null) {
			AppInfoOv ov = appMap.get(key);
			if (ov != null) {
				ov.setState(state);
				// Besides taking the new state, the app's update info is refilled from AppManager
				// for the same key.
				ObtainDataUtils.fillUpdateInfoFrom(AppManager.getInstance(StoreApplication.getAppContext()), key, ov);
			}
		}
	}

	@Override
	public int getIndex() {
		return mode == 1 ? 54
				: 55;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public int getPriority() {
		return 2;
	}

	public boolean isSearchMode() {
		return mode == 2;
	}
}
