/*
 * Binds one app into a banner card with an icon, name, stars, size and download text, a brief, an
 * install button and a banner image. createView inflates the layout and caches its children in
 * public fields. onBind takes the app from AppCardData and runs bindData, which sets visibility by
 * device class, paused state and Wi-Fi deferral. A click on the whole card goes to handleClick
 * with that app.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 带banner的应用条目卡片
 *
 */
public class AppWithBannerCard extends InstallCard {

	public View rootView;
	public RecyclingImageView logoImage;
	public TextView nameText;
	public TableRow levelRow;
	public RecyclingImageView bannerImage;
	public TextView sizeText;
	public TextView downloadedText;
	public TextView sizeDownloadText;
	public ImageView sizeLine;
	public View zeroArrow;
	public TextView zeroSizeText;
	public TextView briefText;
	public View wifiDownloadLayout;
	public InstallButton installButton;

    /**
     * Size handed to UiUtils2.fillRatingStars. The field is public and is not assigned within this
     * class.
     */
    public int starSize;

	void initViews(View root) {
		rootView = root.findViewById(R.id.view_root);
		logoImage = (RecyclingImageView) root.findViewById(R.id.iv_app_logo);
		nameText = (TextView) root.findViewById(R.id.tv_app_name);
		levelRow = (TableRow) root.findViewById(R.id.tr_app_level);
		downloadedText = (TextView) root.findViewById(R.id.tv_app_downloaded);
		sizeDownloadText = (TextView) root.findViewById(R.id.tv_app_size_download_num);
		sizeText = (TextView) root.findViewById(R.id.tv_app_size);
		sizeLine = (ImageView) root.findViewById(R.id.iv_app_size_line);
		zeroArrow = root.findViewById(R.id.tv_app_zero_arrow);
		zeroSizeText = (TextView) root.findViewById(R.id.tv_app_zero_size);

		briefText = (TextView) root.findViewById(R.id.tv_app_brief);
		wifiDownloadLayout = root.findViewById(R.id.ll_app_download_under_wifi_layout);
		installButton = (InstallButton) root.findViewById(R.id.installButton);

        bannerImage = (RecyclingImageView)root.findViewById(R.id.imgAppBanner);
	}

    /**
     * True only for a non-null app whose isPaused() is true. bindData uses it to choose the layout
     * that hides the star row and shows the downloaded label.
     */
    public boolean isDownloaded(AppInfoOv app) {
        return app != null && app.isPaused();
    }

	private void bindData(AppInfoOv app) {
		try {
			nameText.setText(app.getName());

            // If the button was last bound to a different cache key, it is detached with
            // removeButton, rebound, and then stored again under the new app's key with putButton.
            // A button already showing this app is simply rebound.
            boolean removed=false;
            if (TextUtils.equals(installButton.getBindTag(), app.getCacheKey()) == false) {
                removed = true;
                removeButton(installButton);
            }

            installButton.bind(this, app, 0);

            if (removed) {
                putButton(app.getCacheKey(), installButton);
            }

			String url = app.getIcon();
			// An empty or null icon url skips setImageUrl, so the logo view keeps whatever image
			// it already had.
			if (!TextUtils.isEmpty(url)) {
                logoImage.setImageUrl(url);
			}

			// Low-end devices never show the star row. Stars are computed from the score and drawn
			// only when the row ends up visible.
			int showLevelRow = View.VISIBLE;
            if (DeviceUtils.isLowEndDevice()) {
                showLevelRow = View.GONE;
            }
            levelRow.setVisibility(showLevelRow);
			if (levelRow.getVisibility() == View.VISIBLE) {
				int level = UiUtils2.toStarLevel(app.getScore());
				UiUtils2.fillRatingStars(activity, level, levelRow, starSize,
						R.drawable.star_bright,
						R.drawable.star_dark);
			}
			long downSize = app.getSize();
			// A paused app hides the star row even on capable devices and shows the downloaded
			// label. The else branch restores the row to showLevelRow, which matters when a
			// recycled view last showed a paused app.
			if (isDownloaded(app)) {
				levelRow.setVisibility(View.GONE);

                sizeText.setText(UiUtils2.formatSize(downSize));
				sizeText.setVisibility(View.GONE);
				if (sizeLine != null) {
					sizeLine.setVisibility(View.GONE);
				}

				if (zeroArrow != null) {
					zeroArrow.setVisibility(View.GONE);
				}
				if (zeroSizeText != null) {
					zeroSizeText.setVisibility(View.GONE);
				}

				if (downloadedText != null) {
					downloadedText.setVisibility(View.VISIBLE);
				}

				sizeDownloadText.setText(UiUtils2.formatCountAndSize(app.getAllDownload(), downSize));
			} else {

                if (sizeText != null) {
                    sizeText.setVisibility(View.GONE);
                }

				if (sizeLine != null) {
					sizeLine.setVisibility(View.GONE);
				}

				if (zeroArrow != null) {
					zeroArrow.setVisibility(View.GONE);
				}
				if (zeroSizeText != null) {
					zeroSizeText.setVisibility(View.GONE);
				}

				if (downloadedText != null) {
					downloadedText.setVisibility(View.GONE);
				}

				levelRow.setVisibility(showLevelRow);

				sizeDownloadText.setText(UiUtils2.formatCountAndSize(app.getAllDownload(), downSize));
			}
			sizeDownloadText.setVisibility(View.VISIBLE);

			// When the download waits for Wi-Fi, the Wi-Fi layout replaces the count-and-size
			// text; otherwise the text shows and the layout hides. Either way the view ends in
			// exactly one of the two states.
			if (UiUtils2.isLaterDownloadByWifi(app, activity)) {
				sizeDownloadText.setVisibility(View.GONE);
				wifiDownloadLayout.setVisibility(View.VISIBLE);
			} else {
				sizeDownloadText.setVisibility(View.VISIBLE);
				wifiDownloadLayout.setVisibility(View.GONE);
			}

			if (briefText != null) {
				// The brief is cleared as well as hidden, so a recycled view keeps no text from an
				// earlier app.
				if (TextUtils.isEmpty(app.getBrief())  || DeviceUtils.isLowEndDevice()) {
					briefText.setVisibility(View.GONE);
					briefText.setText("");
				} else {
					briefText.setVisibility(View.VISIBLE);
					briefText.setText(app.getBrief());
				}
			}

			bannerImage.setImageUrlDiskCachedWhenSized(app.getImg());

		} catch (Exception e) {
			// Any exception, such as one from a null app, is logged and swallowed, which leaves
			// the card partly bound.
			Logger.e("CardAppCardView", "AppCardView bindData:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
		View view = inflater.inflate(R.layout.card_app_with_banner, parent, false);
		initViews(view);
		return view;
	}

	@Override
	public void onBind(CardModel info, ViewGroup parent, int position) {
		if (info instanceof AppCardData) {
			AppCardData appCardData = (AppCardData) info;
			bindData(appCardData.getApp());
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.APP_WITH_BANNER;
	}


	@Override
	public void getIndex() {
		// Reads the app from cardInfo as AppCardData and passes the base's cardView, the app and
		// the position to handleClick.
		final AppInfoOv app = ((AppCardData) cardInfo).getApp();
		handleClick(cardView, app, position);
	}

}
