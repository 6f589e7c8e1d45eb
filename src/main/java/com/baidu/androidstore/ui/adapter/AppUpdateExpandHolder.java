/*
 * Binds one row of the update list that can show a running download: its progress, the percentage
 * or total size, a state text and an optional expandable "more" panel. The constructor looks up
 * every child view once and inflates the "more" stub only when adapter.headerEnabled is set.
 * bindData then fills the row from an AppUpdateInfo, leaves the action button to
 * adapter.updateButton and sends each tap to adapter.appManager.onItemAction. The tap carries
 * either a state code from adapter.getStateCode or a fixed code. The adapter supplies the shared
 * context, flags and the action manager for every holder.
 */
package com.baidu.androidstore.ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ColorfulProgressBar;
import com.baidu.androidstore.widget.ExpandableTextView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * 更新列表中带下载进度的应用项
 */

class AppUpdateExpandHolder extends BaseViewHolder {
	public View containerView;
	public RecyclingImageView appIcon;
	public TextView titleText;
	public TextView appName;
	public ColorfulProgressBar downloadProgress;
	public TextView percentText;
	public ExpandableTextView briefText;
	public TextView downloadSize;
	public TextView statusInfo;
	public ImageButton actionButton;
	public ImageView moreIndicator;
	public ImageView moreUpIndicator;
	public ViewStub secondaryStub;
	/**
	 * Owning adapter; bindData reads its context, ownContext, headerEnabled, getStateText,
	 * getStateCode, updateButton and appManager.
	 */
	final UpdateAdapter adapter;
	public LinearLayout actionLayout;
	public View wifiLayout;
	//update more layout
	public TextView importantFlag;
	public RelativeLayout updateMoreLayout;
	public TextView ignoreText;
	public ViewStub moreStub;
	/**
	 * Stays null unless headerEnabled was set and the stub was found; the whole panel section of
	 * bindData is skipped while it is null.
	 */
	public View moreView;

	public AppUpdateExpandHolder(final UpdateAdapter adapter, View v) {
		super(v);
		this.adapter = adapter;
		appIcon = (RecyclingImageView) v.findViewById(R.id.app_icon);
		appName = (TextView) v.findViewById(R.id.app_name);
		downloadProgress = (ColorfulProgressBar) v.findViewById(R.id.progress);
		downloadSize = (TextView) v.findViewById(R.id.download_size);
		statusInfo = (TextView) v.findViewById(R.id.status_info);
		moreIndicator = (ImageView) v.findViewById(R.id.action_more_indicator);
		actionButton = (ImageButton) v.findViewById(R.id.action_button);
		percentText = (TextView) v.findViewById(R.id.tv_app_percent);
		actionLayout = (LinearLayout) v.findViewById(R.id.action_layout);
		// A ViewStub replaces itself when inflated, so the panel is inflated at most once per
		// holder and later lookups of the stub id return null, hence the null check.
		if (adapter.headerEnabled) {
			moreStub = (ViewStub) v
					.findViewById(R.id.vs_download_listview_action_more);
			if (moreStub != null) {
				moreView = moreStub.inflate();
				// Looked up on the whole row rather than on moreView; bindData always hides it.
				importantFlag = (TextView) v
						.findViewById(R.id.tv_app_list_detail_important_flag);
				updateMoreLayout = (RelativeLayout) moreView
						.findViewById(R.id.ll_app_action_update_more);
			}
		}
		// The "more" indicator is hidden once here and never shown again by this holder.
		moreIndicator.setVisibility(View.GONE);
		moreUpIndicator = (ImageView) v
				.findViewById(R.id.iv_app_action_detail_more_up);
		wifiLayout = v.findViewById(R.id.ll_app_download_under_wifi_layout);
	}

	@Override
	protected void bindData(Object item, final int position, boolean isSingle) {
		final AppUpdateInfo info = (AppUpdateInfo) item;
		// The package icon is set only for a non-empty packageId and when isSingle is false.
		if (!TextUtils.isEmpty(info.packageId) && !isSingle) {
			appIcon.setPackageIcon(info.packageId);
		}
		// Forces the icon to the expanded square size from resources; any exception, such as
		// missing layout params, is swallowed so the rest of the row still binds.
		if(appIcon!=null){
			try{
				ViewGroup.LayoutParams params = appIcon.getLayoutParams();
				params.height = adapter.context.getResources().getDimensionPixelSize(R.dimen.dimen_app_expanded_icon_size);
				params.width = params.height;
				appIcon.setLayoutParams(params);
			}catch (Exception e){
				
			}
		}
		if (appName != null) {
			appName.setText(info.signMd5);
		}
		// Chooses one of three layouts: a download paused while hidden shows only the Wi-Fi
		// layout; any other download shows the percentage and state text, e.g. progress 42 gives
		// "42%"; no download shows the formatted total size and hides the bar.
		if (info.isNormalDownloading()) {
			downloadProgress.setVisibility(View.VISIBLE);
			downloadProgress.setProgress(info.progress);
			if (info.isHidden() && info.getState() == AppState.PAUSED) {
				downloadSize.setVisibility(View.GONE);
				this.statusInfo.setVisibility(View.GONE);
				wifiLayout.setVisibility(View.VISIBLE);
			} else {
				downloadSize.setVisibility(View.VISIBLE);
				downloadSize.setText(info.progress + "%");
				this.statusInfo.setVisibility(View.VISIBLE);
				this.statusInfo.setText(adapter.getStateText(info));
				wifiLayout.setVisibility(View.GONE);
			}
		} else {
			downloadProgress.setVisibility(View.GONE);
			downloadSize.setVisibility(View.VISIBLE);
			downloadSize.setText(UiUtils2.formatSize(info.totalBytes));
			this.statusInfo.setVisibility(View.GONE);
			wifiLayout.setVisibility(View.GONE);
		}
		// The adapter decides the button image and percentText from the same info, so this holder
		// never sets them itself.
		adapter.updateButton(info, actionButton, percentText);
		// Same view as downloadProgress (R.id.progress); its loading animation runs only while the
		// state code is 0 and is stopped for every other code.
		ColorfulProgressBar pbLoading=(ColorfulProgressBar)itemView.findViewById(R.id.progress);
		if (adapter.getStateCode(info, info.getState()) == 0) {
			Logger.log("pbLoading anim start");
			pbLoading.startLoading();
		} else {
			Logger.log("pbLoading anim stop");
			pbLoading.stopLoading();
		}
		// A new listener is set on every bind so a recycled row acts on its current position and
		// info; the state code is computed at tap time, not at bind time.
		actionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.appManager.onItemAction(itemView, position,
						adapter.getStateCode(info, info.getState()), info);
			}
		});
		if (moreView != null) {
			String whatsNew = info.getWhatsNew();
			moreView.setVisibility(View.VISIBLE);
			briefText = (ExpandableTextView) moreView
					.findViewById(R.id.tv_app_list_detail_brief);
			if (TextUtils.isEmpty(whatsNew)) {
				briefText.setText(adapter.ownContext
						.getString(R.string.update_what_new_null_text));
			} else {
				// Length is taken from the raw HTML before parsing; at 170 or more characters the
				// trim length becomes that length, e.g. 200 characters gives 200, while shorter
				// text keeps the widget's own setting.
				int trimLength = whatsNew.length();
				if (trimLength >= 170) {
					briefText.setTrimLength(trimLength);
				}
				briefText.setText(Html.fromHtml(whatsNew));
			}
			// Auto-install rows show the panel expanded (up to 100 lines, extra layout visible,
			// up-arrow hidden); other rows collapse to one line.
			if (info.isAutoInstall()) {
				moreUpIndicator.setVisibility(View.GONE);
				briefText.setMaxLines(100);
				updateMoreLayout.setVisibility(View.VISIBLE);
			} else {
				moreUpIndicator.setVisibility(View.VISIBLE);
				briefText.setMaxLines(1);
				updateMoreLayout.setVisibility(View.GONE);
			}
			ignoreText = (TextView) moreView
					.findViewById(R.id.tv_app_action_more_ignore);
			importantFlag.setVisibility(View.GONE);
			// The blocked flag only switches the label; the ignore tap further down sends code 11
			// in both cases.
			if (info.blocked) {
				ignoreText.setText(R.string.update_cancel_ignore);
			} else {
				ignoreText.setText(R.string.update_ignore);
			}
			// The panel, its description row and its extra layout all send code 13; only the
			// ignore text sends a different code.
			moreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 13,
							info);
				}
			});
			RelativeLayout llDesc = (RelativeLayout) moreView
					.findViewById(R.id.ll_app_action_update_des);
			llDesc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 13,
							info);
				}
			});

			RelativeLayout updateMoreLayout = (RelativeLayout) moreView
					.findViewById(R.id.ll_app_action_update_more);
			updateMoreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 13,
							info);
				}
			});
			ignoreText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.appManager.onItemAction(itemView, position, 11,
							info);
				}
			});
		}
	}

}
