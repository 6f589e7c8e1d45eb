/*
 * Shows an app card with a collapsible panel that lists related apps from the bound host's
 * PagedAppSource, three at a time. bind stores the host and card, binds the app card and calls
 * refresh. refresh reads the source's state and current page, then either expands the panel with
 * data, expands it with a loading icon, or collapses it. The panel comes from a ViewStub inflated
 * on first expansion, so the list, adapter, loading icon and switch button exist only after that.
 * The switch button advances the source to its next page and records a statistics event.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.RecommendAppCard;
import com.baidu.androidstore.ui.cards.RecommendAppData;
import com.baidu.androidstore.ui.cards.views.adapter.RelatedAdapter;
import com.baidu.androidstore.utils.Logger;

import java.util.List;

/**
 * related apps card view.
 */
public class RelatedAppsView extends RelativeLayout {
	private View arrowView;
	private View relativeContainer;
	private ImageView loadingIcon;
	private TextView switchButton;
	private ListView listView;
	private AnimationDrawable loadingAnimation;
	private AppCardView appCardView;
	private RecommendAppData cardHost;
	private RecommendAppCard card;
	private RelatedAdapter adapter;
	private Activity activity;
	private ViewStub viewStub;

	/**
	 * inflated is set once the stub is inflated and never cleared; expanded tracks whether the
	 * arrow and container are visible.
	 */
	private boolean inflated;
	private boolean expanded;

	public RelatedAppsView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = context;
		LayoutInflater.from(context).inflate(
				R.layout.card_related_app_view, this, true);
		appCardView = (AppCardView) findViewById(R.id.app_view);
		viewStub = (ViewStub) findViewById(R.id.relative_stub);
		arrowView = findViewById(R.id.img_relative_arrow);
		// Arrow and stub stay hidden until showPanel expands the panel.
		arrowView.setVisibility(GONE);
		viewStub.setVisibility(GONE);
	}

	/**
	 * Returns early until the stub is inflated, because the icon and button are created there. The
	 * icon's AnimationDrawable background is fetched once and cached.
	 */
	private void updateState(PanelState state) {
		if(loadingIcon == null || switchButton == null){
			return;
		}
		switch (state) {
		case LOADING:
			loadingIcon.setVisibility(VISIBLE);
			switchButton.setVisibility(GONE);
			if(loadingAnimation == null && loadingIcon.getBackground() instanceof AnimationDrawable){
				loadingAnimation = (AnimationDrawable)loadingIcon.getBackground();
			}
			if (loadingAnimation != null) {
				loadingAnimation.start();
			}
			break;
		case LOADED_LESS:
			if (loadingAnimation != null) {
				loadingAnimation.stop();
			}
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(GONE);
			switchButton.setVisibility(GONE);
			break;
		case LOADED_MORE:
			if (loadingAnimation != null) {
				loadingAnimation.stop();
			}
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(GONE);
			switchButton.setVisibility(VISIBLE);
			break;
		}
	}

	private void hidePanel() {
		// relativeContainer is null before first inflation, so it is only touched when expanded;
		// the following updateState then returns early.
		if (expanded) {
			arrowView.setVisibility(GONE);
			relativeContainer.setVisibility(GONE);
			expanded = false;
		}
		updateState(PanelState.LOADED_LESS);
	}

	private void showPanel() {
		if (!expanded) {
			// lazy inflate and bind.
			if (!inflated) {
				View resultLayout = viewStub.inflate();
				viewStub.setVisibility(VISIBLE);
				relativeContainer = resultLayout.findViewById(R.id.relative_container);
				loadingIcon = (ImageView) resultLayout
						.findViewById(R.id.rightAnimButton);
				switchButton = (TextView) resultLayout
						.findViewById(R.id.rightSwitchButton);
				switchButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onSwitchClicked();
					}
				});
				listView = (ListView) resultLayout.findViewById(R.id.listview);
				
				// set list view height (fixed 3 items)
				listView.getLayoutParams().height = (int) (getResources().getDimension(R.dimen.dimen_app_list_padding_t) * 3
						+ getResources().getDimension(R.dimen.dimen_app_list_icon_size)) * 3;
				// Starts in the loading state until refresh knows the data.
				updateState(PanelState.LOADING);

				adapter = new RelatedAdapter(activity, card);
				listView.setAdapter(adapter);
				inflated = true;
			}
			arrowView.setVisibility(VISIBLE);
			relativeContainer.setVisibility(VISIBLE);
			expanded = true;
		}
	}

	final void onSwitchClicked() {
		if (adapter != null && card != null && cardHost != null) {
			PagedAppSource source = cardHost.loader;
			// Acts only when the panel exists or a fetch has begun on the source.
			if (inflated || source.getState() != LoadState.NOT_LOAD) {
				source.nextPage();
				card.collectSimilarApps();
				// statistics id: search result page or detail page
				int statId = cardHost.isSearchMode() ? 82331530 : 82331531;
				ActionDataManager.putInt(activity, statId);
			}
		}
	}

	public void refresh() {
		if (cardHost != null && cardHost.loader != null) {
			PagedAppSource source = cardHost.loader;
			// With nothing inflated and no fetch started, the view is left unchanged.
			if (inflated || source.getState() != LoadState.NOT_LOAD) {
				List<AppInfoOv> datas = source.getCurrentPage();
				if (datas != null && datas.size() > 0
						&& source.getState() == LoadState.SUCCESS) {
					Logger.log("related", "showRelativeAppsPanel done");
					// showPanel must run first so listView and adapter exist on the first call.
					showPanel();
					listView.setVisibility(VISIBLE);
					adapter.setApps(datas);
					// The switch button appears only when the source holds more than one page.
					updateState(source.isHasMore() ? PanelState.LOADED_MORE
							: PanelState.LOADED_LESS);
				} else if (source.getState() == LoadState.LOADING) {
					Logger.log("related", "showRelativeAppsPanel loading");
					showPanel();
					// hide the list and clear its data while loading
					listView.setVisibility(GONE);
					adapter.setApps(null);
					updateState(PanelState.LOADING);
				} else {
					Logger.log("related", "hideRelativeAppsPanel");
					hidePanel();
				}
			}
		} else {
			hidePanel();
		}
	}

	public void bind(InstallCard installCard, RecommendAppData target) {
		this.cardHost = target;
		// The card is cast to RecommendAppCard, and host and card are stored before refresh reads
		// them.
		this.card = (RecommendAppCard) installCard;
		appCardView.bindData(installCard, target.getApp());
		refresh();
	}
}
