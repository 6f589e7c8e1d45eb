/*
 * Loads recommended apps in batches of three and holds the latest batch for YouMayLikeCard.
 * requestData builds a RecommendedDataTask with id 1002 and runs it through HttpTaskManager with
 * callbacks on the main handler. requestListener passes results to handleResult, which stores a
 * non-empty app list in cachedApps and notifies the listener. The loading flag blocks overlapping
 * requests, and the PagingConfig from the last response is fed back into the next request.
 */
package com.baidu.androidstore.ui.cards;

import android.content.Context;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.RecommendedDataTask;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

/**
 * Data object for YouMayLike card
 * 
 */
public class YouMayLikeData extends CollectionCardData {
	@Override
	public CardType getCardType() {
		return CardType.YOU_MAY_LIKE;
	}


	// data
	List<AppInfoOv> cachedApps;

	RecommendedDataTask request;
	PagingConfig response;
	private YouMayLikeListener listener;
	/**
	 * loadOnce uses this flag to request only the first time, while requestData itself can be
	 * called any number of times.
	 */
	private boolean firstLoad = true;

	public boolean loading;

	public void loadOnce(Context context, YouMayLikeListener listener) {
		if (firstLoad) {
			firstLoad = false;
			requestData(context, listener);
		}
	}

	/**
	 * Request data for this card
	 * 
	 * @param context
	 * @param listener
	 */
	public void requestData(Context context, YouMayLikeListener listener) {
		// A call made while loading returns at once, and its listener is not stored.
		if (loading) {
			Logger.debug("CardYouMayLike", "requesting.." + hashCode());
			return;
		}
		this.listener = listener;
		loading = true;
		// The previous request's URL becomes the referer of the new one; on the first call the
		// referer stays null.
		String referer = null;
		if (request != null) {
			referer = request.getUrl();
		}
		request = new RecommendedDataTask(context, 1002);
		request.setTaskId(1002);
		request.setHandler(UiUtils2.getMainHandler());
		request.setListener(requestListener);
		// Only the first request reads and writes the cache and creates a new PagingConfig(0, 3,
		// true); later requests reuse the returned paging with the page size reset to 3.
		if (response != null) {
			response.setPageSize(3);
		} else {
			// first request
			request.setWriteCache(true);
			request.setReadCache(true);
			response = new PagingConfig(0, 3, true);
		}
		// set paging before executing
		request.setPaging(response);
		ObtainDataUtils.addReferer(context, request, referer);
		HttpTaskManager.getInstance().execute(request);
	}

	CacheTaskCallback requestListener = new CacheTaskCallback() {

		// onSuccess clears loading after handling the result, while onCacheSuccess handles a
		// cached result but leaves loading set until the network callback.
		@Override
		public void onSuccess(int taskId) {
			handleResult(taskId);
			loading = false;
		}

		@Override
		public void onCacheSuccess(int taskId) {
			handleResult(taskId);
		}

		@Override
		public void onFailed(int taskId, int errorCode) {
			// On failure cachedApps and the listener are left unchanged, so the card keeps what it
			// already shows.
			loading = false;
		}
	};

	/**
	 * handle request result and notify the listener
	 * 
	 * @param taskId
	 */
	public void handleResult(int taskId) {
		// Results for other task ids are ignored, and an empty list keeps the previous cachedApps
		// and sends no notification.
		if (taskId == 1002) {
			response = request.getPaging();
			List<AppInfoOv> found = request.getAppList();
			if (found.size() > 0) {
				cachedApps = found;
				if (listener != null) {
					listener.onDataReady(this);
				}
			}
		}
	}
}
