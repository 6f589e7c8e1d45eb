/*
 * Shows a card with a grid of apps. createView inflates the layout and connects the grid to a
 * CollectionAdapter. onBind then passes the bound CollectionCardData's apps to that adapter and
 * sets the card up either with a title or without one. Taps on grid apps come back through
 * handleClick, which writes two statistics strings when the data names a source app. The more row
 * sends the user to the card's jump target. loadBackground can swap the white content background
 * for an image loaded from a URL.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.adapter.CollectionAdapter;
import com.baidu.androidstore.widget.ShowAllGridView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class CollectionCard extends InstallCard {

	protected ShowAllGridView appGrid;
	protected CollectionAdapter gridAdapter;
	protected TextView titleText;
	protected TextView moreText;
	protected ImageView moreIcon;
	protected RecyclingImageView bgImage;
	protected View contentContainer;
	protected View moreContainer;

	@Override
	protected void onBind(CardModel card, ViewGroup container, int viewType) {
		// Models of any other type are ignored, so the views keep whatever the previous bind set
		// on them.
		if (card instanceof CollectionCardData) {
			CollectionCardData data = (CollectionCardData) card;
			gridAdapter.setApps(data.getApps());
			if (data.titleVisible) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(data.getTitle());
				contentContainer.setBackgroundResource(R.color.card_white_bg);
				// INVISIBLE, unlike GONE, keeps the more row's space in the layout, so expanded
				// and collapsed cards take the same room.
				moreContainer.setVisibility(data.isExpanded() ? View.VISIBLE
						: View.INVISIBLE);
				titleText.setBackgroundResource(data.getLayoutId(activity));
				// getDimension returns pixels as floats, and the int casts truncate them; the top
				// padding is forced to 0.
				float paddingLeft = activity.getResources().getDimension(R.dimen.card_collection_title_padding_left);
				float paddingRight = activity.getResources().getDimension(R.dimen.card_collection_title_padding_r);
				float paddingBottom = activity.getResources().getDimension(R.dimen.card_collection_title_padding_b);
				titleText.setPadding((int)paddingLeft, 0, (int)paddingRight, (int)paddingBottom);
			} else {
				titleText.setVisibility(View.GONE);
				moreContainer.setVisibility(View.GONE);
				// Cards without a title drop the container background that the titled branch sets
				// to white.
				contentContainer.setBackgroundDrawable(null);
				LinearLayout.LayoutParams gvLp = (LinearLayout.LayoutParams) appGrid
						.getLayoutParams();
				// The margins are cleared and a layout requested only once; later binds see
				// topMargin already at 0 and skip requestLayout. Only the top margin is checked,
				// so a bottom margin with a zero top margin is kept.
				if (gvLp.topMargin != 0) {
					gvLp.topMargin = 0;
					gvLp.bottomMargin = 0;
					appGrid.requestLayout();
				}
			}
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.NORMAL_COLLECTION;
	}

	/**
	 * Shows the image view and clears the container background, as the untitled branch of onBind
	 * does.
	 */
	public void loadBackground(String url) {
		bgImage.setVisibility(View.VISIBLE);
		bgImage.setImageUrlDiskCached(url);
		contentContainer.setBackgroundDrawable(null);
	}

	@Override
	protected View createView(Activity activity, LayoutInflater inflater,
			ViewGroup container, int viewType) {
		View root = inflater.inflate(R.layout.card_normal_collection,
				container, false);
		// onBind relies on the fields that initViews assigns, so the view must be created before
		// any bind.
		initViews(root);
		return root;
	}

	void initViews(View root) {
		titleText = (TextView) root.findViewById(R.id.tv_card_title);
		moreText = (TextView) root.findViewById(R.id.tv_more);
		moreIcon = (ImageView) root.findViewById(R.id.ic_more);
		appGrid = (ShowAllGridView) root.findViewById(R.id.gv_card_apps_grid);
		bgImage = (RecyclingImageView) root.findViewById(R.id.img_bg);
		contentContainer = root.findViewById(R.id.content_container);
		moreContainer = root.findViewById(R.id.tv_more_container);
		CollectionCardData data = (CollectionCardData) cardInfo;
		gridAdapter = new CollectionAdapter(activity, this);
		appGrid.setAdapter(gridAdapter);
		moreContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMoreClicked();
			}
		});
	}

	@Override
	public void handleClick(View v, AppInfoOv appInfo, int index) {
		// The base class handles the tap first. The logging below runs only for CollectionCardData
		// whose source app has a non-empty package name.
		super.handleClick(v, appInfo, index);
		if (cardInfo != null && cardInfo instanceof CollectionCardData) {
			CollectionCardData data = (CollectionCardData) cardInfo;
			if (data.appInfo != null) {
				String packageName = data.appInfo.getPackageName();
				if (!TextUtils.isEmpty(packageName)) {
					Context context = StoreApplication.getAppContext();
					// Example: source package a.b, tapped app c.d at index 2 gives the string
					// "a.b:c.d:2".
					StringBuilder sb = new StringBuilder(packageName);
					sb.append(":").append(appInfo.getPackageName())
							.append(":").append(index);
					ActionDataManager
							.setString(
									context,
									68131073,
									sb.toString());
					ActionDataManager.setString(context,
							68131011,
							appInfo.getPackageName());
				}
			}
		}
	}

	public void onMoreClicked() {
		// The jump always happens; clickCount is raised only when the card has an adapter.
		jumpToPage(cardInfo.getJumpInfo());
		if (cardInfo.getAdapter() != null) {
			cardInfo.getAdapter().clickCount++;
		}
	}
}
