/*
 * Shows an app together with up to three similar apps in a RelatedAppsView and handles actions on
 * them. performAction records statistics, starts loading similar apps when the card's own app is
 * acted on, and in search mode posts a search result event before handing off to InstallCard.
 * loadSimilarApps starts a fetch on the RelatedAppCard loader stored in RecommendAppData, and its
 * callback runs collectSimilarApps, which copies the first three results into the model's appMap
 * and tags. The loader and collected apps live on the data model, not on this card.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.appsearch.event.SearchResultItem;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.datasource.CardManager;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.content.related.RelatedAppCard;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.AppStatusHandler;
import com.baidu.androidstore.ui.cards.views.cardview.LoadCallback;
import com.baidu.androidstore.ui.cards.views.cardview.LoadState;
import com.baidu.androidstore.ui.cards.views.cardview.PagedAppSource;
import com.baidu.androidstore.ui.cards.views.cardview.RelatedAppsView;

import java.util.List;

/**
 * One card for showing recommended app
 * 
 */
public class RecommendAppCard extends InstallCard {
	private RelatedAppsView contentView;

	@Override
	public CardType getAdapter() {
		return CardType.APP_RELATED;
	}

	@Override
	public View createView(Activity activity, LayoutInflater inflater,
			ViewGroup root, int pageType) {
		// The view is built in code rather than inflated, and root is not used.
		contentView = new RelatedAppsView(activity, null);
		return contentView;
	}

	@Override
	public void onBind(CardModel data, ViewGroup root, int pageType) {
		// Models of any other type leave the view unchanged.
		if (data instanceof RecommendAppData) {
			RecommendAppData cardData = (RecommendAppData) data;
			contentView.bind(this, cardData);
		}
	}

	@Override
	public void performAction(final InstallButton button, AppInfoOv app,
			int action) {
		// cardInfo must be a RecommendAppData here, or the cast throws.
		RecommendAppData data = (RecommendAppData) cardInfo;
		AppState state = app.getState();
		// Statistics, similar-app loading and the search event only happen when AppStatusHandler
		// allows operating on the app's current state; super.performAction runs in either case.
		if (AppStatusHandler.canOperate(state)) {
			boolean searchMode = data.isSearchMode();
			// This is an identity check: only the card's own app object starts loading similar
			// apps, while any other app is one of the recommended ones and is counted with
			// separate stat keys for search mode and normal mode.
			if (app == data.getApp()) {
				loadSimilarApps(app);
			} else {
				if (searchMode) {
					ActionDataManager.putInt(
							activity,
							82331534);
					String packageName = app.getPackageId();
					ActionDataManager
							.setString(
									activity,
									68131350,
									packageName);
				} else {
					ActionDataManager.putInt(
							activity,
							82331535);
					ActionDataManager
							.setString(
									activity,
									68131269,
									app.getPackageId());
				}
			}
			// Search mode posts the acted-on app to the "search_normal" bus with a final argument
			// of 2, while getIndex posts the card's own app with 1.
			if (searchMode) {
				EventBusFactory.post("search_normal", new SearchResultItem(
						contentView, app, position, 2));
			}
		}
		super.performAction(button, app, action);
	}

	public void loadSimilarApps(AppInfoOv app) {
		// The loader is created lazily on the first call and kept on the model; a fetch only
		// starts while its current page is null or empty, so once results exist nothing is fetched
		// again.
		RecommendAppData data = (RecommendAppData) getCardType();
		if (data != null) {
			if (data.loader == null) {
				data.loader = new RelatedAppCard(activity);
			}
			List<AppInfoOv> apps = data.loader.getCurrentPage();
			if (apps == null || apps.size() == 0) {
				final RecommendAppData d = data;
				// Passes 2 in search mode and 1 otherwise, the same values RecommendAppData uses
				// for its mode.
				int mode = data.isSearchMode() ? 2
						: 1;
				data.loader.fetchPage(app, mode, new LoadCallback() {

					@Override
					public void onLoaded() {
						int statId = d.isSearchMode() ? 82331532
								: 82331533;
						ActionDataManager.putInt(activity, statId);
						collectSimilarApps();
					}
				});
				// The view is refreshed right after the fetch starts; when the load completes,
				// collectSimilarApps refreshes it again.
				if (contentView != null) {
					contentView.refresh();
				}
			}
		}
	}

	@Override
	public void getIndex() {
		// A tap on the card body goes to the search event bus in search mode and to the normal
		// click handling otherwise.
		RecommendAppData data = (RecommendAppData) cardInfo;
		AppInfoOv app = data.getApp();
		if (data.isSearchMode()) {
			EventBusFactory.post("search_normal", new SearchResultItem(
					contentView, app, position, 1));
		} else {
			handleClick(contentView, app, position);
		}
	}

	/**
	 * retrieve apps from loader and add them to the card data
	 */
	public void collectSimilarApps() {
		RecommendAppData data = (RecommendAppData) getCardType();
		if (data != null && data.loader != null) {
			PagedAppSource loader = data.loader;
			// Only a successful load is merged; in any other state the view is still refreshed at
			// the end.
			if (loader.getState() == LoadState.SUCCESS) {
				List<AppInfoOv> found = loader.getCurrentPage();
				if (found != null && found.size() > 0) {
					int size = found.size();
					// At most three found apps are added, so a page of 5 adds only entries 0, 1
					// and 2.
					if (size > 3) {
						size = 3;
					}
					for (int i = 0; i < size; i++) {
						AppInfoOv app = found.get(i);
						String key = app.getCacheKey();
						// Apps are keyed by cache key, and a key already in appMap is skipped, so
						// repeated collection does not add duplicate tags.
						if (!data.appMap.containsKey(key)) {
							data.appMap.put(key, app);
							data.getTags().add(key);
						}
					}
					// After merging, the model is activated and, when it has a CardManager,
					// removed from it and the manager's cards cleared.
					data.activate();
					if (data.hasManagerSet()) {
						CardManager manager = data.getManager();
						manager.removeCard(data);
						manager.clearCards();
					}
				}
			}
			contentView.refresh();
		}
	}
}
